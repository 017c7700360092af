/*
 * Shows a short-lived message strip by adding a TextView at the bottom of the activity's content
 * frame. The view is tagged with the class object so a later call can find and replace it. The
 * strip goes away in one of two ways: a tap removes it and calls the listener with a null token,
 * or a runnable posted for DURATION removes it. Both paths call removeView on the same content
 * frame.
 */
package velravo.vhs.healthrun.msgshow;

import android.app.Activity;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 底部消息条：显示一段短消息，几秒后自行消失。type 1 为错误（红底），2 为成功（绿底），其他为普通提示（灰底）。
 * 点按消息条即收起，并把它交给调用者的 UndoListener。
 */
public class UndoBarController {

	/** 消息条停留的时间（毫秒） */
	public static final int DURATION = 2500;

	/** 消息条被点按时的回调 */
	public interface UndoListener {
		void onUndo(Parcelable token);
	}

	public static void showUndoBar(Activity activity, CharSequence message, int type) {
		// Overload with no listener, so a tap only dismisses the strip.
		showUndoBar(activity, message, null, type);
	}

	public static void showUndoBar(final Activity activity, CharSequence message, final UndoListener listener, int type) {
		// Nothing is shown for a null or finishing activity, so late callbacks can call this
		// without their own checks.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		// 同一页面只留一条
		View old = content.findViewWithTag(UndoBarController.class);
		if (old != null) {
			content.removeView(old);
		}
		// Density converts dp to pixels. At density 2.0, the 12 dp padding becomes 24 px.
		float density = activity.getResources().getDisplayMetrics().density;
		final TextView bar = new TextView(activity);
		bar.setTag(UndoBarController.class);
		bar.setText(message);
		bar.setTextColor(0xFFFFFFFF);
		bar.setTextSize(15);
		bar.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		bar.setPadding(pad, pad, pad, pad);
		// Colours are ARGB. The E0 alpha makes each background about 88 percent opaque.
		bar.setBackgroundColor(type == 1 ? 0xE0D32F2F : type == 2 ? 0xE0388E3C : 0xE0424242);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		content.addView(bar, params);
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.removeView(bar);
				if (listener != null) {
					// The token passed is always null, so a listener cannot use it to tell
					// messages apart.
					listener.onUndo(null);
				}
			}
		});
		bar.postDelayed(new Runnable() {
			@Override
			public void run() {
				content.removeView(bar);
			}
		}, DURATION);
	}
}
