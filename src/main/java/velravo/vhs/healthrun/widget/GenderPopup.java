/*
 * Shows a bottom popup with a two-entry gender wheel preset from the current value and, on submit,
 * posts the chosen label to a Handler; cancel just dismisses. The wheel index is the position in
 * genders, which maps it back to the label at submit time.
 */
package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapters.ArrayWheelAdapter;

public class GenderPopup extends PopupWindow implements View.OnClickListener {
	/**
	 * 输出调试日志
	 */
	private final static TagLogger logger = LoggerProvider.getLogger();
	/**
	 * 用于监听性别信息，确定后需要更新页面上性别信息
	 */
	private Handler handler;
	/**
	 * 提交按钮
	 */
	private Button submitButton;
	/**
	 * 取消提交按钮
	 */
	private Button cancelButton;
	/**
	 * 选择性别
	 */
	private WheelView genderWheel;

	/**
	 * 用于为条目加载资源文件
	 */
	private Activity activity;
	/**
	 * 对话框布局内容
	 */
	private View contentView;
	/**
	 * 弹出框
	 */
	private ViewFlipper flipper;

	/**
	 * 所选择的性别
	 */
	private String gender;
	private int defaultYearIndex = 80;
	private int defaultMonthIndex = 5;
	private int defaultDayIndex = 14;
	
	/**
	 * Order matters: wheel indexes 0 and 1 map to these two labels both when presetting and when
	 * submitting.
	 */
	private final String[] genders = {"男", "女"};

	/**
	 * gdr must not be null, since it is compared with equals; any value other than the first label
	 * preselects the second.
	 */
	public GenderPopup(Activity mBaseActivity, String gdr, Handler sh) {
		super(mBaseActivity);
		this.activity = mBaseActivity;
		this.handler = sh;
		this.gender = gdr;
		LayoutInflater mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mLayoutInflater.inflate(R.layout.popupwindow_gender, null);
		flipper = new ViewFlipper(mBaseActivity);
		flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		genderWheel = (WheelView) contentView.findViewById(R.id.gender_select_gender);
		ArrayWheelAdapter genderAdapter = new ArrayWheelAdapter<String>(mBaseActivity, genders);
		// Items and empty-item slots share one layout, with the text placed in its tv_gender_item
		// view.
		genderAdapter.setItemResource(R.layout.gender_item);
		genderAdapter.setItemTextResource(R.id.tv_gender_item);
		genderAdapter.setEmptyItemResource(R.layout.gender_item);
		genderWheel.setViewAdapter(genderAdapter);
		
		submitButton = (Button) contentView.findViewById(R.id.btn_submit_select_gender);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel_select_gender);

		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		if(gender.equals("男")) {
			genderWheel.setCurrentItem(0);
		} else {
			genderWheel.setCurrentItem(1);
		}

		flipper.addView(contentView);
		flipper.setFlipInterval(6000000);
		this.setContentView(flipper);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// Zero alpha in 0x000000 makes this background fully transparent.
		this.setBackgroundDrawable(new ColorDrawable(0x000000));
		this.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_select_gender:
			Message submitMsg = Message.obtain();
			// what 5 identifies a gender result; the label travels under the key "gender".
			submitMsg.what = 5;
			Bundle submitBundle = new Bundle();
			// Read from the wheel only at submit time, so scrolling and then cancelling leaves
			// gender unchanged.
			gender = genders[genderWheel.getCurrentItem()];
			submitBundle.putString("gender", gender);
			submitMsg.setData(submitBundle);
			handler.sendMessage(submitMsg);
			dismiss();
			break;
		case R.id.btn_cancel_select_gender:
			dismiss();
			break;
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// The flipper starts only after the popup is attached to its window.
		flipper.startFlipping();
	}
}
