/*
 * Presents ten fixed job choices and hands the one tapped back to the activity that opened it.
 * onCreate binds the ten TextViews from the job_select layout and registers this activity as each
 * one's click listener. onClick then copies the clicked view's text into a result Intent and
 * closes the screen, so a single tap ends the activity.
 */
package velravo.vhs.healthrun.invate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import velravo.vhs.healthrun.R;

public class JobSelectActivity extends Activity implements View.OnClickListener {
	private TextView jobText1;
	private TextView jobText2;
	private TextView jobText3;
	private TextView jobText4;
	private TextView jobText5;
	private TextView jobText6;
	private TextView jobText7;
	private TextView jobText8;
	private TextView jobText9;
	private TextView jobText10;

	@Override
	public void onClick(View v) {
		// Stays empty when the clicked id matches none of the ten cases, and that empty string is
		// still returned under jobBack with RESULT_OK.
		String value = "";
		switch (v.getId()) {
		case R.id.jobtext1:
			value = jobText1.getText().toString();
			break;
		case R.id.jobtext2:
			value = jobText2.getText().toString();
			break;
		case R.id.jobtext3:
			value = jobText3.getText().toString();
			break;
		case R.id.jobtext4:
			value = jobText4.getText().toString();
			break;
		case R.id.jobtext5:
			value = jobText5.getText().toString();
			break;
		case R.id.jobtext6:
			value = jobText6.getText().toString();
			break;
		case R.id.jobtext7:
			value = jobText7.getText().toString();
			break;
		case R.id.jobtext8:
			value = jobText8.getText().toString();
			break;
		case R.id.jobtext9:
			value = jobText9.getText().toString();
			break;
		case R.id.jobtext10:
			value = jobText10.getText().toString();
			break;
		default:
			break;
		}
		Intent resultIntent = new Intent();
		// The choice travels under the jobBack key, so a caller that started this screen for a
		// result reads it from the Intent it receives.
		resultIntent.putExtra("jobBack", value);
		JobSelectActivity.this.setResult(RESULT_OK, resultIntent);
		JobSelectActivity.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_select);
		jobText1 = (TextView) this.findViewById(R.id.jobtext1);
		jobText2 = (TextView) this.findViewById(R.id.jobtext2);
		jobText3 = (TextView) this.findViewById(R.id.jobtext3);
		jobText4 = (TextView) this.findViewById(R.id.jobtext4);
		jobText5 = (TextView) this.findViewById(R.id.jobtext5);
		jobText6 = (TextView) this.findViewById(R.id.jobtext6);
		jobText7 = (TextView) this.findViewById(R.id.jobtext7);
		jobText8 = (TextView) this.findViewById(R.id.jobtext8);
		jobText9 = (TextView) this.findViewById(R.id.jobtext9);
		jobText10 = (TextView) this.findViewById(R.id.jobtext10);

		// All ten views share this one listener, so onClick tells them apart only by view id.
		jobText1.setOnClickListener(this);
		jobText2.setOnClickListener(this);
		jobText3.setOnClickListener(this);
		jobText4.setOnClickListener(this);
		jobText5.setOnClickListener(this);
		jobText6.setOnClickListener(this);
		jobText7.setOnClickListener(this);
		jobText8.setOnClickListener(this);
		jobText9.setOnClickListener(this);
		jobText10.setOnClickListener(this);
	}

}
