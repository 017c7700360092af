/*
 * Shows how many people have signed in to one meeting and whether enough are present. The meeting
 * id, title and expected total come from the launching intent. loadPeopleList posts meeting_id on
 * a worker thread and keeps the returned JSON array, whose length is the signed-in count. The
 * handler then shows one of three results: a retry layout on failure (3), a "no sign-ins" message
 * (101), or a quorum sentence built from the count and the total (102). Tapping the retry layout
 * reloads when the network is available.
 */
package velravo.vhs.healthrun.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.ProgressHelper;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.msgshow.UndoBarController.UndoListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class PeopleAcountActivity extends Activity implements OnClickListener, UndoListener {
    private static final TagLogger LOG = LoggerProvider.getLogger();
	Button backButton;
	RelativeLayout loadingLayout,retryLayout;
	TextView statusText;
	String joinListUrl;
	/**
	 * The worker thread writes this array and handler case 102 reads it. Its length is the number
	 * of people who have signed in.
	 */
	JSONArray peopleArray;
	private String meetingId,meetingTitle, totalPeople;
	private TextView titleText,infoText;
	private ProgressHelper loadingDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The retry layout doubles as the reload button. Without a network it stays visible and
		// shows the load-failed text again.
		case R.id.layout_campaign:
			if (NetworkUtil.isNetworkAvailable(this)) {
				loadPeopleList();
			} else {
				statusText.setText("加载失败");
				retryLayout.setVisibility(View.VISIBLE);
				UndoBarController.showUndoBar(PeopleAcountActivity.this, AppConfig.netErrorHint, 1);
			}
			break;
		case R.id.btn_back:
			PeopleAcountActivity.this.finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.meeting_people_acount);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		loadingDialog=ProgressHelper.getInstance(this);
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_yc_campaign);
		titleText=(TextView) findViewById(R.id.meetingTitleIV);
		infoText=(TextView) findViewById(R.id.acountInfoTV);
		retryLayout = (RelativeLayout) findViewById(R.id.layout_campaign);
		retryLayout.setVisibility(View.GONE);
		retryLayout.setOnClickListener(this);
		statusText = (TextView) findViewById(R.id.tv_campaign_sjjzsb);
		Intent intent=getIntent();
		if (intent!=null) {
			meetingTitle=intent.getStringExtra("meetingTitle");
			// The expected total arrives as a string and is only parsed to an int in handler case
			// 102.
			totalPeople=intent.getStringExtra("tatalPeople");
			meetingId=intent.getStringExtra("meetingId");
			titleText.setText(meetingTitle);
		}
		joinListUrl="http://api.example/index.php?m=TwoInterface&a=getPeopleJoinList";
		// The first load runs only when the network is available. Otherwise the retry layout is
		// shown straight away.
		if (NetworkUtil.isNetworkAvailable(this)) {
			loadPeopleList();
		} else {
			statusText.setText("加载失败");
			retryLayout.setVisibility(View.VISIBLE);
			UndoBarController.showUndoBar(this, AppConfig.netErrorHint, this, 1);
		}

	}
	@Override
	public void onUndo(Parcelable token) {

	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Shows the loading layout, then posts the meeting id in the background. An empty or short
	 * reply maps to 101, a non-empty array to 102, and a null reply or any exception to 3.
	 */
	public void loadPeopleList() {
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
					requestParams.add(new BasicNameValuePair("meeting_id", meetingId));
					String responseStr = HttpUtil.post(AppConfig.connectTimeout, 
							AppConfig.connectTimeout,joinListUrl, requestParams);
					if (responseStr != null) {
						// A body shorter than five characters, such as "[]", is treated as no
						// sign-ins and is not parsed.
						if (responseStr.length() < 5) {
							Message msg = Message.obtain();
							msg.what = 101;
							handler.sendMessage(msg);
						} else {
							LOG.infoIfEnabled("return from server is " + responseStr);
							peopleArray = new JSONArray(responseStr);
							// A parsed but empty array gets the same "no sign-in information"
							// result as a short body.
							if (peopleArray.length() == 0) {
								Message msg = Message.obtain();
								msg.what = 101;
								handler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.what = 102;
								handler.sendMessage(msg);
							}
						}
					} else {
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
	 * Created on the main thread, so the view changes below run on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				infoText.setVisibility(View.INVISIBLE);
				loadingLayout.setVisibility(View.GONE);
				retryLayout.setVisibility(View.VISIBLE);
				UndoBarController.showUndoBar(PeopleAcountActivity.this, AppConfig.netBadRetryHint, 1);
				break;
			case 101:
				loadingLayout.setVisibility(View.GONE);
				retryLayout.setVisibility(View.GONE);
				infoText.setVisibility(View.VISIBLE);
				infoText.setText("暂无人员签到信息");
				break;
			case 102:
				infoText.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				retryLayout.setVisibility(View.GONE);
				int tetalNumber=Integer.parseInt(totalPeople);
				int joinNumber=peopleArray.length();
				// The rate is the joined count divided by the total. For example, a total of 30
				// with 20 joined gives 0.6667, which is above 0.666 and produces the "can open"
				// text. With 19 joined the rate is 0.633, which produces the "cannot open yet"
				// text.
				double rate=(double)joinNumber/tetalNumber;
				if (rate>0.666) {
					String infoStr="本次会议应到职工代表"+totalPeople+"名，实到"+joinNumber+"名，缺席"+
							(tetalNumber-joinNumber)+"名，实到会代表超过了应到会代表的三分之二，符合规定人数，可以开会。";
					// The sentence is built with full-width punctuation, and toHalfWidth turns
					// that punctuation into ASCII before it is shown.
					infoText.setText(toHalfWidth(infoStr));
				}else {
					String infoStr="本次会议应到职工代表"+totalPeople+"名，实到"+joinNumber+"名，缺席"+
							(tetalNumber-joinNumber)+"名，实到会代表没有超过规定的三分之二，暂不可以开会。";
					infoText.setText(toHalfWidth(infoStr));
				}
				break;
			default:
				break;
			}
		}
	};
	// Converts full-width characters and the ideographic space to their half-width forms
	public static String toHalfWidth(String paramString) {
		char[] arrayOfChar = paramString.toCharArray();
		for (int i = 0; i < arrayOfChar.length; i++) {
			if (arrayOfChar[i] == '　') {
				arrayOfChar[i] = ' ';
			} else if ((arrayOfChar[i] <= 65280) || (arrayOfChar[i] >= 65375)) {
				continue;
			} else {
				arrayOfChar[i] = (char) (arrayOfChar[i] - 65248);
			}
		}
		return new String(arrayOfChar);
	}
}
