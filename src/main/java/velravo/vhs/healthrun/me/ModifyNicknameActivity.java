/*
 * Edits a nickname received in the "nickname" extra and returns it. The back button and the
 * hardware Back key both finish with result code -1 (RESULT_OK), adding "nickname_back" only when
 * the field is non-empty.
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
 * 修改昵称
 */
public class ModifyNicknameActivity extends Activity {
	private ClearEditText nicknameEdit;
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nickname);
		App.getInstance().addActivity(ModifyNicknameActivity.this);
		nicknameEdit = (ClearEditText) findViewById(R.id.et_nickname_modify_nickname);
		backButton = (Button) findViewById(R.id.btn_back_modify_nickname);
		
		String nicknameStr = getIntent().getStringExtra("nickname");
		// A missing or empty extra leaves the field as the layout defines it.
		if(null!=nicknameStr && !nicknameStr.equals("")){
			nicknameEdit.setText(nicknameStr);
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// With an empty field the caller gets RESULT_OK with no "nickname_back" extra, so
				// it must handle that key being absent.
				if (nicknameEdit.getText()!=null && !nicknameEdit.getText().toString().equals("")) {
					intent.putExtra("nickname_back", nicknameEdit.getText().toString());
				}
				ModifyNicknameActivity.this.setResult(-1, intent);
				ModifyNicknameActivity.this.finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(ModifyNicknameActivity.this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			Intent intent = new Intent();
			if (nicknameEdit.getText()!=null && !nicknameEdit.getText().toString().equals("")) {
				intent.putExtra("nickname_back", nicknameEdit.getText().toString());
			}
			ModifyNicknameActivity.this.setResult(-1, intent);
			ModifyNicknameActivity.this.finish();
			// Back is consumed here without calling super.onKeyDown, so the result set above is
			// the one the caller receives.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
