/*
 * Presents a caller-given array of subbranch names on a wheel and sends the confirmed name to the
 * caller's Handler. Construction inflates the subbranch layout, binds the array through an
 * ArrayWheelAdapter and places the layout in a ViewFlipper that serves as the window content. The
 * flipper is started only after showAtLocation displays the window. On confirm, the wheel's
 * current index is looked up in the same array and posted as code 13 under the key "subbranch"
 * before the window closes. Cancel just closes it.
 */
package velravo.vhs.healthrun.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.ViewFlipper;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.wheel.adapters.ArrayWheelAdapter;
import velravo.vhs.healthrun.wheel.WheelView;

public class SubbranchPopupWindow extends PopupWindow implements OnClickListener
{
	private static final TagLogger logger = LoggerProvider.getLogger();
	
	private int itemHeight = 80;

	private int visibleItems = 5;

	private int textSize = 14;

	private Activity activity;
	private Handler handler;
	private String selectedItem;

	/**
	 * Shared by the adapter and onClick, so each wheel position maps to the element at the same
	 * index here.
	 */
	private String[] subbranches = {};
	private View contentView;// 主View
	private WheelView wheel;

	private Button submitButton;// 确定按键
	private Button cancelButton;// 取消按键
	private ViewFlipper flipper;

	/**
	 * Inflated with a null root because the view is later parented by the flipper.
	 */
	@SuppressLint("InflateParams")
	public SubbranchPopupWindow(Activity context, String[] subbranches, Handler handler)
	{
		super(context);
		this.activity = context;
		this.handler = handler;
		this.subbranches = subbranches;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取LayoutInflater对象
		contentView = inflater.inflate(R.layout.popupwindow_subbranch, null);
		flipper = new ViewFlipper(context);
		flipper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		wheel = (WheelView) contentView.findViewById(R.id.gender_select_subbranch);

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, subbranches);

		adapter.setItemResource(R.layout.subbranch_item);
		adapter.setItemTextResource(R.id.tv_subbranch_item);// 具体内容对应的TextView
		adapter.setEmptyItemResource(R.layout.subbranch_item);
		wheel.setViewAdapter(adapter);

		submitButton = (Button) contentView.findViewById(R.id.btn_submit_select_subbranch);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel_select_subbranch);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		flipper.addView(contentView);
		// 6,000,000 milliseconds, that is 100 minutes between flips.
		flipper.setFlipInterval(6000000);
		setContentView(flipper);
		// 设置弹出窗体的宽
		setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		setFocusable(true);
		// The zero colour is fully transparent, so only the popup layout is visible.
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
		case R.id.btn_submit_select_subbranch:
			Message msg = Message.obtain();
			// The handler distinguishes this picker's reply by code 13.
			msg.what = 13;
			
			Bundle b = new Bundle();
			// There is no range check, so the array must be non-empty. For example, index 1 of
			// {"M","N","O"} sends "N".
			selectedItem = subbranches[wheel.getCurrentItem()];
			b.putString("subbranch", selectedItem);
			msg.setData(b);
			handler.sendMessage(msg);
			dismiss();
			break;
		case R.id.btn_cancel_select_subbranch:
			dismiss();
			break;
		}
	}
}
