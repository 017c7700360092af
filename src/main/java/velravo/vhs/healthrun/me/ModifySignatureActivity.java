/*
 * Edits the personal signature passed in as the signature extra and returns it to the caller. The
 * on-screen back button and the hardware back key both set RESULT_OK, put the current text into
 * signature_back unless it is empty, and finish. As its own TextWatcher, the activity keeps a
 * remaining-characters counter in step with the input field.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;

/**
 * 修改个性签名：该界面实现对个性签名的修改。
 * 
 */
public class ModifySignatureActivity extends Activity implements TextWatcher {
	/** 签名输入框 **/
	private EditText signatureEdit;
	/** 剩余字数显示 **/
	private TextView counterView;
	/** 返回按钮 **/
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 窗口属性设置
		setContentView(R.layout.activity_modify_signature);

		App.getInstance().addActivity(this);

		// 控件实例化
		signatureEdit = (EditText) findViewById(R.id.et_modify_signature);
		backButton = (Button) findViewById(R.id.btn_back_modify_signature);
		counterView = (TextView)findViewById(R.id.tv_left_modify_signature);

		String signatureStr = getIntent().getStringExtra("signature");
		// 填入上次设置好的签名
		signatureEdit.addTextChangedListener(this);
		if (signatureStr != null && !signatureStr.equals("")) {
			signatureEdit.setText(signatureStr);
		}
		signatureEdit.requestFocus();
		// 弹出软键盘
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(signatureEdit, 0);
				timer.cancel();
			}
		}, 300);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent upBackIntent = new Intent();
				// An empty signature still returns RESULT_OK, but with no signature_back extra.
				if (signatureEdit.getText() != null && !signatureEdit.getText().toString().equals("")) {
					upBackIntent.putExtra("signature_back", signatureEdit.getText().toString());
				}
				setResult(RESULT_OK, upBackIntent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	/**
	 * 功能：处理返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent upBackIntent = new Intent();
			if (signatureEdit.getText() != null && !signatureEdit.getText().toString().equals("")) {
				upBackIntent.putExtra("signature_back", signatureEdit.getText().toString());
			}
			setResult(RESULT_OK, upBackIntent);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 剩余可输入字数，最多 32 个字符
		int left = 32 - signatureEdit.length();
		counterView.setText(String.valueOf(left));
		counterView.setTextColor(left > 0 ? 0xFF808080 : Color.RED);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
