/*
 * Shows one of its first three children at a time. Each click plays an 800 ms turn about the
 * vertical axis that moves to the next child in the order 1, 2, 3, 1. onClick advances currentPage
 * and starts FlipAnimation, and the animation swaps visibility once it passes its midpoint. The
 * flipped flag toggles at each animation end, so consecutive turns rotate in opposite directions.
 * OnFlipListener hears of click, start and end.
 */
package com.taltator.vhealth.company.coodoo;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class FlipLayout extends FrameLayout implements View.OnClickListener, Animation.AnimationListener {

	private View frontView;
	private View middleView;
	private View backView;
	private FlipAnimation flipAnimation;
	private static final Interpolator interpolator = new DecelerateInterpolator();
	private boolean flipped;
	/**
	 * Page 1, 2 or 3, mapped to the child at index 0, 1 or 2 by updateVisibility.
	 */
	private int currentPage = 1;
	private OnFlipListener flipListener;

	public FlipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FlipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FlipLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		flipAnimation = new FlipAnimation();
		flipAnimation.setAnimationListener(this);
		flipAnimation.setInterpolator(interpolator);
		flipAnimation.setDuration(800);
		setOnClickListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Pages are taken by child index, so the layout must declare front, middle and back in
		// that order. A missing child is null, and updateVisibility then returns without changing
		// anything.
		frontView = getChildAt(0);
		middleView = getChildAt(1);
		backView = getChildAt(2);
	}

	@Override
	public void onClick(View v) {

		// The page number changes before the turn starts, but the old page stays visible until the
		// animation passes its midpoint.
		flipAnimation.advancePage();
		startAnimation(flipAnimation);

		if (flipListener != null)
			flipListener.onFlipClick(this);
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		if (flipListener != null)
			flipListener.onFlipEnd(this);

		flipped = !flipped;
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		if (flipListener != null)
			flipListener.onFlipStart(this);
	}

	public void setOnFlipListener(OnFlipListener listener) {
		this.flipListener = listener;
	}

	private void updateVisibility() {
		if (frontView == null || middleView == null || backView == null) return;
		if (currentPage == 1) {
			this.frontView.setVisibility(View.VISIBLE);
			this.middleView.setVisibility(View.GONE);
			this.backView.setVisibility(View.GONE);
		} else if (currentPage == 2){
			this.frontView.setVisibility(View.GONE);
			this.middleView.setVisibility(View.VISIBLE);
			this.backView.setVisibility(View.GONE);
		} else {
			this.frontView.setVisibility(View.GONE);
			this.middleView.setVisibility(View.GONE);
			this.backView.setVisibility(View.VISIBLE);
		}
	}

	public class FlipAnimation extends Animation {
		private Camera camera;
		private float centerX;
		private float centerY;
		private boolean started;

		public FlipAnimation() {
			// Keeps the final rotation applied after the animation ends instead of snapping back.
			setFillAfter(true);
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();
			// Integer division happens before widening to float, so a width of 101 gives a pivot
			// of 50.
			centerX = width / 2;
			centerY = height / 2;
		}

		public void advancePage() {
			if (currentPage == 1)
				currentPage = 2;
			else if (currentPage == 2)
				currentPage = 3;
			else
				currentPage = 1;
			
			started = false;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation transformation) {
			
			double fi = Math.PI * interpolatedTime;
			
			// This reduces to 180 times interpolatedTime: 0 at the start, 90 at the midpoint where
			// the view is edge-on, and 180 at the end.
			float degrees = (float) (180.0f * fi / Math.PI);

			if (flipped)
				degrees = -degrees;

			// Past the edge-on point, 180 is added so the newly shown page faces forward.
			// Unflipped at 0.75 this gives 135 + 180 = 315; flipped gives -135 + 180 = 45.
			if (interpolatedTime >= 0.5f) {
				if (flipped) {
					degrees += 180.f;
				} else {
					degrees += 180.f;
				}
				
				// Runs on every frame of the second half; repeated calls set the same visibility
				// again.
				updateVisibility();
			}

			final Matrix matrix = transformation.getMatrix();
			camera.save();
			// Depth is sin(pi * t) * 150: zero at both ends and 150 at the midpoint.
			camera.translate(0.0f, 0.0f, (float)(Math.sin(fi) * 150));
			camera.rotateX(0.0f);
			camera.rotateY(degrees);
			camera.rotateZ(0.0f);
			camera.getMatrix(matrix);
			camera.restore();
			// The pre- and post-translation move the rotation pivot from the top-left corner to
			// the view's centre.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}

	public interface OnFlipListener {
		public void onFlipStart(FlipLayout view);
		public void onFlipEnd(FlipLayout view);
		public void onFlipClick(FlipLayout view);
	}
}
