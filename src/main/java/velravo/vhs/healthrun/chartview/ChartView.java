/*
 * A line chart built as a ViewGroup. Each data or setting change recomputes the combined x and y
 * ranges of all non-empty series, passes evenly spaced tick values to each label adapter, and
 * rebuilds the label child views. onMeasure reserves a left column as wide as the widest y label
 * and a bottom row as tall as the tallest x label, leaving chartRect for the plot. onLayout places
 * the labels, and onDraw draws the grid and maps each point linearly into chartRect.
 */
package velravo.vhs.healthrun.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图：左边是纵轴标签，下边是横轴标签，中间画横向网格线和各条折线。
 * 两轴各取所有点的最小到最大值，均分给标签适配器（左轴 0 号在最下面）。
 */
public class ChartView extends ViewGroup {

	private final List<ChartSeries> series = new ArrayList<ChartSeries>();
	private ChartDataAdapter leftLabelAdapter;
	private ChartDataAdapter bottomLabelAdapter;
	private final List<View> leftLabels = new ArrayList<View>();
	private final List<View> bottomLabels = new ArrayList<View>();

	private int gridLinesHorizontal = 5;
	/**
	 * Only read, never changed, so the bottom axis always gets 5 + 2 = 7 tick values.
	 */
	private int gridLinesVertical = 5;

	/**
	 * After onDataChanged, each max is strictly above its min, so the mappings in onDraw never
	 * divide by zero.
	 */
	private double minX, maxX, minY, maxY;

	/**
	 * The plot area in this view's coordinates; set in onMeasure and read in onLayout and onDraw.
	 */
	private final Rect chartRect = new Rect();
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint seriesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A ViewGroup skips onDraw by default; this turns drawing on.
		setWillNotDraw(false);
		gridPaint.setColor(0xFFDDDDDD);
		gridPaint.setStrokeWidth(1);
		gridPaint.setStyle(Paint.Style.STROKE);
		seriesPaint.setStyle(Paint.Style.STROKE);
		seriesPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void addSeries(ChartSeries s) {
		series.add(s);
		onDataChanged();
	}

	public void clearSeries() {
		series.clear();
		onDataChanged();
	}

	public void setGridLinesHorizontal(int count) {
		gridLinesHorizontal = count;
		onDataChanged();
	}

	public void setLeftLabelAdapter(ChartDataAdapter adapter) {
		leftLabelAdapter = adapter;
		onDataChanged();
	}

	public void setBottomLabelAdapter(ChartDataAdapter adapter) {
		bottomLabelAdapter = adapter;
		onDataChanged();
	}

	private void onDataChanged() {
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
		for (ChartSeries s : series) {
			// Empty series are skipped because their min and max would be the sentinel extremes.
			if (s.getPoints().isEmpty()) {
				continue;
			}
			minX = Math.min(minX, s.getMinX());
			maxX = Math.max(maxX, s.getMaxX());
			minY = Math.min(minY, s.getMinY());
			maxY = Math.max(maxY, s.getMaxY());
		}
		// With no points at all, min stays above max, so the range falls back to 0..1.
		if (minX > maxX) {
			minX = 0;
			maxX = 1;
		}
		if (minY > maxY) {
			minY = 0;
			maxY = 1;
		}
		// Equal values are widened by 1. A single point at x=5 gives the range 5..6 and lands on
		// the left edge; a single y of 3 gives 3..4 and lands on the bottom.
		if (maxX == minX) {
			maxX = minX + 1;
		}
		if (maxY == minY) {
			maxY = minY + 1;
		}

		// Every child is a label view created below, so removeAllViews drops exactly the old
		// labels before new ones are added.
		removeAllViews();
		leftLabels.clear();
		bottomLabels.clear();
		if (leftLabelAdapter != null) {
			// Two more values than grid lines: 5 lines give 7 values from min to max, so y from 0
			// to 60 gives 0, 10, …, 60.
			leftLabelAdapter.setValues(steps(minY, maxY, gridLinesHorizontal + 2));
			for (int i = 0; i < leftLabelAdapter.getCount(); i++) {
				// No convertView is passed, so getView must return a new view every time.
				View label = leftLabelAdapter.getView(i, null, this);
				leftLabels.add(label);
				addView(label);
			}
		}
		if (bottomLabelAdapter != null) {
			bottomLabelAdapter.setValues(steps(minX, maxX, gridLinesVertical + 2));
			for (int i = 0; i < bottomLabelAdapter.getCount(); i++) {
				View label = bottomLabelAdapter.getView(i, null, this);
				bottomLabels.add(label);
				addView(label);
			}
		}
		// New children change the label sizes, so measure and layout must run again before
		// drawing.
		requestLayout();
		invalidate();
	}

	private static double[] steps(double min, double max, int count) {
		double[] values = new double[count];
		for (int i = 0; i < count; i++) {
			// count must be at least 2 because count - 1 is the divisor; the last value equals max
			// exactly.
			values[i] = min + (max - min) * i / (count - 1);
		}
		return values;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// When height is unspecified, such as inside a scroll container, 200 dp is used; at
		// density 2 that is 400 px.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = (int) (200 * getResources().getDisplayMetrics().density);
		}
		setMeasuredDimension(width, height);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int leftWidth = 0;
		for (View label : leftLabels) {
			// First pass: labels are measured at their natural size to find the widest y label and
			// the tallest x label.
			label.measure(unspecified, unspecified);
			leftWidth = Math.max(leftWidth, label.getMeasuredWidth());
		}
		int bottomHeight = 0;
		for (View label : bottomLabels) {
			label.measure(unspecified, unspecified);
			bottomHeight = Math.max(bottomHeight, label.getMeasuredHeight());
		}
		chartRect.set(leftWidth, 0, width, height - bottomHeight);
		if (!leftLabels.isEmpty()) {
			// Each y label gets an equal integer share of the plot height. With 300 px and 7
			// labels, each cell is 42 px and 6 px stay unused.
			int cell = chartRect.height() / leftLabels.size();
			for (View label : leftLabels) {
				label.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
			}
		}
		if (!bottomLabels.isEmpty()) {
			// x labels are measured again at exactly one equal share of the plot width and the
			// common bottom height.
			int cell = chartRect.width() / bottomLabels.size();
			for (View label : bottomLabels) {
				label.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(bottomHeight, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = leftLabels.size();
		for (int i = 0; i < n; i++) {
			View label = leftLabels.get(i);
			int h = label.getMeasuredHeight();
			// 0 号在最下面
			int bottom = chartRect.bottom - i * h;
			// Labels stack upward from the plot bottom in equal cells, with label 0 in the lowest
			// cell. With 7 labels there are 7 cells, while onDraw draws 7 lines spaced over 6
			// intervals.
			label.layout(0, bottom - h, label.getMeasuredWidth(), bottom);
		}
		int m = bottomLabels.size();
		for (int i = 0; i < m; i++) {
			View label = bottomLabels.get(i);
			int w = label.getMeasuredWidth();
			// x labels run left to right in equal cells starting at the plot's left edge, directly
			// below the plot.
			int left = chartRect.left + i * w;
			label.layout(left, chartRect.bottom, left + w, chartRect.bottom + label.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before the first measure or when the labels leave no plot area.
		if (chartRect.width() <= 0 || chartRect.height() <= 0) {
			return;
		}
		// 网格线与边框
		int lines = gridLinesHorizontal + 1;
		// lines counts intervals: 5 grid lines + 1 gives 6 gaps, drawn as 7 horizontal lines
		// including the top and bottom edges.
		for (int i = 0; i <= lines; i++) {
			float y = chartRect.top + (float) chartRect.height() * i / lines;
			canvas.drawLine(chartRect.left, y, chartRect.right, y, gridPaint);
		}
		canvas.drawLine(chartRect.left, chartRect.top, chartRect.left, chartRect.bottom, gridPaint);
		// chartRect.right equals the measured width, so the border is drawn 1 px left of it to
		// stay inside the view.
		canvas.drawLine(chartRect.right - 1, chartRect.top, chartRect.right - 1, chartRect.bottom, gridPaint);

		for (ChartSeries s : series) {
			if (s.getPoints().isEmpty()) {
				continue;
			}
			// Points are joined in list order, not sorted by x.
			Path path = new Path();
			boolean first = true;
			for (ChartSeries.DataPoint p : s.getPoints()) {
				// x = minX lands on the left edge and maxX on the right. For example, x 15 in a
				// 0..30 range over 600 px, starting at left 60, lands at 360.
				float x = (float) (chartRect.left + (p.getX() - minX) / (maxX - minX) * chartRect.width());
				// Screen y grows downward, so the value is flipped and minY sits on
				// chartRect.bottom.
				float y = (float) (chartRect.bottom - (p.getY() - minY) / (maxY - minY) * chartRect.height());
				if (first) {
					path.moveTo(x, y);
					first = false;
				} else {
					path.lineTo(x, y);
				}
			}
			seriesPaint.setColor(s.getColor());
			seriesPaint.setStrokeWidth(s.getLineWidth());
			canvas.drawPath(path, seriesPaint);
		}
	}
}
