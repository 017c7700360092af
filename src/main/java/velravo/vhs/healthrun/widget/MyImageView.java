/*
 * An ImageView that hands its measured width and height to an optional listener after every
 * measure pass, so outside code can react to the size it actually gets.
 */
package velravo.vhs.healthrun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 量好尺寸后告知监听者的 ImageView
 */
public class MyImageView extends ImageView {

	private OnMeasureListener onMeasureListener;

	public interface OnMeasureListener {
		void onMeasured(int width, int height);
	}

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With no listener set it measures like a plain ImageView. The callback fires on every
		// re-measure, not only the first.
		if (onMeasureListener != null) {
			onMeasureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
