/*
 * Lets the user choose one of three measurement sources from a single-choice list and returns its
 * label in the "sport_measurement_back" result extra. The chosen position is stored in the static
 * AppConfig.retryCount, and the back button returns the label at that stored index.
 * selectedPositions is handed to the adapter and marks the row to highlight; the
 * "sport_measurement" intent extra chooses the initial mark.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.SportMeasurementAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.ApiResponse;

public class SportMeasurementActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ListView listView;
	private SportMeasurementAdapter measurementAdapter;
	private Button backButton;
	/**
	 * Array order matches both the list positions and the codes given to the rows, so a position
	 * or a stored index of 0 to 2 maps straight to its label.
	 */
	private String[] optionLabels = {"手机", "蓝牙设备1", "蓝牙设备2"};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_sport_measurement:
			Intent intent = new Intent();
			// Back returns the label of the index already stored without changing it;
			// AppConfig.retryCount must be 0 to 2 or the lookup throws.
			intent.putExtra("sport_measurement_back", optionLabels[AppConfig.retryCount]);
			SportMeasurementActivity.this.setResult(RESULT_OK, intent);	
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sport_measurement);
		App.getInstance().addActivity(this);
		
		listView = (ListView) findViewById(R.id.lv_sport_measurement);
		// The adapter receives the map itself, so later puts and clears here show up after
		// notifyDataSetChanged; the field is initialized before onCreate runs even though it is
		// declared lower down.
		measurementAdapter = new SportMeasurementAdapter(this, listView, selectedPositions);
		listView.setAdapter(measurementAdapter);
		listView.setOnItemClickListener(this);
		
		backButton = (Button) findViewById(R.id.btn_back_sport_measurement);
		backButton.setOnClickListener(this);
		
		ApiResponse measurement;
		ArrayList<Object> response = new ArrayList<Object>();
		
		// Each row's code equals its list position and its message is the matching label.
		measurement = new ApiResponse();
		measurement.setCode(0);
		measurement.setMessage(optionLabels[0]);
		items.add(measurement);
		
		measurement = new ApiResponse();
		measurement.setCode(1);
		measurement.setMessage(optionLabels[1]);
		items.add(measurement);
		
		measurement = new ApiResponse();
		measurement.setCode(2);
		measurement.setMessage(optionLabels[2]);
		items.add(measurement);

		measurementAdapter.addItems(items, true);
		
		Intent intent = getIntent();
		// Defaults to 0, marking the first row when the caller passes no index.
		int measurementIndex = intent.getIntExtra("sport_measurement", 0);
		selectedPositions.put(measurementIndex, 1);
		measurementAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
	
	private HashMap<Integer, Integer> selectedPositions = new HashMap<Integer, Integer>();
	private ArrayList<Object> items = new ArrayList<Object>();
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Clearing first keeps exactly one row marked.
		selectedPositions.clear();
		selectedPositions.put(position, 1);
		measurementAdapter.notifyDataSetChanged();
		
		// The index is stored before the result is built, so the label returned matches the tapped
		// row and later back presses repeat it.
		AppConfig.retryCount = position;
		Intent intent = new Intent();
		intent.putExtra("sport_measurement_back", optionLabels[AppConfig.retryCount]);
		SportMeasurementActivity.this.setResult(RESULT_OK, intent);	
		finish();
	}
}
