/*
 * Lists the string array hobbies_for_registor, one line per item. A tap sends back that string
 * under the extra key hobbiesBack with RESULT_OK and closes the screen. onCreate loads the array
 * before it attaches the click listener, so each click position indexes the same array that fed
 * the adapter. Leaving with Back sets no result here, so the caller gets the default cancelled
 * result with no extra.
 */
package velravo.vhs.healthrun.invate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import velravo.vhs.healthrun.R;

/**
 * 选择爱好，结果以 hobbiesBack 返回
 */
public class HobbiesSelectActivity extends Activity implements AdapterView.OnItemClickListener {
	private String[] hobbies;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent resultIntent = new Intent();
		// The list has no header rows, so position maps straight to the array index.
		resultIntent.putExtra("hobbiesBack", hobbies[position]);
		HobbiesSelectActivity.this.setResult(RESULT_OK, resultIntent);
		HobbiesSelectActivity.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hobbies_select);
		hobbies = getResources().getStringArray(R.array.hobbies_for_registor);
		ListView hobbiesList = (ListView) this.findViewById(R.id.hobbies_list);
		hobbiesList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, hobbies));
		hobbiesList.setOnItemClickListener(this);
	}

}
