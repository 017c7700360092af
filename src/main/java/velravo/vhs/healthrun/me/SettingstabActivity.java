/*
 * Edits one label text and returns it to the caller as an activity result. The field is filled
 * from the lableContext extra when extras are present. Tapping the confirm area returns RESULT_OK
 * with the edited text under the same key and closes the screen.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velravo.vhs.healthrun.R;

public class SettingstabActivity extends Activity implements View.OnClickListener{
	EditText tableEdit;
	RelativeLayout confirmLayout;
	TextView tableAlarmClockText;
	ImageView alarmClockImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_lable);
		alarmClockImage = (ImageView) findViewById(R.id.iv_alarmclock_table);
		tableAlarmClockText = (TextView) findViewById(R.id.tv_table_alarmclock);
		tableEdit = (EditText) findViewById(R.id.edit_table);
		confirmLayout = (RelativeLayout) findViewById(R.id.relayt_calte);
		confirmLayout.setOnClickListener(this);

		Bundle bundle = this.getIntent().getExtras();
		
		// Without extras the field stays empty; a bundle that lacks the key passes null to
		// setText, which TextView shows as empty text.
		if (bundle != null) {
			tableEdit.setText(bundle.getString("lableContext"));
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.relayt_calte:
			Intent mIntent = new Intent();
			// Uses the same lableContext key as the incoming extra, so the caller reads the result
			// under the key it sent. Leaving any other way, such as the back key, gives the caller
			// RESULT_CANCELED with no data.
			mIntent.putExtra("lableContext", tableEdit.getText().toString());
			// 设置结果，并进行传送
			this.setResult(RESULT_OK, mIntent);
			finish();
			break;
		}
	}
}
