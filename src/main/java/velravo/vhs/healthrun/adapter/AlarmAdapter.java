/*
 * Feeds a list of Alarm rows into an Android list view, reusing recycled rows through a view
 * holder kept in each row's tag. Each row shows the alarm's time, title, repeat days and an on/off
 * icon. Callers refill the backing list with clearItems and addItems and must notify the list
 * themselves, because neither method calls notifyDataSetChanged. getView reads the alarm at the
 * requested position and turns its seven-character weekday mask into display text through
 * weekdaysText.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.dao.AlarmDao;
import velravo.vhs.healthrun.entity.Alarm;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;

public class AlarmAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Alarm> items;
    private Calendar calendar = Calendar.getInstance();
    private final static TagLogger settings = LoggerProvider.getLogger();
    private AlarmDao database;

    public AlarmAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = new ArrayList<Alarm>();
        this.currentItem = new Alarm();
        database = new AlarmDao(context);
    }

    /**
     * Reads weekdays as seven '0'/'1' characters, with index 0 for Sunday through index 6 for
     * Saturday. It joins the labels of the set days, putting three spaces after every label except
     * Saturday's. For example "0100010" gives Monday's label then Friday's, "1111111"
     * short-circuits to the every-day label, and "0000000" falls through to the never label. A
     * null argument, a string shorter than seven characters, or a non-digit character throws
     * before any text is returned.
     */
    public String weekdaysText(String weekdays) {
        String weekdaysText = "";
        if (weekdays.equals("1111111")) {  // 每天
            weekdaysText = "每天";
        } else {
            for (int k = 0; k < 7; k++) {
                if (k == 0) {
                    if (Integer.parseInt(weekdays.substring(k, k + 1)) == 1) {
                        // Plain assignment is enough here rather than append, because k == 0 is
                        // the first pass and the text is still empty.
                        weekdaysText = "周日   ";
                    }
                } else if (k == 1) {
                    if (Integer.parseInt(weekdays.substring(k, k + 1)) == 1) {
                        weekdaysText += "周一   ";
                    }
                } else if (k == 2) {
                    if (Integer.parseInt(weekdays.substring(k, k + 1)) == 1) {
                        weekdaysText += "周二   ";
                    }
                } else if (k == 3) {
                    if (Integer.parseInt(weekdays.substring(k, k + 1)) == 1) {
                        weekdaysText += "周三   ";
                    }
                } else if (k == 4) {
                    if (Integer.parseInt(weekdays.substring(k, k + 1)) == 1) {
                        weekdaysText += "周四   ";
                    }
                } else if (k == 5) {
                    if (Integer.parseInt(weekdays.substring(k, k + 1)) == 1) {
                        weekdaysText += "周五   ";
                    }
                } else if (k == 6) {
                    if (Integer.parseInt(weekdays.substring(k, k + 1)) == 1) {
                        weekdaysText += "周六";
                    }
                }
            }
            // A mask with no digit equal to 1 leaves the text empty, so it is replaced by the
            // never label.
            if (weekdaysText.length() == 0 || weekdaysText == null) {
                weekdaysText = "永不";
            }
        }
        return weekdaysText;
    }

    public void clearItems() {
        this.items.clear();
    }

    public void addItems(List<Alarm> items) {
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    final class AlarmViewHolder {
        TextView timeView;
        TextView titleView;
        TextView weekView;
        ImageView switchIcon;
    }

    /**
     * Replaced on every getView call, so it only holds the alarm most recently bound, not a
     * selected one.
     */
    Alarm currentItem;

    @Override
    public View getView(int postion, View convertview, ViewGroup parent) {
        View contentView = convertview;
        AlarmViewHolder alarmViewHolder;
        // Child views are looked up only for a freshly inflated row. A recycled convertView
        // carries its holder in the tag, so the setTag here and the cast below must use the same
        // holder type.
        if (null == convertview) {
            contentView = this.inflater.inflate(R.layout.activity_setting_alarmclock_item, null);
            alarmViewHolder = new AlarmViewHolder();
            alarmViewHolder.timeView = (TextView) contentView.findViewById(R.id.tv_alarm_time);
            alarmViewHolder.titleView = (TextView) contentView.findViewById(R.id.tv_alarm_title);
            alarmViewHolder.weekView = (TextView) contentView.findViewById(R.id.tv_alarm_week);
            alarmViewHolder.switchIcon = (ImageView) contentView.findViewById(R.id.iv_da_state_alarmclock);
            contentView.setTag(alarmViewHolder);
        } else {
            alarmViewHolder = (AlarmViewHolder) contentView.getTag();
        }
        currentItem = items.get(postion);
        alarmViewHolder.timeView.setText(currentItem.getText5());

        // getText3() must be non-null because length() is called on it. A non-empty title gets a
        // trailing comma; an empty one is shown unchanged.
        if (currentItem.getText3().length() > 0) {
            alarmViewHolder.titleView.setText(currentItem.getText3() + ",");
        } else {
            alarmViewHolder.titleView.setText(currentItem.getText3());
        }
        alarmViewHolder.weekView.setText(weekdaysText(currentItem.getText4()));

        // Only the exact string "0" selects the stopped icon. Any other value, including an empty
        // string, shows the alert icon, and a null getText6() throws.
        if (currentItem.getText6().equals("0")) {
            alarmViewHolder.switchIcon.setImageResource(R.drawable.da_state_stop);
        } else {
            alarmViewHolder.switchIcon.setImageResource(R.drawable.da_state_alert);
        }
        return contentView;
    }
}
