/*
 * Lets the member enter a card number and save it to the server. Save accepts only 16 characters,
 * keeps the text in cardNumber and starts a SaveCardThread, which posts member_id and
 * credit_card_no. The thread reports to the main-thread handler with 1 (result "8"), 2 (another
 * result, no reply or an exception) or 3 (no network). On success the handler stores the number in
 * the "login_info" preferences and opens HealthStoreActivity. onCreate runs loadCredentials before
 * any click is handled, so memberId and requestUrl are set by the time the thread reads them.
 */
package velravo.vhs.healthrun.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.score.HealthStoreActivity;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.widget.ClearEditText;
import velravo.vhs.healthrun.widget.LoadingDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 银行卡界面类
 */
public class CreditActivity extends Activity implements View.OnClickListener {

	//基本控件
	private ClearEditText cardNumberInput;//输入卡号显示和获取控件
	private Button backButton;//返回控件
	private Button saveButton;//保存按钮控件
	private LoadingDialog loadingDialog;//保存等待
	
	//网络参数
	private String memberId;//用户唯一ID
	/**
	 * Set on the main thread just before the thread starts; the thread sends it and handler case 1
	 * saves it.
	 */
	private String cardNumber;//银行卡号码
	private String requestUrl;//请求地址
	
	//信息处理器
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				
				SharedPreferences.Editor loginEditor = getSharedPreferences("login_info", MODE_PRIVATE).edit();
				// The number is written locally only after the server accepts it; commit writes
				// synchronously.
				loginEditor.putString("credit_number", cardNumber).commit();
				
				Intent it = new Intent();
				it.setClass(CreditActivity.this, HealthStoreActivity.class);
				startActivity(it);
				
				break;

			case 2:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				UndoBarController.showUndoBar(CreditActivity.this, AppConfig.netBadRetryHint, 1);
				break;
			case 3:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog.dismiss();
				UndoBarController.showUndoBar(CreditActivity.this, AppConfig.netErrorHint, 1);
				break;
			}
		}
	};
	
	/**
	 * 获取卡号长度的方法
	 * 
	 * @param cn 卡号
	 * @return 卡号的长度
	 */
	private int cardNumberLength(String cn) {
		// Counts characters, not digits, so any 16-character text passes the check in onClick.
		int length = cn.length();// 长度
		return length;
	}
	
	/**
	 * 加载数据
	 */
	private void loadCredentials() {
		memberId = getSharedPreferences("user_info", MODE_PRIVATE).getString("member_id", null);
		
		requestUrl = "http://api.example/index.php?m=Interface&a=modifyCreditCard";
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		loadingDialog = new LoadingDialog(this, "保存中...");
		// The back key can close the dialog, but a touch outside it cannot.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		
		backButton = (Button) findViewById(R.id.btn_back);
		saveButton = (Button) findViewById(R.id.btn_save);
		cardNumberInput = (ClearEditText) findViewById(R.id.et_credit);

		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		/*延时弹出输入法窗口*/
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) CreditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(cardNumberInput, 0);
			}
		}, 300);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:// 校验卡号并启动保存线程
			// Example: 16 characters start the save, an empty field shows "卡号不能为空", and 15 or 17
			// characters show "输入的卡号有误".
			if (cardNumberLength(cardNumberInput.getText().toString()) == 16) {
				cardNumber = cardNumberInput.getText().toString();
				SaveCardThread scThread = new SaveCardThread();
				scThread.start();
				// The dialog is dismissed by whichever of handler cases 1 to 3 arrives.
				loadingDialog.show();
			} else if (cardNumberLength(cardNumberInput.getText().toString()) == 0) {
				UndoBarController.showUndoBar(CreditActivity.this, "卡号不能为空", 1);
			} else {
				UndoBarController.showUndoBar(CreditActivity.this, "输入的卡号有误", 1);
			}
			break;
		}
	}
	
	/**
	 * 保存卡号线程
	 */
	private class SaveCardThread extends Thread {
		@Override
		public void run() {
			if (NetworkUtil.isNetworkAvailable(CreditActivity.this)) {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					//设置请求参数
					params.add(new BasicNameValuePair("member_id", memberId));
					params.add(new BasicNameValuePair("credit_card_no", cardNumber));
					//执行请求
					String result = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, requestUrl, params);
					//处理返回结果
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("result");
						// Only the result value "8" is treated as a successful save.
						if (status.equals("8")) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);

		// Registered with App here and removed in onDestroy.
		App.getInstance().addActivity(this);

		initViews();
		loadCredentials();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
}
