package velravo.vhs.healthrun.web;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import velravo.vhs.healthrun.R;

/**
 * 自定义Toast 显示内容为“提示图标+文字”的样式
 * 
 * 
 */
public class ToastUtil extends Toast {

	public ToastUtil(Context context) {
		super(context);
	}

	/**
	 * Make a toast with an icon and a text, shown vertically centered.
	 * 
	 * @param context
	 *            Context to use
	 * @param resId
	 *            the icon to be displayed
	 * @param text
	 *            the text to display
	 * @param duration
	 *            how long to display the message
	 * @return the toast, or null if it could not be built
	 */
	public static Toast makeText(Context context, int resId, CharSequence text,
			int duration) {

		// Returns null on a null context, no inflater or no inflated view. Callers must check
		// before calling show().
		if (context == null) {
			return null;
		}

		Toast result = new Toast(context);

		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflate == null) {
			return null;
		}

		// With a null root, the layout params on the root of my_toast are ignored.
		View viewLayout = inflate.inflate(R.layout.my_toast, null);

		if (viewLayout == null) {
			return null;
		}

		ImageView iv = (ImageView) viewLayout.findViewById(R.id.taostIV);

		TextView tv = (TextView) viewLayout.findViewById(R.id.toastTV);

		iv.setImageResource(resId);
		tv.setText(text);
		result.setView(viewLayout);
		// Centred vertically with no offset, instead of the default bottom position.
		result.setGravity(Gravity.CENTER_VERTICAL,
				0, 0);
		result.setDuration(duration);

		return result;

	}
}
