/*
 * Shows a bottom popup with a height wheel, starting from the given value or 170 when none is
 * given, and on submit posts the chosen height as text to a Handler. Wheel index and height differ
 * by a fixed offset of 120, applied when presetting and again when reading the wheel on submit.
 */
package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapters.AbstractWheelTextAdapter;

public class HeightPopup extends PopupWindow implements View.OnClickListener {
	private final static TagLogger logger = LoggerProvider.getLogger();
	private Handler handler;
	private Button submitButton;
	private Button cancelButton;
	private WheelView heightWheel;
	private HeightWheelAdapter heightAdapter;
	private Activity activity;
	private View contentView;
	private ViewFlipper flipper;

	private int height;
	private String heightText;

	public HeightPopup(Activity mBaseActivity, String val, Handler sh) {
		super(mBaseActivity);
		this.activity = mBaseActivity;
		this.handler = sh;
		// Null or empty input falls back to 170; any other non-numeric text makes Integer.valueOf
		// throw NumberFormatException.
		if (val == null || val.equals("")) {
			val = "170";
		}
		this.heightText = val;
		height = Integer.valueOf(heightText).intValue();

		LayoutInflater mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mLayoutInflater.inflate(R.layout.popupwindow_heigth, null);
		flipper = new ViewFlipper(mBaseActivity);
		flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		heightWheel = (WheelView) contentView.findViewById(R.id.height_select_height);
		submitButton = (Button) contentView.findViewById(R.id.btn_submit_select_height);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel_select_height);

		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		heightAdapter = new HeightWheelAdapter(mBaseActivity, 120, 250, height);
		heightWheel.setViewAdapter(heightAdapter);
		// Height 170 lands on index 170 - 120 = 50; this offset must match the one in onClick.
		heightWheel.setCurrentItem(height - 120);

		flipper.addView(contentView);
		flipper.setFlipInterval(6000000);
		this.setContentView(flipper);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x000000));
		// 0x000000 has a zero alpha byte, so the background is transparent.
		this.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_select_height:
			Message submitMsg = Message.obtain();
			// what 6 identifies a height result; the value travels under the key "height" as
			// decimal text.
			submitMsg.what = 6;

			// Undoes the offset: index 50 reads back as 170.
			height = heightWheel.getCurrentItem() + 120;
			Bundle submitBundle = new Bundle();
			submitBundle.putString("height", height + "");
			submitMsg.setData(submitBundle);
			handler.sendMessage(submitMsg);
			dismiss();
			break;
		case R.id.btn_cancel_select_height:
			dismiss();
			break;
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Flipping starts only once the popup is showing.
		flipper.startFlipping();
	}

	private class HeightWheelAdapter extends AbstractWheelTextAdapter {
		/**
		 * currentValue is overwritten with the last index whose text was requested.
		 */
		int currentValue;
		int selectedIndex;

		public HeightWheelAdapter(Context context, int minValue, int maxValue, int height) {
			super(context, minValue, maxValue);
			this.selectedIndex = height;
			// Text size 24, plus the sans-serif typeface set in configureTextView, style each item
			// on top of the base adapter's setup.
			setTextSize(24);
		}

		@Override
		public CharSequence getItemText(int index) {
			currentValue = index;
			int itemIndex = index;
			return super.getItemText(itemIndex);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}
	}
}
