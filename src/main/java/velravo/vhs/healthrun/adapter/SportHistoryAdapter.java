/*
 * Lists past workouts from ActionLst records, reusing recycled rows through a holder kept in each
 * row's tag. Each row shows the start date, duration, distance, steps and calories. compactMode,
 * fixed at construction, decides whether the date cell holds only month and day, or also the time
 * on a second line. clearItems notifies the list immediately, while addItems notifies only when
 * asked, so callers can batch several additions.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.util.DateUtils;

/**
 * 运动历史列表
 */
public class SportHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ActionLst> items;
    private Context context;
    private DecimalFormat distanceFormat;
    private ListView listView;
    /**
     * Set only by the constructor; the same adapter never switches between the two row layouts.
     */
    boolean compactMode = false;
    
    
    public SportHistoryAdapter(Context context, ListView listView, boolean compact) {
        super();
        this.context = context;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<ActionLst>();
        // Two fixed decimals: 3.456 gives "3.46" and 12 gives "12.00".
        distanceFormat = new DecimalFormat("0.00");
        compactMode = compact;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Null or empty lists are ignored. Passing refresh false lets a caller add several batches and
     * trigger one notifyDataSetChanged at the end, which the list needs before it shows the new
     * rows.
     */
    public void addItems(ArrayList<ActionLst> items, boolean refresh) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            if(refresh){
            	notifyDataSetChanged();
            }
        }
    }

    public class SportViewHolder {
        public TextView dateView;
        public TextView timeView;
        public TextView distanceView;
        public TextView stepView;
        public TextView calorieView;
    }

    @Override
    public int getCount() {
        // Guards against a null list, though the constructor always creates one.
        return null != items ? items.size() : 0;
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
        View view = convertView;
        ActionLst item = (ActionLst) getItem(position);
        SportViewHolder sportViewHolder;
        if (null == convertView) {
            view = inflater.inflate(R.layout.list_item_graphic_sport_history, null);
            sportViewHolder = new SportViewHolder();
            sportViewHolder.dateView = (TextView) view.findViewById(R.id.tv_sport_date_item_sport_history);
            sportViewHolder.timeView = (TextView) view.findViewById(R.id.tv_sport_time_item_sport_history);
            sportViewHolder.distanceView = (TextView) view.findViewById(R.id.tv_sport_distance_item_sport_history);
            sportViewHolder.stepView = (TextView) view.findViewById(R.id.tv_sport_step_item_sport_history);
            sportViewHolder.calorieView = (TextView) view.findViewById(R.id.tv_sport_calorie_item_sport_history);
            view.setTag(sportViewHolder);
        } else {
            sportViewHolder = (SportViewHolder) view.getTag();
        }
        if (item != null) {
        	// getStart_time() must be non-null here, because length() is called on it in both
        	// modes.
        	String start_time = item.getStart_time();
        	// 紧凑模式只显示日期，否则显示日期和时间
        	if(compactMode){
        		// Compact mode needs at least 10 characters. In "yyyy-MM-dd" form, characters 5–6
        		// give the month and 8–9 the day, so the date cell reads "MM月dd日".
        		if (start_time.length() >= 10) {
                    String dateString = start_time.substring(5, 7) + "月" + start_time.substring(8, 10) + "日";
                    sportViewHolder.dateView.setText(dateString);
                    sportViewHolder.timeView.setText(DateUtils.formatDuration(item.getSeconds()));
                    sportViewHolder.distanceView.setText(distanceFormat.format(item.getDistance()));
                    sportViewHolder.stepView.setText(item.getStep() + "");
                    sportViewHolder.calorieView.setText(item.getCalorie() + "");    
        		}
        	}else{
        		// Full mode needs more than 10 characters. substring(10, 16) starts at index 10,
        		// so for "yyyy-MM-dd HH:mm:ss" it yields " HH:mm" with the separator in front. A
        		// length of 11 to 15 keeps the "00:00" fallback.
        		if (start_time.length() > 10) {
        			String dateString = start_time.substring(5, 7) + "月" + start_time.substring(8, 10) + "日";
                    String timeString = "00:00";
                    if(start_time.length() >= 16){
                    	timeString = start_time.substring(10, 16);
                    }
        			sportViewHolder.dateView.setText(dateString + "\n" + timeString);
                    sportViewHolder.timeView.setText(DateUtils.formatDuration(item.getSeconds()));
                    sportViewHolder.distanceView.setText(distanceFormat.format(item.getDistance()));
                    sportViewHolder.stepView.setText(item.getStep() + "");
                    sportViewHolder.calorieView.setText(item.getCalorie() + "");    
        		}
        	}
        }
        return view;
    }

}
