/*
 * Shows a dialog anchored to the bottom of the screen with a prompt, a content button and a cancel
 * button, and hands the shown dialog back to the caller. Each button reports its index to the
 * listener and then dismisses; back-key cancellation reaches only the optional cancel listener.
 */
package velravo.vhs.healthrun.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import velravo.vhs.healthrun.R;

/**
 * 屏幕底部自定义弹出框
 */
public class ActionSheet {

	public interface OnActionSheetListener {
		void onSelected(int idx);
	};

	/**
	 * The listener l must not be null, because both click handlers call it without a check;
	 * dismissing through a button never fires onCancelListener.
	 */
	public static Dialog show(Context context, OnActionSheetListener l, DialogInterface.OnCancelListener onCancelListener, boolean hideTips) {
		final Dialog dialog = new Dialog(context, R.style.ActionSheet);
		final OnActionSheetListener actionListener = l;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.actionsheet, null);
		final int cFullFillWidth = 10000;
		view.setMinimumWidth(cFullFillWidth);

		TextView tips = (TextView) view.findViewById(R.id.title_actionsheet);
		TextView haveBtn = (TextView) view.findViewById(R.id.content_actionsheet);
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_actionsheet);
		
		// With hideTips true the title keeps the text the layout supplies.
		if (!hideTips) {
			tips.setText("由安和心理咨询中心提供职场发展、婚恋家庭、亲子关系、人际关系、压力放松、个人成长等方面的心理咨询服务。\n\n您是否确定呼叫由安和提供的示例公司员工心理关爱专属服务热线？");
		}

		haveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.onSelected(0);
				dialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports 1, while the content button above reports 0.
				actionListener.onSelected(1);
				dialog.dismiss();
			}
		});

		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		
		// Outside taps are ignored, so only a button or a cancel such as the back key closes the
		// sheet.
		dialog.setCanceledOnTouchOutside(false);
		if(null != onCancelListener) {
			dialog.setOnCancelListener(onCancelListener);
		}
		
		dialog.setContentView(view);
		dialog.show();
		
		return dialog;
	}
}
