/*
 * Lets the user pick repeat days and returns them as a seven-character '0'/'1' pattern, index 0
 * for Sunday through index 6 for Saturday. onCreate reads the incoming "weekContext" pattern,
 * builds one WeekDay row per day and hands the list to WeekAdapter; tapping a row toggles its
 * checkbox. On return, the adapter's checked states are copied into the rows, and the pattern is
 * rewritten one character at a time. It is then sent back under "weekContext" with result code -1,
 * which is Activity.RESULT_OK.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.WeekAdapter;
import velravo.vhs.healthrun.entity.WeekDay;

public class AlarmClocksWeekActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	ListView weekList;
	RelativeLayout returnLayout;
	List<WeekDay> weekDays;
	WeekAdapter adapter;
	String weekValue = "";
	
	// Replaces the character at 1-based position pos with n
	public static String replaceCharAt(String s, int pos, String n) {
	    // For ("0000000", 3, "1") it keeps the first two characters, inserts "1" and appends from
	    // index 3, giving "0010000"; the length stays the same.
	    return s.substring(0, pos-1)+ n + s.substring(pos, s.length());
	}
	
	/**
	 * Copies the adapter's checked states, keyed by row position, back into the WeekDay rows
	 * before the pattern is rebuilt.
	 */
	public List<WeekDay> collectWeekDays() {
		Map<Integer, Boolean> checkedStates = adapter.getCheckedStates();
		for (int i=0; i< weekDays.size(); i++) {
			// Position i is both the map key and the index into weekDays, since the adapter was
			// built from this same list.
			weekDays.get(i).setEnabled(checkedStates.get(i));
		}
		return weekDays;
	}
	
	public void loadWeekDays(String week) {
		// Rows are built only when weekValue is non-empty; onCreate passes that same field as
		// week, so without an incoming pattern the list stays empty.
		if(weekValue!=null && weekValue.length() > 0) {
			for (int i=0; i< 7; i++) {
				if (i == 0) {
					if (Integer.parseInt(week.substring(i,i+1)) == 1) {
						weekDays.add(new WeekDay("星期日", true));
					} else {
						weekDays.add(new WeekDay("星期日", false));
					}

				} else if(i == 1) {
					if (Integer.parseInt(week.substring(i,i+1)) == 1) {
						weekDays.add(new WeekDay("星期一", true));
					} else {
						weekDays.add(new WeekDay("星期一", false));
					}

				} else if(i == 2) {
					if (Integer.parseInt(week.substring(i,i+1)) == 1) {
						weekDays.add(new WeekDay("星期二", true));
					} else {
						weekDays.add(new WeekDay("星期二", false));
					}

				} else if(i == 3) {
					if (Integer.parseInt(week.substring(i,i+1)) == 1) {
						weekDays.add(new WeekDay("星期三", true));
					} else {
						weekDays.add(new WeekDay("星期三", false));
					}

				} else if(i == 4) {
					if (Integer.parseInt(week.substring(i,i+1)) == 1) {
						weekDays.add(new WeekDay("星期四", true));
					} else {
						weekDays.add(new WeekDay("星期四", false));
					}

				} else if(i == 5) {
					if (Integer.parseInt(week.substring(i,i+1)) == 1) {
						weekDays.add(new WeekDay("星期五", true));
					} else {
						weekDays.add(new WeekDay("星期五", false));
					}

				} else if(i == 6) {
					if (Integer.parseInt(week.substring(i,i+1)) == 1) {
						weekDays.add(new WeekDay("星期六", true));
					} else {
						weekDays.add(new WeekDay("星期六", false));
					}

				}
			}
		}
	}
	
	public void buildWeekValue() {
		// Overwrites characters in the existing weekValue rather than building a new string, so
		// weekValue must already hold at least as many characters as there are rows.
		for (int i=0; i< weekDays.size(); i++) {
			if (weekDays.get(i).isEnabled()) {
				weekValue = replaceCharAt(weekValue, i+1, "1");
				
			} else {
				weekValue = replaceCharAt(weekValue, i+1, "0");
				
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_alarmclock_week_return:
			collectWeekDays();
			buildWeekValue();
			Intent intent = new Intent();
			intent.putExtra("weekContext", weekValue);
			this.setResult(-1, intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_alarmclock_week);
		weekDays = new ArrayList<WeekDay>();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			weekValue = bundle.getString("weekContext");
		}
		loadWeekDays(weekValue);
		returnLayout = (RelativeLayout)findViewById(R.id.layout_alarmclock_week_return);
		returnLayout.setOnClickListener(this);
		weekList = (ListView)findViewById(R.id.listView_week);
		weekList.setOnItemClickListener(this);
		adapter = new WeekAdapter(this, weekDays);
		weekList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag check skips any row whose view does not hold a WeekViewHolder.
		if (view.getTag() instanceof WeekAdapter.WeekViewHolder) {
            final WeekAdapter.WeekViewHolder holder = (WeekAdapter.WeekViewHolder) view.getTag();
            holder.checkBox.toggle();
        }
		
	}

}
