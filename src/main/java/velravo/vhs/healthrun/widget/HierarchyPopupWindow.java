/*
 * Offers a fixed six-entry list, "A" to "F", on a wheel, starts the wheel on the entry the caller
 * passes in, and returns the confirmed entry to the caller's Handler. The constructor inflates the
 * hierarchy layout, binds the fixed items through an ArrayWheelAdapter, moves the wheel to the
 * matching position and wraps the layout in a ViewFlipper used as window content. showAtLocation
 * starts the flipper after showing. Confirm sends message code 11 with the entry under the key
 * "hierarchy" and dismisses; cancel only dismisses.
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

public class HierarchyPopupWindow extends PopupWindow implements OnClickListener
{
	private static final TagLogger logger = LoggerProvider.getLogger();
	
	private int itemHeight = 80;

	private int visibleItems = 5;

	private int textSize = 14;

	private Activity activity;
	private Handler handler;
	/**
	 * Starts as the caller's preselection and is overwritten with the confirmed entry on submit.
	 */
	private String selectedItem;

	private View contentView;// 主View
	private WheelView wheel;

	private Button submitButton;// 確定按键
	private Button cancelButton;// 取消按键
	private ViewFlipper flipper;

	/**
	 * The wheel displays these entries in order, so wheel index n corresponds to items[n].
	 */
	private final String[] items = { "A", "B", "C", "D", "E", "F" };

	/**
	 * The layout is inflated without a root and gets its parent when it is added to the flipper
	 * below.
	 */
	@SuppressLint("InflateParams")
	public HierarchyPopupWindow(Activity context, String selectedItem, Handler handler)
	{
		super(context);
		this.activity = context;
		this.handler = handler;
		this.selectedItem = selectedItem;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取LayoutInflater对象
		contentView = inflater.inflate(R.layout.popupwindow_hierarchy, null);
		flipper = new ViewFlipper(context);
		flipper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		wheel = (WheelView) contentView.findViewById(R.id.gender_select_hierarchy);

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, items);

		adapter.setItemResource(R.layout.hierarchy_item);
		adapter.setItemTextResource(R.id.tv_hierarchy_item);// 具体内容对应的TextView
		adapter.setEmptyItemResource(R.layout.hierarchy_item);
		wheel.setViewAdapter(adapter);

		submitButton = (Button) contentView.findViewById(R.id.btn_submit_select_hierarchy);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel_select_hierarchy);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// selectedItem must be non-null or equals throws. A value outside "A" to "F" matches no
		// branch, so the wheel keeps whatever position it starts with. For example, "D" selects
		// index 3.
		if (this.selectedItem.equals("A")) {
			wheel.setCurrentItem(0);// 设置选中项
		} else if (this.selectedItem.equals("B")) {
			wheel.setCurrentItem(1);
		} else if (this.selectedItem.equals("C")) {
			wheel.setCurrentItem(2);
		} else if (this.selectedItem.equals("D")) {
			wheel.setCurrentItem(3);
		} else if (this.selectedItem.equals("E")) {
			wheel.setCurrentItem(4);
		} else if (this.selectedItem.equals("F")) {
			wheel.setCurrentItem(5);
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
		// A transparent background, so only the layout's own drawing shows.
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
		case R.id.btn_submit_select_hierarchy:
			Message msg = Message.obtain();
			// Code 11 identifies this picker's result to a handler that is also used by the
			// sibling popups.
			msg.what = 11;
			
			Bundle b = new Bundle();
			// The list is fixed at six entries, so any wheel index from 0 to 5 maps to an entry.
			// For example, index 5 sends "F".
			selectedItem = items[wheel.getCurrentItem()];
			b.putString("hierarchy", selectedItem);
			msg.setData(b);
			handler.sendMessage(msg);
			dismiss();
			break;
		case R.id.btn_cancel_select_hierarchy:
			dismiss();
			break;
		}
	}
}
