/*
 * Shows the user's join count from saved preferences, then moves on to the first personal-info
 * input screen whether the user taps the agree button or presses back.
 */
package velravo.vhs.healthrun.invate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.PersonlInfoFirstInputActivity;

public class LegalNoticesActivity extends Activity {
	private TextView countText;
	private SharedPreferences userInfoPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal_notices);

		countText = (TextView) findViewById(R.id.countPepleTV);

		userInfoPrefs = this.getSharedPreferences("user_info", MODE_PRIVATE);
		// Reads the count that RegistorFirstPage stores under order_number after a successful
		// sign-up, falling back to 102 when nothing is saved.
		int count = userInfoPrefs.getInt("order_number", 102);
		countText.setText("您是第" + count + "个加入示例公司大家庭");

		findViewById(R.id.greeBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Intent intent = new Intent();
						intent.setClass(LegalNoticesActivity.this,
								PersonlInfoFirstInputActivity.class);
						startActivity(intent);
						finish();
					}

				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sends the user to the same next screen as the button, rather than
		// returning to the previous one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Intent intent = new Intent();
			intent.setClass(this, PersonlInfoFirstInputActivity.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
