/*
 * Lets the user pick a weight as a whole part plus a half step and returns it as text such as
 * "72.5" to the caller's Handler. The constructor parses the caller's current weight text into a
 * whole part and a decimal digit, then positions two wheels. The whole-part wheel uses the inner
 * WeightWheelAdapter, and its index 0 stands for 30. The second wheel offers ".0" and ".5". Both
 * sit in a layout wrapped in a ViewFlipper that showAtLocation starts after showing. On confirm,
 * onClick rebuilds the value from the two wheel positions and posts it as code 7 under the key
 * "weight"; cancel only dismisses.
 */
package velravo.vhs.healthrun.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.wheel.adapters.AbstractWheelTextAdapter;
import velravo.vhs.healthrun.wheel.adapters.ArrayWheelAdapter;
import velravo.vhs.healthrun.wheel.WheelView;

public class WeightPopupWindow extends PopupWindow implements OnClickListener
{
	private static final TagLogger logger = LoggerProvider.getLogger();

	private Activity activity;
	private Handler handler;
	private int weightInt; // 當前體重-整數
	/**
	 * After parsing, this holds the digit after the point (for example 5 in "72.5"). After a
	 * submit, it holds the decimal wheel's index, 0 or 1.
	 */
	private int decimalIndex; // 當前體重-小數部分

	private View contentView;// 主View
	private WheelView weightWheel, decimalWheel;// 體重選擇器和小數選擇器
	private Button submitButton;// 确定按键
	private Button cancelButton;// 取消按键
	private ViewFlipper flipper;
	private WeightWheelAdapter weightAdapter; // 整數體重Adapter

	private String weightText; // 當前體重-字元
	/**
	 * Index 0 is ".0" and index 1 is ".5", matching the decimal wheel positions used in onClick.
	 */
	private final String[] decimalSuffixes = { ".0", ".5" };// 小數部分

	@SuppressLint("InflateParams")
	public WeightPopupWindow(Activity context, String weightText, Handler handler)
	{
		super(context);
		this.activity = context;
		this.handler = handler;

		// A null or empty weight falls back to "70", so the parsing below always has digits to
		// read.
		if (weightText == null || weightText.equals("")) {
			weightText = "70";
		}
		this.weightText = weightText;

		int strLen = this.weightText.length();
		// The text must be either at most two digits or end with a point and one digit. "70" takes
		// this branch (70, decimal 0). "72.5" takes the else branch: substring(0, 2) gives 72 and
		// the last character gives 5. Text that is not a number makes parseInt throw
		// NumberFormatException.
		if (strLen <= 2) {
			this.weightInt = Integer.parseInt(this.weightText);
			this.decimalIndex = 0; // 無小數部分
		} else {
			this.weightInt = Integer.parseInt(this.weightText.substring(0, strLen - 2));
			this.decimalIndex = Integer.parseInt(this.weightText.substring(strLen - 1, strLen));
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取LayoutInflater对象
		contentView = inflater.inflate(R.layout.popupwindow_weight, null);
		flipper = new ViewFlipper(context);
		flipper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		weightWheel = (WheelView) contentView.findViewById(R.id.weight_select_weight);
		decimalWheel = (WheelView) contentView.findViewById(R.id.float_select_weight);

		submitButton = (Button) contentView.findViewById(R.id.btn_submit_select_weight);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel_select_weight);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Constructed with the range 30 to 200 and the parsed weight, and it sets 24 as the text
		// size.
		weightAdapter = new WeightWheelAdapter(context, 30, 200, this.weightInt);
		weightWheel.setViewAdapter(weightAdapter);
		// Subtracting 30 turns a weight into a wheel index. For example, 70 becomes index 40, and
		// onClick adds the 30 back.
		weightWheel.setCurrentItem(this.weightInt - 30);

		decimalWheel = (WheelView) contentView.findViewById(R.id.float_select_weight);
		ArrayWheelAdapter<String> decimalAdapter = new ArrayWheelAdapter<String>(context,
				decimalSuffixes);
		decimalAdapter.setItemResource(R.layout.float_item);
		decimalAdapter.setItemTextResource(R.id.tv_float_item);// 具体内容对应的TextView
		decimalAdapter.setEmptyItemResource(R.layout.float_item);
		decimalWheel.setViewAdapter(decimalAdapter);

		// Any nonzero parsed digit selects ".5". For example, "72.5" yields 5 and therefore index
		// 1.
		if (this.decimalIndex == 0) {
			decimalWheel.setCurrentItem(0);// 设置选中项
		} else {
			decimalWheel.setCurrentItem(1);// 设置选中项
		}

		flipper.addView(contentView);
		// The interval is in milliseconds: 6,000,000 is 100 minutes.
		flipper.setFlipInterval(6000000);
		setContentView(flipper);
		// 设置弹出窗体的宽
		setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		setFocusable(true);
		// Fully transparent, so only the inflated layout shows.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// 刷新状态
		update();

	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y)
	{
		super.showAtLocation(parent, gravity, x, y);
		flipper.startFlipping();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id) {
		case R.id.btn_submit_select_weight:
			Message msg = Message.obtain();
			msg.what = 7;

			Bundle b = new Bundle();
			// Reverses the offset used in the constructor. Wheel index 40 with decimal index 1
			// produces "70.5", sent as code 7.
			weightInt = weightWheel.getCurrentItem() + 30;
			decimalIndex = decimalWheel.getCurrentItem();
			if (decimalIndex == 0) {
				b.putString("weight", weightInt + ".0");
			} else {
				b.putString("weight", weightInt + ".5");
			}
			msg.setData(b);
			handler.sendMessage(msg);
			dismiss();
			break;
		case R.id.btn_cancel_select_weight:
			dismiss();
			break;
		}
	}

	/**
	 * Text adapter for the whole-part wheel. It passes the range to the base adapter, fixes the
	 * text size at 24 and draws items in sans-serif.
	 */
	private class WeightWheelAdapter extends AbstractWheelTextAdapter
	{
		int currentIndex;
		int weight;

		public WeightWheelAdapter(Context context, int min, int max, int weight)
		{
			super(context, min, max);
			this.weight = weight;
			setTextSize(24);
		}

		@Override
		public CharSequence getItemText(int index)
		{
			// Records the most recently requested index before delegating the text lookup to the
			// base adapter.
			currentIndex = index;
			return super.getItemText(index);
		}

		@Override
		protected void configureTextView(TextView view)
		{
			// Runs after the base styling, so the sans-serif face is applied on top of whatever
			// the base sets.
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}
	}
}
