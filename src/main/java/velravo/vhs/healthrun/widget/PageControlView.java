/*
 * Draws one dot per page of a ScrollViewGroup, centred in a row, with the current page's dot in a
 * different colour. bindScrollViewGroup copies the group's child count and current index once and
 * registers for page changes. After that, onScreenChange only moves the highlight, and the dot
 * count stays as read at binding.
 */
package velravo.vhs.healthrun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ScrollViewGroup 的页码圆点：每页一个点，当前页的点高亮。
 */
public class PageControlView extends View implements ScrollViewGroup.OnScreenChangeListener {

	private int count;
	private int currentIndex;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;

	public PageControlView(Context context) {
		this(context, null);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		// Radius and spacing are density-independent sizes converted to pixels.
		radius = 4 * density;
		spacing = 16 * density;
	}

	/** 跟随 group 的页数与当前页 */
	public void bindScrollViewGroup(ScrollViewGroup group) {
		count = group.getChildCount();
		currentIndex = group.getCurrentScreenIndex();
		group.addOnScreenChangeListener(this);
		requestLayout();
		invalidate();
	}

	@Override
	public void onScreenChange(int index) {
		currentIndex = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for count times spacing in width and four radii in height; resolveSize fits both to
		// the parent's specs.
		int width = resolveSize((int) (count * spacing), widthMeasureSpec);
		int height = resolveSize((int) (radius * 4), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centres the row: 3 dots with 48 px spacing in a 200 px wide view start at (200 - 96) / 2
		// = 52, then 100 and 148.
		float start = (getWidth() - (count - 1) * spacing) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == currentIndex ? 0xFF00B4FF : 0xFFCCCCCC);
			canvas.drawCircle(start + i * spacing, cy, radius, paint);
		}
	}
}
