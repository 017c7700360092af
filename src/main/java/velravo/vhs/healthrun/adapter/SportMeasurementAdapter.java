package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.entity.ApiResponse;

/**
 * 测量方式列表：选中位置在 selectedPositions 中值为 1
 */
public class SportMeasurementAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Object> items = new ArrayList<Object>();
	private ListView listView;
	private HashMap<Integer, Integer> selectedPositions;

	public SportMeasurementAdapter(Context context, ListView listView, HashMap<Integer, Integer> selectedPositions) {
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.selectedPositions = selectedPositions;
	}

	/**
	 * 追加测量方式
	 */
	public void addItems(ArrayList<Object> items, boolean refresh) {
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
			if (refresh) {
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sport_select_item, parent, false);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_select_name);
		View markView = convertView.findViewById(R.id.iv_select_mark);
		nameView.setText(((ApiResponse) items.get(position)).getMessage());
		Integer selected = selectedPositions.get(position);
		markView.setVisibility(selected != null && selected == 1 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
