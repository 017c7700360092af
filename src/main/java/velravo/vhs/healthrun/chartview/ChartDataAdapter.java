/*
 * Holds the tick values ChartView computes for one axis and exposes them as adapter items.
 * Subclasses supply getView, and the count and items follow whatever array ChartView set last.
 */
package velravo.vhs.healthrun.chartview;

import android.widget.BaseAdapter;

/**
 * 坐标轴标签的适配器：ChartView 把一根轴上均分的各刻度值交给它，子类只给出每个标签的视图。
 */
public abstract class ChartDataAdapter extends BaseAdapter {

	/**
	 * Empty until ChartView sets values, so the count starts at 0.
	 */
	private double[] values = new double[0];

	/** 由 ChartView 设置本轴各刻度的值 */
	void setValues(double[] values) {
		this.values = values;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public Object getItem(int position) {
		return getValue(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Double getValue(int position) {
		return values[position];
	}
}
