/*
 * Lists the stored alarms and sends taps to the add/edit screen. Each time the activity starts, a
 * worker thread reads every alarm through the DAO and posts the list to the main-thread handler.
 * The handler swaps the list into the adapter and shows or hides the empty-state view. The static
 * selectedAlarm is the handoff to the edit screen: null means create a new alarm, and a list entry
 * means edit that one, so it must be set before that screen is started.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.AlarmAdapter;
import velravo.vhs.healthrun.dao.AlarmDao;
import velravo.vhs.healthrun.entity.Alarm;

public class AlarmClocksActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	ListView listView;
	ImageView addButton;
	RelativeLayout backLayout;
	TextView emptyView;

	AlarmAdapter adapter;

	private AlarmDao alarmDao;
	/**
	 * Shared statically because the edit screen reads it in its onCreate rather than receiving it
	 * in the intent.
	 */
	public static Alarm selectedAlarm = null;
	List<Alarm> alarms;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the views. A `what` of
	 * 1 carries the reloaded list in `obj`.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				alarms = (List<Alarm>) message.obj;
				if (alarms.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				adapter.clearItems();
				adapter.addItems(alarms);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_more_alarmclock:
			// Cleared so the edit screen opens in create mode rather than reusing the last tapped
			// alarm.
			selectedAlarm = null;
			Intent intent = new Intent();
			intent.setClass(this, AlarmClocksAddActivity.class);
			startActivity(intent);
			break;
		case R.id.relayt_alarmc_lock_setup:
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_alarmclock);

		alarmDao = new AlarmDao(this);

		addButton = (ImageView) findViewById(R.id.img_more_alarmclock);
		addButton.setOnClickListener(this);
		alarms = new ArrayList<Alarm>();
		listView = (ListView) findViewById(R.id.listV_alarmclock);
		adapter = new AlarmAdapter(this);
		listView = (ListView) findViewById(R.id.listV_alarmclock);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		backLayout = (RelativeLayout) findViewById(R.id.relayt_alarmc_lock_setup);
		backLayout.setOnClickListener(this);

		emptyView = (TextView) findViewById(R.id.tv_zanwu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same list the handler last gave the adapter, so the tapped row
		// and the alarm match.
		selectedAlarm = alarms.get(position);
		startActivity(new Intent(this, AlarmClocksAddActivity.class));
	}

	@Override
	protected void onStart() {
		// Reloading in onStart rather than onCreate makes the list show changes saved on the edit
		// screen once that screen finishes.
		super.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The DAO read runs off the main thread. The list is replaced, not refilled, and
				// the new list and view update are posted through the handler.
				List<Alarm> loaded = alarmDao.getAll();
				Message message = Message.obtain();
				message.what = 1;
				message.obj = loaded;
				handler.sendMessage(message);

			}
		}).start();

	}
}
