/*
 * Shows the meeting home screen and runs the QR sign-in request. Each of the three image entries
 * opens MeetingListActivity with a different meetingType. The count entry is visible only when the
 * stored meeting_status is "3". When a scan result arrives, sendSignRequest posts member_id and
 * qr_code on a worker thread, parses the JSON reply into instance fields and posts a message code
 * to the handler. On the main thread, the handler then shows an undo bar (3 or 101) or opens
 * SignResultActivity with the parsed fields (102).
 */
package velravo.vhs.healthrun.meeting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.ProgressHelper;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.msgshow.UndoBarController.UndoListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MetingMainActivity extends Activity implements OnClickListener,UndoListener  {
    private static final TagLogger LOG = LoggerProvider.getLogger();
	private Button backButton;
	private ImageView signImage,docsImage,countImage;
    private SharedPreferences userPrefs;
    private ProgressHelper loadingDialog;
    /**
     * The worker thread in sendSignRequest writes these fields from the server reply. The handler
     * reads them only after the worker has posted its message, so case 102 sees the values of the
     * latest reply.
     */
    private String memberId,meetingUrl,qrCode,orderNumber,seatInfo,totalPeople,seatImageUrl,meetingId,meetingTitle;
    private String resultCode,resultInfo;
    private String beginDate,endDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_main);
		App.getInstance().addActivity(this);
		backButton=(Button) findViewById(R.id.btn_back_banner_detail);
		backButton.setOnClickListener(this);
		userPrefs=getSharedPreferences("user_info", 0);
		loadingDialog=ProgressHelper.getInstance(this);
		signImage=(ImageView) findViewById(R.id.signIV);
		docsImage=(ImageView) findViewById(R.id.docsIV);
		countImage=(ImageView) findViewById(R.id.countIV);
		signImage.setOnClickListener(this);
		docsImage.setOnClickListener(this);
		countImage.setOnClickListener(this);
		// Falls back to an empty string when no member id is stored, and that empty value is still
		// sent as member_id.
		memberId=userPrefs.getString("member_id", "");
		// The default "0" keeps the count entry hidden unless a status of exactly "3" has been
		// stored.
		String meetingStatus=userPrefs.getString("meeting_status", "0");
		meetingUrl="http://api.example/index.php?m=TwoInterface&a=meetingSingle";
		if (meetingStatus!=null&&meetingStatus.equals("3")) {
			countImage.setVisibility(View.VISIBLE);
		}else {
			countImage.setVisibility(View.INVISIBLE);
		}
		// Setting a new listener replaces the activity listener set on this button above; either
		// way a tap finishes the screen.
		findViewById(R.id.btn_back_banner_detail).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
	 * Tapping an undo bar shown by the handler does nothing on this screen.
	 */
	@Override
	public void onUndo(Parcelable token) {
		
	}

	@Override
	public void onClick(View v) {
		// The three image entries differ only in the meetingType extra they pass: 1 for sign, 2
		// for docs, 3 for count.
		switch (v.getId()) {
		case R.id.btn_back_banner_detail:
			finish();
			break;
		case R.id.signIV:
			Intent intent=new Intent();
			intent.putExtra("meetingType", 1);
			intent.setClass(MetingMainActivity.this, MeetingListActivity.class);
			startActivity(intent);
			break;
			
		case R.id.docsIV:
			Intent docsIntent=new Intent();
			docsIntent.putExtra("meetingType", 2);
			docsIntent.setClass(MetingMainActivity.this, MeetingListActivity.class);
			startActivity(docsIntent);
			break;
		case R.id.countIV:
			Intent countIntent=new Intent();
			countIntent.putExtra("meetingType", 3);
			countIntent.setClass(MetingMainActivity.this, MeetingListActivity.class);
			startActivity(countIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled. Result code 1 carries the scanned text in the "result"
		// extra, and -1 only shows a toast.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 1:
				qrCode=data.getExtras().getString(
						"result").toString();
				// The dialog is shown before the worker starts, and every handler case that
				// follows dismisses it.
				loadingDialog.show(this, "签到", "正在签到中....");
				sendSignRequest();
				break;
			case -1:

				Toast.makeText(this, "扫描失败", Toast.LENGTH_LONG).show();

				break;

			default:
				break;
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Runs the network call off the main thread and reports back only through handler messages 3,
	 * 101 or 102.
	 */
	private void sendSignRequest(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					List<NameValuePair> requestParams=new ArrayList<NameValuePair>();
	                requestParams.add(new BasicNameValuePair("member_id",memberId));
	                requestParams.add(new BasicNameValuePair("qr_code",qrCode));
					String responseStr=HttpUtil.post(
							AppConfig.connectTimeout, AppConfig.connectTimeout,meetingUrl, requestParams);
					// A null reply is treated like an exception: both send message 3, which shows
					// the retry hint.
					if (responseStr!=null) {
						LOG.infoIfEnabled("return from server is "+responseStr);
						JSONObject responseObj= new JSONObject(responseStr);
				        resultCode=responseObj.getString("code");
						// Code "-1" means the server refused the sign-in. Its info text is kept so
						// that case 101 can show it in the undo bar.
						if (resultCode.equals("-1")) {
							resultInfo=responseObj.getString("info");
							Message msg = Message.obtain();
							msg.what =101;
							handler.sendMessage(msg);
						}else {
	                    	orderNumber=responseObj.getString("order_number");
	                    	seatInfo=responseObj.getString("seat_info");
	                    	JSONObject meetingObj=responseObj.getJSONObject("meetingInfo");
	                    	// Each meetingInfo key is optional. A missing key leaves the matching
	                    	// field null.
	                    	totalPeople=null;seatImageUrl=null;meetingId=null;meetingTitle=null;beginDate=null;endDate=null;
	                    	if (meetingObj.has("MEETING_PEOPLE")) {
	                    		totalPeople=meetingObj.getString("MEETING_PEOPLE");
	                    	}
	                    	if (meetingObj.has("MEETING_SEAT_IMAGE")) {
	                    		seatImageUrl=meetingObj.getString("MEETING_SEAT_IMAGE");
	                    	}
	                    	if (meetingObj.has("ID")) {
	                    		meetingId=meetingObj.getString("ID");
	                    	}
	                    	if (meetingObj.has("MEETING_TITLE")) {
	                    	meetingTitle=meetingObj.getString("MEETING_TITLE");
	                    	}
	                    	if (meetingObj.has("BEGIN_DATE")) {
	                    		beginDate=meetingObj.getString("BEGIN_DATE");
	                    	}
	                    	if (meetingObj.has("END_DATE")) {
	                    		endDate=meetingObj.getString("END_DATE");
	                    	}
	                    	if (resultCode.equals("1")||resultCode.equals("2")) {
	                    		// 第一次签到，重复签到
	                    		Message msg = Message.obtain();
	    						msg.what = 102;
	    						handler.sendMessage(msg);
	                    	}			
						}
					}else {
	                    Message msg = Message.obtain();
						msg.what = 3;
						handler.sendMessage(msg);
	                }
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * This handler is created during construction on the main thread, so handleMessage runs there
	 * and can touch views and start activities.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				loadingDialog.dismiss();
				UndoBarController.showUndoBar(MetingMainActivity.this, AppConfig.netBadRetryHint, MetingMainActivity.this,1);
				break;
			case 101:
				loadingDialog.dismiss();
				UndoBarController.showUndoBar(MetingMainActivity.this, resultInfo, MetingMainActivity.this,2);
				break;
			case 102:
				loadingDialog.dismiss();
				Intent signIntent=new Intent();
				signIntent.setClass(MetingMainActivity.this, SignResultActivity.class);
				Bundle signBundle=new Bundle();
				signBundle.putString("orderNumber", orderNumber);
				signBundle.putString("seatInfo", seatInfo);
				signBundle.putString("toatalPeople", totalPeople);
				signBundle.putString("seatImageUrl", seatImageUrl);
				signBundle.putString("meetingId",meetingId);
				signBundle.putString("meetingTitle", meetingTitle);
				signBundle.putString("endDate", endDate);
				signBundle.putString("beginDate", beginDate);
				// SignResultActivity uses this code to pick its result image: "1" gives one
				// drawable, and any other value gives the other.
				signBundle.putString("code", resultCode);
				signIntent.putExtras(signBundle);
				MetingMainActivity.this.startActivity(signIntent);
				break;
			default:
				break;
			}
		}
	};
}
