/*
 * Wheel adapter whose items are the elements of an array, shown as text.
 */
package velravo.vhs.healthrun.wheel.adapters;

import android.content.Context;

/**
 * 以数组为项的滚轮适配器
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		// Range 0 to length - 1 makes the item count equal to the array length.
		super(context, 0, items.length - 1);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			// Text values are returned unchanged; other objects are shown through toString. Any
			// label is not appended.
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		return null;
	}
}
