/*
 * Lets the user pick one of three sport types from a list and returns the chosen name in the
 * "sport_type_back" result extra. onCreate fills the adapter with TypeName items typed 0–2. It
 * then marks the row given by the "sport_type" extra (default 0) in selectedItems, a map shared
 * with SportTypeAdapter. Tapping a row stores its position in AppConfig.startCount and finishes
 * the screen. The back button instead returns the name at AppConfig.startCount.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.SportTypeAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.TypeName;

/**
 *类说明：  运动模式界面
 */
public class SportModeActivity extends Activity implements OnClickListener,OnItemClickListener {
	
	private ListView listView;
	private Button backButton;
	
	private ArrayList<Object> items;
	private SportTypeAdapter adapter;
	/**
	 * Shared with the adapter: a selected row position maps to 1. It is cleared before each tap's
	 * put, so only one row stays marked.
	 */
	private HashMap<Integer, Integer> selectedItems = new HashMap<Integer, Integer>();
	private String[] sportNames={"\u8dd1\u6b65", "\u6b65\u884c", "\u9a91\u884c"};
	
	public SportModeActivity() {
		items= new ArrayList<Object>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sport_type);
		App.getInstance().addActivity(this);

		listView = (ListView)findViewById(R.id.lv_sport_type);
		adapter = new SportTypeAdapter(this, listView, selectedItems);				//listview适配器
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		backButton = (Button)findViewById(R.id.btn_back_sport_type);
		backButton.setOnClickListener(this);
		
		new ArrayList<Object>();
		for (int i = 0; i < 3; i++) {									// 3种类型
			TypeName item = new TypeName();
			item.setType(i);	
			item.setName(sportNames[i]);			
			items.add(item);
		}
		

		adapter.setItems(items, true);
		
		Intent selectedSportTypeIntent = getIntent();//获取意图
		int selectedSportType = selectedSportTypeIntent.getIntExtra("sport_type",0);	
		// The mark is added after setItems, so the notify call below is what makes the list show
		// it.
		selectedItems.put(selectedSportType,1);

		adapter.notifyDataSetChanged();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back_sport_type:
			Intent intent = new Intent();											//建立意图
			// Returns the name at AppConfig.startCount rather than the incoming extra, so that
			// value must be 0–2 or this index throws.
			intent.putExtra("sport_type_back", sportNames[AppConfig.startCount]);
			setResult(RESULT_OK, intent);
			this.finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedItems.clear();
		selectedItems.put(position,1);
		adapter.notifyDataSetChanged();				
		// The tapped position becomes the shared selection that the back button also reads; it
		// indexes sportNames, which has three entries.
		AppConfig.startCount = position;
		Intent intent = new Intent();
		intent.putExtra("sport_type_back", sportNames[AppConfig.startCount]);
		setResult(RESULT_OK, intent);
		this.finish();
		
	}


}
