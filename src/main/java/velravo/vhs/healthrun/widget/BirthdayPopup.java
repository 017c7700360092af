/*
 * Offers a bottom popup with year, month and day wheels for choosing a birthday, preloaded from a
 * "year-month-day" string, and posts the chosen value to a Handler on submit. Every wheel change
 * runs updateDayWheel, which rebuilds the day wheel for the selected month's length, clamps the
 * day and rewrites the birthday string that submit sends. Year index i stands for the current year
 * minus 100 plus i.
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

import java.util.Calendar;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.wheel.OnWheelChangedListener;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapters.AbstractWheelTextAdapter;

public class BirthdayPopup extends PopupWindow implements View.OnClickListener {

	/**
	 * 输出调试日志
	 */
	private final static TagLogger logger = LoggerProvider.getLogger();
	/**
	 * 用于监听生日信息，确定后需要更新页面上生日信息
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
	 * 选择月信息
	 */
	private WheelView monthWheel;
	/**
	 * 选择日信息
	 */
	private WheelView dayWheel;
	/**
	 * 选择年信息
	 */
	private WheelView yearWheel;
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
	 * 提供日期滚动选项
	 */
	private DateWheelAdapter dayAdapter;
	/**
	 * 提供月份滚动选项
	 */
	private DateWheelAdapter monthAdapter;
	/**
	 * 提供年份选择
	 */
	private DateWheelAdapter yearAdapter;
	
	/**
	 * 所选择的生日
	 */
	private String birthday;
	/**
	 * 年滚动的默认位置
	 */
	private int yearIndex = 80;
	/**
	 * 月滚动的默认位置
	 */
	private int monthIndex = 5;
	/**
	 * 日滚动的默认位置
	 */
	private int dayIndex = 14;
	
	/**
	 * 选择生日标签
	 */
	private String[] dateLabels;

	/**
	 * When val contains a dash it must hold three numeric parts separated by dashes, or parsing
	 * throws; otherwise the default indexes of 80, 5 and 14 apply. sh receives the submit message.
	 */
	public BirthdayPopup(Activity mBaseActivity, String val, Handler sh) {
		super(mBaseActivity);
		this.activity = mBaseActivity;
		this.handler = sh;
		this.birthday = val;
		LayoutInflater mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mLayoutInflater.inflate(R.layout.popupwindow_birthday, null);
		flipper = new ViewFlipper(mBaseActivity);

		flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		yearWheel = (WheelView) contentView.findViewById(R.id.year_birthday);
		monthWheel = (WheelView) contentView.findViewById(R.id.month_birthday);
		dayWheel = (WheelView) contentView.findViewById(R.id.day_birthday);

		submitButton = (Button) contentView.findViewById(R.id.btn_submit_select_birthday);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel_select_birthday);

		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		OnWheelChangedListener scrollListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Shared by all three wheels, so any scroll keeps the day range and the birthday
				// string current.
				updateDayWheel(yearWheel, monthWheel, dayWheel);
			}
		};

		int oriday = calendar.get(Calendar.YEAR);
		if (birthday != null && birthday.contains("-")) {
			String[] date = birthday.split("-");
			int cYear = Integer.parseInt(date[0]);
			// Inverts the year mapping: a birth year 30 years before the current year gives index
			// 100 - 30 = 70.
			yearIndex = 100 - (oriday - cYear);
			
			// Month and day are one-based in the string and zero-based on the wheels, so a string
			// ending in -3-9 selects indexes 2 and 8.
			monthIndex = Integer.parseInt(date[1]) - 1;
			dayIndex = Integer.parseInt(date[2]) - 1;
		}

		// dateLabels holds the year, month and day suffixes at indexes 0, 1 and 2.
		dateLabels = mBaseActivity.getResources().getStringArray(R.array.date);
		monthAdapter = new DateWheelAdapter(mBaseActivity, 1, 12, 5);
		monthAdapter.setLabel(dateLabels[1]);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(monthIndex);
		monthWheel.addChangingListener(scrollListener);

		yearAdapter = new DateWheelAdapter(mBaseActivity, oriday - 100, oriday, 80);
		yearAdapter.setLabel(dateLabels[0]);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(yearIndex);
		yearWheel.addChangingListener(scrollListener);

		// The first call builds the day adapter for the restored year and month; the day index is
		// set only after that, and the second call clamps it to the month's length and refreshes
		// the birthday string.
		updateDayWheel(yearWheel, monthWheel, dayWheel);
		dayWheel.setCurrentItem(dayIndex);
		updateDayWheel(yearWheel, monthWheel, dayWheel);
		dayWheel.addChangingListener(scrollListener);

		flipper.addView(contentView);
		flipper.setFlipInterval(6000000);
		this.setContentView(flipper);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// 0x000000 has a zero alpha byte, so the background is fully transparent.
		this.setBackgroundDrawable(new ColorDrawable(0x000000));
		this.update();
	}

	/**
	 * Reads the year and month wheels, swaps in a fresh day adapter sized to that month, clamps
	 * the day wheel and stores the result as an unpadded "year-month-day" string.
	 */
	private void updateDayWheel(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before the month changes so that a current day such as the 31st
		// cannot roll the calendar into the following month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 100 + yearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		// With February selected in a leap year this yields 29.
		int adayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		int rndNum = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		dayAdapter = new DateWheelAdapter(activity, 1, adayNum, rndNum - 1);
		dayAdapter.setLabel(dateLabels[2]);
		dayWheel.setViewAdapter(dayAdapter);
		int ranDay = dayWheel.getCurrentItem();
		// Keeps the selected day when it still exists, otherwise moves to the last day: day index
		// 30 (the 31st) in a 30-day month becomes min(30, 31) - 1 = 29.
		int max = Math.min(adayNum, ranDay + 1);
		dayWheel.setCurrentItem(max - 1, true);
		birthday = calendar.get(Calendar.YEAR) + "-" + (monthWheel.getCurrentItem() + 1) + "-" + (dayWheel.getCurrentItem() + 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_select_birthday:
			Message submitMsg = Message.obtain();
			// what 8 identifies a birthday result to the handler; the value travels under the key
			// "birthday".
			submitMsg.what = 8;
			Bundle submitBundle = new Bundle();
			submitBundle.putString("birthday", birthday);
			submitMsg.setData(submitBundle);
			handler.sendMessage(submitMsg);
			dismiss();
			break;
		case R.id.btn_cancel_select_birthday:
			dismiss();
			break;
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		flipper.startFlipping();
	}

	private class DateWheelAdapter extends AbstractWheelTextAdapter {
		int currentValue;
		int defaultValue;
		public DateWheelAdapter(Context context, int minValue, int maxValue, int def) {
			super(context, minValue, maxValue);
			defaultValue = def;
			setTextSize(22);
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
