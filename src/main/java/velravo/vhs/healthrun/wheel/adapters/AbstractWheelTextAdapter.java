/*
 * Base wheel adapter that turns an index into a view showing text. By default the text is the
 * number minValue + index, optionally followed by a label. Views come from an item layout resource
 * if one was set, or else from a built-in padded TextView styled by configureTextView. Subclasses
 * change only getItemText; getItem finds the TextView to fill through getTextView.
 */
package velravo.vhs.healthrun.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器：第 index 项显示 minValue + index，后接标签（如“公斤”）。
 * 没有给出项布局时，每项是一个由 configureTextView 设置样式的 TextView。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	protected LayoutInflater inflater;

	private int minValue;
	private int maxValue;
	private String label;
	private int textSize = DEFAULT_TEXT_SIZE;

	/**
	 * Resource ids default to 0, meaning none set, which selects the built-in TextView path.
	 */
	private int itemResourceId;
	private int itemTextResourceId;
	private int emptyItemResourceId;

	protected AbstractWheelTextAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		// Inclusive range, e.g. min 1 and max 12 give 12 items; max = min - 1 gives 0.
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		String text = Integer.toString(minValue + index);
		return label == null ? text : text + label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setEmptyItemResource(int emptyItemResourceId) {
		this.emptyItemResourceId = emptyItemResourceId;
	}

	/** 设置自建 TextView 的样式 */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		// Size is taken in scaled pixels, which is TextView's default unit.
		view.setTextSize(textSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			// A recycled view is reused as is; otherwise one is inflated from the item layout or
			// built fresh.
			convertView = itemResourceId != 0 ? inflater.inflate(itemResourceId, parent, false) : newTextView();
		}
		TextView textView = getTextView(convertView);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			// Inflated layouts keep their own styling; only built-in views get the default look.
			if (itemResourceId == 0) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// With no empty layout and no recycled view this returns null, which WheelView treats as
		// nothing to draw.
		if (convertView == null && emptyItemResourceId != 0) {
			convertView = inflater.inflate(emptyItemResourceId, parent, false);
			TextView textView = getTextView(convertView);
			if (textView != null) {
				textView.setText("");
			}
		}
		return convertView;
	}

	private TextView newTextView() {
		TextView view = new TextView(context);
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
		return view;
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId != 0) {
			// Looks first for the configured text child, then falls back to the view itself. If
			// neither is a TextView, no text is set.
			View text = view.findViewById(itemTextResourceId);
			if (text instanceof TextView) {
				return (TextView) text;
			}
		}
		return view instanceof TextView ? (TextView) view : null;
	}
}
