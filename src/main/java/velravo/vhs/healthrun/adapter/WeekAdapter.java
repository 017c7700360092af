/*
 * Shows a checkable list of WeekDay entries for picking the days of the week. Each checkbox state
 * lives in checkedStates, a map keyed by list position. It is seeded from each item's isEnabled,
 * updated as boxes are toggled, and read back by callers through getCheckedStates. Because the map
 * is keyed by position, it stays correct only while the item list keeps its order and length from
 * construction.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.entity.WeekDay;

/**
 * 选择周次
 */
public class WeekAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<WeekDay> items = null;
    private Context context = null;
    /**
     * Keyed by row position rather than by item, so reordering the list after construction would
     * attach states to the wrong days.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

    public static class WeekViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
    }

    public WeekAdapter(Context context, List<WeekDay> items) {
        // The list is kept by reference, so changes the caller makes to it show up here.
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initCheckedStates();
    }

    /**
     * Calling this again resets every position to the item's isEnabled, discarding the user's
     * toggles.
     */
    public void initCheckedStates() {
        for (int i = 0; i < items.size(); i++) {
            checkedStates.put(i, items.get(i).isEnabled());
        }
    }

    /**
     * Returns the live map, not a snapshot, so it reflects every toggle made so far.
     */
    public Map<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        WeekViewHolder weekViewHolder;
        if (null == convertView) {
            view = this.inflater.inflate(R.layout.activity_setting_alarm_week_item, null);
            weekViewHolder = new WeekViewHolder();
            weekViewHolder.nameView = (TextView) view.findViewById(R.id.tvTitle);
            weekViewHolder.checkBox = (CheckBox) view.findViewById(R.id.cbCheckBox);
            view.setTag(weekViewHolder);
        } else {
            weekViewHolder = (WeekViewHolder) view.getTag();
        }

        WeekDay item = items.get(position);
        weekViewHolder.nameView.setText(item.getText1());
        // The listener must be replaced before setChecked below. Otherwise, setChecked on a
        // recycled checkbox would fire the old row's listener and write this row's state under the
        // old position.
        weekViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates.put(position, isChecked);
            }
        });

        // Covers positions added to items after construction, which initCheckedStates never saw;
        // they start unchecked.
        if (checkedStates.get(position) == null) {
            checkedStates.put(position, false);
        }
        
        weekViewHolder.checkBox.setChecked(checkedStates.get(position));

        return view;
    }

}
