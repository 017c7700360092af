/*
 * Edits an email address received in the "emailaddress" extra and hands it back to the caller. The
 * on-screen back button and the hardware Back key do the same thing: finish with result code -1,
 * adding the text under "emailaddress_back" only when it is non-empty.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.widget.ClearEditText;

/**
 * 修改邮箱
 */
public class ModifyEmailAddressActivity extends Activity {
	private ClearEditText emailAddressEdit;
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_emailaddress);
		App.getInstance().addActivity(ModifyEmailAddressActivity.this);
		emailAddressEdit = (ClearEditText) findViewById(R.id.et_emailaddress_modify_emailaddress);
		backButton = (Button) findViewById(R.id.btn_back_modify_emailaddress);
		
		String emailaddressStr = getIntent().getStringExtra("emailaddress");
		// A missing or empty extra leaves the field as the layout defines it.
		if(null!=emailaddressStr && !emailaddressStr.equals("")){
			emailAddressEdit.setText(emailaddressStr);
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// With an empty field no extra is added, so the caller gets result -1 (RESULT_OK)
				// without "emailaddress_back".
				if (emailAddressEdit.getText()!=null && !emailAddressEdit.getText().toString().equals("")) {
					intent.putExtra("emailaddress_back", emailAddressEdit.getText().toString());
				}
				ModifyEmailAddressActivity.this.setResult(-1, intent);
				ModifyEmailAddressActivity.this.finish();
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(ModifyEmailAddressActivity.this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			Intent intent = new Intent();
			if (emailAddressEdit.getText()!=null && !emailAddressEdit.getText().toString().equals("")) {
				intent.putExtra("emailaddress_back", emailAddressEdit.getText().toString());
			}
			ModifyEmailAddressActivity.this.setResult(-1, intent);
			ModifyEmailAddressActivity.this.finish();
			// super.onKeyDown is skipped for Back, so the default back handling does not run and
			// the result set above is the one delivered.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
