/*
 * Lets the user pick one branch name from a caller-supplied array on a wheel and reports the pick
 * back through the caller's Handler. The constructor inflates the popup layout, binds the array to
 * the wheel with an ArrayWheelAdapter, and wraps the layout in a ViewFlipper that becomes the
 * window content. showAtLocation shows the window and then starts the flipper. On confirm, onClick
 * maps the wheel's current index back into the same array and posts the name as message code 12
 * under the key "branch", then dismisses. Cancel only dismisses.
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

public class BranchPopupWindow extends PopupWindow implements OnClickListener
{
	private static final TagLogger logger = LoggerProvider.getLogger();
	
	private int itemHeight = 80;

	private int visibleItems = 5;

	private int textSize = 14;

	private Activity activity;
	private Handler handler;
	private String selectedItem;

	/**
	 * Holds the same array the adapter displays, so a wheel index is also an index into this
	 * array. The constructor replaces the empty default.
	 */
	private String[] branches = {};
	private View contentView;// 主View
	private WheelView wheel;

	private Button submitButton;// 确定按键
	private Button cancelButton;// 取消按键
	private ViewFlipper flipper;

	/**
	 * The layout is inflated with a null root because its parent is the ViewFlipper it is added to
	 * further down.
	 */
	@SuppressLint("InflateParams")
	public BranchPopupWindow(Activity context, String[] branches, Handler handler)
	{
		super(context);
		this.activity = context;
		this.handler = handler;
		this.branches = branches;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取LayoutInflater对象
		contentView = inflater.inflate(R.layout.popupwindow_branch, null);
		flipper = new ViewFlipper(context);
		flipper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		wheel = (WheelView) contentView.findViewById(R.id.gender_select_branch);

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, branches);

		adapter.setItemResource(R.layout.branch_item);
		adapter.setItemTextResource(R.id.tv_branch_item);// 具体内容对应的TextView
		adapter.setEmptyItemResource(R.layout.branch_item);
		wheel.setViewAdapter(adapter);

		submitButton = (Button) contentView.findViewById(R.id.btn_submit_select_branch);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel_select_branch);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		flipper.addView(contentView);
		// The interval is in milliseconds, so 6,000,000 gives 100 minutes between flips.
		flipper.setFlipInterval(6000000);
		setContentView(flipper);
		// 设置弹出窗体的宽
		setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		setFocusable(true);
		// A fully transparent colour, so only the inflated layout's own drawing is visible.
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
		case R.id.btn_submit_select_branch:
			// Code 12 lets a handler shared with the sibling pickers tell this result apart; they
			// use 11, 13, 14 and 7.
			Message msg = Message.obtain();
			msg.what = 12;
			
			Bundle b = new Bundle();
			// The wheel index is used without a bounds check, so the array must be non-empty. For
			// example, index 2 of {"X","Y","Z"} sends "Z".
			selectedItem = branches[wheel.getCurrentItem()];
			b.putString("branch", selectedItem);
			msg.setData(b);
			handler.sendMessage(msg);
			dismiss();
			break;
		case R.id.btn_cancel_select_branch:
			dismiss();
			break;
		}
	}
}
