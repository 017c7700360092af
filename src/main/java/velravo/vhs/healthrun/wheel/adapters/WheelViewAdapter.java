/*
 * Source of item views and the item count that WheelView draws from.
 */
package velravo.vhs.healthrun.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView 取项所用的适配器
 */
public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);

	View getEmptyItem(View convertView, ViewGroup parent);
}
