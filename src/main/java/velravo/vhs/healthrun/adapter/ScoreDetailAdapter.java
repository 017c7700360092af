/*
 * Shows score records as rows of name, signed score and a third text, using a view holder so
 * recycled rows skip the findViewById lookups. clear and addItems change the backing list without
 * calling notifyDataSetChanged.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.entity.Place;

public class ScoreDetailAdapter extends BaseAdapter {
	Context context;
	List<Place> items;
	Place currentRecord;
	private LayoutInflater inflater;

	public ScoreDetailAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		items = new ArrayList<Place>();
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

	/**
	 * Cached row views, stored as the row's tag when the row is first inflated.
	 */
	static class ScoreViewHolder {
		TextView nameView;
		TextView scoreView;
		TextView dateView;
	}

	public void clear() {
		this.items.clear();
	}

	public void addItems(List<Place> records) {
		this.items.addAll(records);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScoreViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.score_detail_item, null);
			holder = new ScoreViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.nameTV);
			holder.scoreView = (TextView) convertView
					.findViewById(R.id.scoreTV);
			holder.dateView = (TextView) convertView.findViewById(R.id.dateTV);
			convertView.setTag(holder);
		} else {
			holder = (ScoreViewHolder) convertView.getTag();
		}

		currentRecord = items.get(position);
		// The remark is parsed as an integer only to put a plus sign on positive scores: "5"
		// becomes "+5", while "0", "-3" and non-numeric text are shown unchanged.
		String scoreStr = currentRecord.getRemark();
		try {
			int score = Integer.parseInt(scoreStr);
			if (score > 0) {
				scoreStr = "+" + scoreStr;
			}
		} catch (Exception e) {
		}

		holder.nameView.setText(currentRecord.getName());
		holder.scoreView.setText(scoreStr);
		// The third column is filled from the record's address value.
		holder.dateView.setText(currentRecord.getAddress());
		return convertView;
	}
}
