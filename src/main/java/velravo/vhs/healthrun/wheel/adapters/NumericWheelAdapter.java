/*
 * Wheel adapter that shows each number in the min-to-max range, optionally through a format
 * string.
 */
package velravo.vhs.healthrun.wheel.adapters;

import android.content.Context;

/**
 * 数字滚轮适配器：第 index 项为 minValue + index，按 format（如 "%02d"）显示
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, minValue, maxValue);
		// Kept here as well because the base class's copy is private.
		this.minValue = minValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			// With "%02d", value 5 becomes "05"; with a null format it is plain decimal text. Any
			// label is not appended.
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}
}
