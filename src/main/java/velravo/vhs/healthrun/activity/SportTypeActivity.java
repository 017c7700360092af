/*
 * Lets the user choose one of three sport types from a single-choice list and returns its label in
 * the "sport_type_back" result extra. The chosen position is stored in the static
 * AppConfig.startCount, and the back button returns the label at that stored index.
 * selectedPositions is shared with the adapter to mark the chosen row; the "sport_type" intent
 * extra sets the initial mark.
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
import velravo.vhs.healthrun.adapter.SportTypeAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.TypeName;

public class SportTypeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ListView listView;
	private SportTypeAdapter typeAdapter;
	private Button backButton;
	/**
	 * Order matches the list positions and the type codes set below, so an index of 0 to 2 maps
	 * directly to its label.
	 */
	private String[] typeLabels = {"跑步", "步行", "骑行"};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_sport_type:
			Intent intent = new Intent();
			// Returns the label for the stored index unchanged; AppConfig.startCount must be 0 to
			// 2 or the lookup throws.
			intent.putExtra("sport_type_back", typeLabels[AppConfig.startCount]);
			SportTypeActivity.this.setResult(RESULT_OK, intent);	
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
		setContentView(R.layout.activity_sport_type);
		App.getInstance().addActivity(this);
		
		listView = (ListView) findViewById(R.id.lv_sport_type);
		// The adapter gets the map itself, so marks changed here appear after
		// notifyDataSetChanged; the field is initialized before onCreate despite its later
		// declaration.
		typeAdapter = new SportTypeAdapter(this, listView, selectedPositions);
		listView.setAdapter(typeAdapter);
		listView.setOnItemClickListener(this);
		
		backButton = (Button) findViewById(R.id.btn_back_sport_type);
		backButton.setOnClickListener(this);
		
		TypeName type;
		ArrayList<Object> response = new ArrayList<Object>();
		
		// Each row's type equals its list position and its name is the matching label.
		type = new TypeName();
		type.setType(0);
		type.setName(typeLabels[0]);
		items.add(type);
		
		type = new TypeName();
		type.setType(1);
		type.setName(typeLabels[1]);
		items.add(type);
		
		type = new TypeName();
		type.setType(2);
		type.setName(typeLabels[2]);
		items.add(type);

		typeAdapter.addItems(items, true);
		
		Intent intent = getIntent();
		// Defaults to 0, marking the first row when no index is passed.
		int typeIndex = intent.getIntExtra("sport_type", 0);
		selectedPositions.put(typeIndex, 1);
		typeAdapter.notifyDataSetChanged();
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
		// Clearing first leaves only the tapped row marked.
		selectedPositions.clear();
		selectedPositions.put(position, 1);
		typeAdapter.notifyDataSetChanged();
		
		// Stored before building the result so the returned label matches the tapped row and a
		// later back press repeats it.
		AppConfig.startCount = position;
		Intent intent = new Intent();
		intent.putExtra("sport_type_back", typeLabels[AppConfig.startCount]);
		SportTypeActivity.this.setResult(RESULT_OK, intent);	
		finish();
	}
}
