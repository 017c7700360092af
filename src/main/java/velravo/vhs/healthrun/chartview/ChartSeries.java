/*
 * Stores one line's points in insertion order with its color and stroke width, and computes the x
 * and y ranges ChartView uses for scaling. A fixed maxX from setMaxX replaces the largest x, so
 * the axis can extend past the last point.
 */
package velravo.vhs.healthrun.chartview;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图的一条线：各点按加入顺序相连。
 */
public class ChartSeries {

	/** 折线上的一点 */
	public static class DataPoint {
		private final double x;
		private final double y;

		public DataPoint(double x, double y) {
			this.x = x;
			this.y = y;
		}

		public double getX() {
			return x;
		}

		public double getY() {
			return y;
		}
	}

	private final List<DataPoint> points = new ArrayList<DataPoint>();
	/**
	 * ARGB color, opaque black by default.
	 */
	private int color = 0xFF000000;
	private float lineWidth = 2;
	private Double maxX;

	public void addPoint(DataPoint point) {
		points.add(point);
	}

	public List<DataPoint> getPoints() {
		return points;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	/** 定下横轴的最大值（如一个月的天数），不随各点变化 */
	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	/**
	 * On an empty series these return Double.MAX_VALUE or -Double.MAX_VALUE (or the fixed maxX).
	 * ChartView skips empty series before calling them.
	 */
	double getMinX() {
		double min = Double.MAX_VALUE;
		for (DataPoint p : points) {
			min = Math.min(min, p.x);
		}
		return min;
	}

	double getMaxX() {
		// For example, points up to day 12 with setMaxX(31) give 31, so the line ends partway
		// across the plot.
		if (maxX != null) {
			return maxX;
		}
		double max = -Double.MAX_VALUE;
		for (DataPoint p : points) {
			max = Math.max(max, p.x);
		}
		return max;
	}

	double getMinY() {
		double min = Double.MAX_VALUE;
		for (DataPoint p : points) {
			min = Math.min(min, p.y);
		}
		return min;
	}

	double getMaxY() {
		double max = -Double.MAX_VALUE;
		for (DataPoint p : points) {
			max = Math.max(max, p.y);
		}
		return max;
	}
}
