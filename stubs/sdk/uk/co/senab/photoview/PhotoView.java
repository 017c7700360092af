// Stand-in for PhotoView (uk.co.senab.photoview.PhotoView), which no registry serves. An ImageView
// (no pinch zoom) whose tap, by touch or performClick, reaches the OnViewTapListener with the point
// tapped (the centre for a click without a touch).
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private PhotoViewAttacher.OnViewTapListener viewTapListener;
	private float tapX = Float.NaN;
	private float tapY = Float.NaN;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float x = Float.isNaN(tapX) ? getWidth() / 2f : tapX;
				float y = Float.isNaN(tapY) ? getHeight() / 2f : tapY;
				tapX = Float.NaN;
				tapY = Float.NaN;
				if (viewTapListener != null) {
					viewTapListener.onViewTap(PhotoView.this, x, y);
				}
			}
		});
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		viewTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			tapX = event.getX();
			tapY = event.getY();
		}
		return super.onTouchEvent(event);
	}
}
