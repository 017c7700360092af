/*
 * Binds a list of ActionLst records to rows of the act_record_item layout, one row per record,
 * showing date, steps, distance and calories. getView inflates a row only when no recycled view is
 * offered. It caches the row's text views in a ViewHolder stored as the view's tag. On every call
 * it rewrites each shown value, so a recycled row carries nothing over from its previous record.
 */
package com.taltator.vhealth.company.coodoo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.entity.ActionLst;

public class ActionRecordAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list by reference, so row count
	 * and contents follow that list.
	 */
	private List<ActionLst> actions = new ArrayList<ActionLst>();
	/**
	 * Only index 2 is read, for the date and value texts, so the array must hold at least three
	 * entries.
	 */
	private Typeface[] typefaces;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd");
	private Context context;
	
	public ActionRecordAdapter(List<ActionLst> actions, Typeface[] typefaces, Context context) {
		this.actions = actions;
		this.typefaces = typefaces;
		this.context = context;
	}

	/**
	 * Holds a row's views so findViewById runs once per inflated row rather than on every bind.
	 */
	static class ViewHolder {
		TextView distanceView;
		TextView caloriesView;
		TextView stepsView;
		TextView dateView;
		
		TextView caloriesUnitView;
		TextView distanceUnitView;
		TextView stepsUnitView;
		
		View dividerView;
		
	}
	
	@Override
	public int getCount() {
		return actions.size();
	}

	@Override
	public Object getItem(int position) {
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ActionLst action_lst = actions.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.act_record_item, null);
			holder.caloriesView = (TextView) convertView.findViewById(R.id.tv_3);
			holder.distanceView = (TextView) convertView.findViewById(R.id.tv_2);
			holder.stepsView = (TextView) convertView.findViewById(R.id.tv_1);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_0);
			
			
			holder.caloriesUnitView = (TextView) convertView.findViewById(R.id.tv_unit_3);
			holder.distanceUnitView = (TextView) convertView.findViewById(R.id.tv_unit_2);
			holder.stepsUnitView = (TextView) convertView.findViewById(R.id.tv_unit_1);
			
			holder.dividerView = convertView.findViewById(R.id.view_divider);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		int calorie = action_lst.getCalorie();
		int step = action_lst.getStep();
		float distance = action_lst.getDistance();
		String date = action_lst.getStart_time();
		Date start_date = null;
		
		holder.stepsUnitView.setText(context.getResources().getString(R.string.all_steps_unit));
		holder.distanceUnitView.setText(context.getResources().getString(R.string.km_unit));
		
		holder.stepsView.setText("" + step);
		// Always two decimals: a distance of 3.456 shows as 3.46, and 2 shows as 2.00.
		DecimalFormat df = new DecimalFormat("0.00");
		holder.distanceView.setText(""+ df.format(distance));
		
		// The last row hides its divider; the else branch matters because a recycled view may
		// arrive with the divider hidden.
		if (position == getCount() -1){
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		
		// Cleared first so a recycled row shows no stale date when the value below is too short or
		// fails to parse.
		holder.dateView.setText("");
		// Only strings of at least ten characters are used. The first ten are parsed as yyyy-MM-dd
		// and shown as MM/dd, and any time part after them is dropped.
		if (date.length() > 9){
			date = date.substring(0, 10);
			try {
				start_date = dateFormat.parse(date);
				//yyyy-MM-dd -> MM/dd
				String time = shortDateFormat.format(start_date);
				
				holder.dateView.setText(time);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		holder.caloriesView.setText("" + calorie);
		
		holder.dateView.setTypeface(typefaces[2]);
		holder.stepsView.setTypeface(typefaces[2]);
		holder.distanceView.setTypeface(typefaces[2]);
		holder.caloriesView.setTypeface(typefaces[2]);
		
		
		return convertView;
	}

}
