/*
 * Lists the directory records matching the identity passed in the starting intent, plus a trailing
 * entry that the adapter sees through itemType "1", and lets the user choose one or the "not me"
 * header. Loading works as in the first verify screen: intent extras are read, the lookup runs in
 * an AsyncTask, and the reply is parsed on the UI thread into adapter rows. Unlike that screen,
 * next makes no network call. It saves the selected id to the user_info preferences and opens
 * Identification2Activity, PersonalInfoVerify3Activity or PersonalInfoFirst1Activity, depending on
 * the adapter's selectable and verified state.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.PersonalInfoVerify2Adapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoVerify2Activity extends Activity implements View.OnClickListener {

	private PersonalInfoVerify2Adapter userAdapter;
	private ListView listView;
	/**
	 * Header icon that triggers allNo; the adapter also receives it through setToggleIcon.
	 */
	private ImageView allNoImage;

	/**
	 * Copied from the launching intent in initViews; identifyType is sent only when objectType is
	 * "1".
	 */
	private String objectType;
	private String identifyType;
	private String identifyNum;
	
	protected ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo_verify2);
		App.getInstance().addActivity(this);
		
		initViews();
		// Must follow initViews, since the request reads the extras it stores and the reply fills
		// the adapter it creates.
		loadUsers();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
	
	private void initViews() {
		objectType = this.getIntent().getStringExtra("objectType");
		identifyType = this.getIntent().getStringExtra("identifyType");
		identifyNum = this.getIntent().getStringExtra("identifyNum");
		
		//加载列表数据
		listView = (ListView) findViewById(R.id.listView);
		
		View headerView = LayoutInflater.from(this).inflate(R.layout.personalinfoverifynotme_list_item, null);
		listView.addHeaderView(headerView);
		
		allNoImage = (ImageView) headerView.findViewById(R.id.btnImgnotme);
		allNoImage.setOnClickListener(this);
		
		userAdapter = new PersonalInfoVerify2Adapter(this);
		userAdapter.setToggleIcon(allNoImage);
		listView.setAdapter(userAdapter);
	}
	
	private void loadUsers(){
		showProgress();
		new AsyncTask<Void, Void, JSONObject>(){
			protected JSONObject doInBackground(Void... params) {
				return requestUsers(params);
			}
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				onUsersLoaded(result);
			}
		}.execute();
	}
	
	/**
	 * Returns null when no body arrives or the body is not valid JSON; onUsersLoaded then only
	 * closes the dialog.
	 */
	protected JSONObject requestUsers(Void... params) {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("objectType", objectType));
		postParams.add(new BasicNameValuePair("account", identifyNum));
		if("1".equals(objectType)){
			postParams.add(new BasicNameValuePair("userIdType", identifyType));
		}
		
		String url = "https://api.service.example/japi/identity/partner/findPartnerUser";
		String responseStr = HttpUtil.post(AppConfig.connectTimeout,AppConfig.connectTimeout, url, postParams);
		JSONObject jsonObject = null;
		if(responseStr!=null){
			try {
				jsonObject = new JSONObject(responseStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return jsonObject;
	}
	
	protected void onUsersLoaded(JSONObject result){
		dismissProgress();
		
		if(result != null){
			parseUserList(result);
		}
	}
	
	/**
	 * Returns quietly for any status other than "OK" or "FAIL" with errorCode "2", and for any
	 * exception, because the catch is empty.
	 */
	private void parseUserList(JSONObject jsonObject){
		try {
			if(jsonObject.has("status") && "OK".equals(jsonObject.getString("status"))){
				if(jsonObject.has("result") && jsonObject.getJSONArray("result") != null){
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					List<Map<String,String>> listItems = new ArrayList<Map<String,String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						
						Map<String,String> itemUser = new HashMap<String, String>();
						
						if(object.has("userId")){
							itemUser.put("userId", object.getString("userId"));
						}else{
							itemUser.put("userId", "");
						}
						
						if(object.has("name")){
							itemUser.put("name", object.getString("name"));
						}else{
							itemUser.put("name", "");
						}
						
						if(object.has("cardNo")){
							itemUser.put("cardNo", object.getString("cardNo"));
						}else{
							itemUser.put("cardNo", "");
						}
						
						if(object.has("email")){
							itemUser.put("email", object.getString("email"));
						}else{
							itemUser.put("email", "");
						}
						
						if(object.has("orgId")){
							itemUser.put("orgId", object.getString("orgId"));
						}else{
							itemUser.put("orgId", "");
						}
						
						// Server rows are tagged itemType "0" so the adapter can tell them apart
						// from the appended entry below.
						itemUser.put("itemType", "0");
						
						listItems.add(itemUser);
					}
					
					// Added once after every server row, even when the result array is empty. This
					// entry carries only itemType "1", so the adapter must not expect the other
					// keys in it.
					Map<String,String> myItemUser = new HashMap<String, String>();
					myItemUser.put("itemType", "1");
					
					listItems.add(myItemUser);
					
					userAdapter.addItems(listItems);
					userAdapter.notifyDataSetChanged();
				}
			}else if(jsonObject.has("status") && "FAIL".equals(jsonObject.getString("status"))){
				if(jsonObject.has("errorCode") && "2".equals(jsonObject.getString("errorCode"))){
					Toast.makeText(this,"证件不在EUIF",Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		} catch (Exception e) {}
	}
	
	public void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(3);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
	}
	
	/**
	 * Turns off adapter selection, which sends next down the Identification2Activity route. It
	 * shows the header icon as checked and resets the last selected row's text color and icon when
	 * the adapter exposes them.
	 */
	public void allNo(View v) {
		userAdapter.setSelectable(false);
		allNoImage.setImageResource(R.drawable.btn_ck_yes);
		if(userAdapter.getSelectedText()!=null && userAdapter.getSelectedIcon()!=null){
			userAdapter.getSelectedText().setTextColor(getResources().getColor(R.color.pinfoverity_title_color));
			userAdapter.getSelectedIcon().setImageResource(R.drawable.btn_ck_no);
		}
	}
	
	/**
	 * Safe to call twice, since the field is set to null after the first dismiss.
	 */
	public void dismissProgress() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public void back(View view) {
		finish();
	}
	
	/**
	 * The selected id is written before any branch, so whatever getSelectedUserId returns,
	 * possibly null, is stored even on the "not me" route.
	 */
	public void next(View view) {
		SharedPreferences userinfo = this.getSharedPreferences("user_info", MODE_PRIVATE);
		SharedPreferences.Editor editor = userinfo.edit();
		editor.putString("euifUserId", userAdapter.getSelectedUserId());
		editor.apply();
		
		if(!userAdapter.isSelectable()){
			//您不是想要验证的对象
			Intent intent = new Intent();
			intent.setClass(this, Identification2Activity.class);
			startActivity(intent);
		}else{
			// With a record selected, the adapter's verified flag chooses between
			// PersonalInfoVerify3Activity and PersonalInfoFirst1Activity.
			if(userAdapter.isVerified()){
				Intent intent = new Intent();
				intent.setClass(this, PersonalInfoVerify3Activity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(this, PersonalInfoFirst1Activity.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnImgnotme:
			this.allNo(null);
			break;
		default:
				break;
		}
	}
}
