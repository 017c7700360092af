/*
 * Lists the documents of one meeting and opens a chosen one in a web page. onCreate reads the
 * meeting id and title from the intent, then either shows a failure hint when offline or calls
 * loadDocsList. That load posts meeting_id from a worker thread, parses the JSON array into
 * docsList, and reports back to the UI thread through handler with code 101 (no content), 102
 * (loaded) or 3 (error). docsList and the adapter hold separate lists; case 102 copies docsList
 * into the adapter, and onItemClick reads rows back from docsList by position.
 */
package velravo.vhs.healthrun.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.MeetingDocsAdapter;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.OptionItem;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.web.WebMainTwoActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DocsListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, UndoBarController.UndoListener {
	private static final TagLogger logger = LoggerProvider.getLogger();

	/**
	 * Loading overlay: shown when a load starts and hidden by each handler case.
	 */
	RelativeLayout ycCampaignLayout;
	/**
	 * Status panel that also acts as the retry button through onClick.
	 */
	RelativeLayout campaignLayout;
	TextView statusTextView;
	Button backButton;
	private ListView listView;
	private MeetingDocsAdapter adapter;
	/**
	 * Filled by the worker thread in loadDocsList, copied into the adapter by handler case 102,
	 * and indexed by list position in onItemClick.
	 */
	private List<OptionItem> docsList;
	private SharedPreferences prefs;
	private TextView meetingTitleView;
	String memberId;
	String requestUrl;
	String meetingId;

	/**
	 * Created on the main thread with no looper argument, so handleMessage runs on the UI thread
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				ycCampaignLayout.setVisibility(View.GONE);
				campaignLayout.setVisibility(View.GONE);
				// Ends visible, showing the "no content" status instead of the list.
				campaignLayout.setVisibility(View.VISIBLE);
				statusTextView.setText("暂无内容");
				listView.setVisibility(View.INVISIBLE);
				adapter.clearItems();
				break;
			// Success: the adapter is cleared before docsList is added so rows are not doubled.
			case 102:
				ycCampaignLayout.setVisibility(View.GONE);
				campaignLayout.setVisibility(View.GONE);
				adapter.clearItems();
				listView.setVisibility(View.VISIBLE);
				adapter.addItems(docsList);
				adapter.notifyDataSetChanged();
				break;
			// Error: both lists are emptied so no stale row stays clickable, then a retry hint is
			// shown.
			case 3:
				adapter.clearItems();
				docsList.clear();
				adapter.notifyDataSetChanged();
				ycCampaignLayout.setVisibility(View.GONE);
				campaignLayout.setVisibility(View.VISIBLE);
				UndoBarController.showUndoBar(
						DocsListActivity.this,
						AppConfig.netBadRetryHint,
						1);
				break;
			default:
				break;
			}
		}
	};

	public void loadDocsList(){
		// Shown before the thread starts; only a handler message hides it again.
		ycCampaignLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
					BasicNameValuePair bnp_meeting_id = new BasicNameValuePair("meeting_id", meetingId);
					parameterList.add(bnp_meeting_id);
					// The connect timeout value is passed for both timeout arguments.
					String resultStr = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, requestUrl, parameterList);
					// A null response sends no message, so the loading overlay stays up.
					if (null != resultStr) {
						logger.infoIfEnabled("return from server is "
								+ resultStr);
						// Any reply under 10 characters, such as "[]", counts as empty and goes to
						// case 101.
						if (resultStr.length()< 10) {
							Message msg = Message.obtain();
							msg.what = 101;
							handler.sendMessage(msg);
						} else {
							// Keys map onto OptionItem as DOCS_IMAGE to label, DOCS_DESCRIPTION to
							// name, DOCS_TITLE to code, PAPER_ID to description and DOCS_CONTENT
							// to value; a missing key leaves that field unset.
							JSONArray jsArray = new JSONArray(resultStr);
							for (int i = 0; i < jsArray.length(); ++i) {
								OptionItem docsItem = new OptionItem();
								JSONObject josnObject = jsArray.getJSONObject(i);
								if (josnObject.has("DOCS_IMAGE")) {
									docsItem.setLabel(josnObject.getString("DOCS_IMAGE"));
								}
								if (josnObject.has("DOCS_DESCRIPTION")) {
									docsItem.setName(josnObject.getString("DOCS_DESCRIPTION"));
								}
								if (josnObject.has("DOCS_TITLE")) {
									docsItem.setCode(josnObject.getString("DOCS_TITLE"));
								}
								// used for pass the docs id
								if (josnObject.has("PAPER_ID")) {
									docsItem.setDescription(josnObject.getString("PAPER_ID"));
								}
								if (josnObject.has("DOCS_CONTENT")) {
									docsItem.setValue(josnObject.getString("DOCS_CONTENT"));
								}
								// Items are appended, so callers clear docsList before each load.
								docsList.add(docsItem);
							}
							Message msg = Message.obtain();
							msg.what = 102;
							handler.sendMessage(msg);
						}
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_campaign:
			// Offline: "load failed" is shown only when nothing is listed yet; rows already shown
			// are kept.
			if (NetworkUtil.isNetworkAvailable(this) == false) {
				if (0 == adapter.getCount()) {
					statusTextView.setText("加载失败");
					campaignLayout.setVisibility(View.VISIBLE);
				}
				UndoBarController.showUndoBar(DocsListActivity.this, AppConfig.netErrorHint, 1);
			} else {
				// Both lists are emptied before reloading so rows are not added twice.
				docsList.clear();
				adapter.clearItems();
				loadDocsList();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.meeting_docs_list_main);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Falls back to an empty member id when none is stored.
		memberId = prefs.getString("member_id", "");
		ycCampaignLayout = (RelativeLayout)findViewById(R.id.layout_yc_campaign);
		campaignLayout = (RelativeLayout)findViewById(R.id.layout_campaign);
		campaignLayout.setVisibility(View.GONE);
		campaignLayout.setOnClickListener(DocsListActivity.this);
		statusTextView = (TextView)findViewById(R.id.tv_campaign_sjjzsb);
		meetingTitleView = (TextView)findViewById(R.id.docsMeetingTitleTV);
		this.adapter = new MeetingDocsAdapter(this);
		this.docsList = new ArrayList<OptionItem>();
		listView = (ListView) findViewById(R.id.xListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		Intent intent = getIntent();
		if (null != intent) {
			meetingId = intent.getStringExtra("meetingId");
			String title = intent.getStringExtra("meetingTitle");
			meetingTitleView.setText(title);
		}
		requestUrl = "http://meeting-server.example/index.php?m=TwoInterface&a=getMeetingDocsList";
		if (NetworkUtil.isNetworkAvailable(this) == false) {
			if (0 == adapter.getCount()) {
				statusTextView.setText("加载失败");
				campaignLayout.setVisibility(View.VISIBLE);
			}
			// This overload also passes the activity as the undo listener, whose onUndo does
			// nothing.
			UndoBarController.showUndoBar(
					DocsListActivity.this,
					AppConfig.netErrorHint, this, 1);
		} else {
			docsList.clear();
			adapter.clearItems();
			loadDocsList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onUndo(Parcelable token) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position matches docsList because case 102 filled the adapter from it in the same order.
		OptionItem selected = docsList.get(position);
		String actionStr = "http://meeting-server.example/index.php?m=Interface&a=getPaperDetail&"
				+ "paper_id=" + selected.getDescription() + "&member_id=" + memberId;
		String contentStr = selected.getValue();
		if (null != contentStr && contentStr.length()> 10 && contentStr.contains("http")) {
			actionStr = contentStr + (contentStr.contains("?") ? "&" : "?") + "mid=" + memberId;
		} 
		Intent intent = new Intent();
		// The item's code, filled from DOCS_TITLE, becomes the page title.
		intent.putExtra("pageTitle", selected.getCode());
		intent.putExtra("urlStr", actionStr);
		intent.putExtra("returnType", 13);

		intent.setClass(DocsListActivity.this, WebMainTwoActivity.class);
		startActivity(intent);
	}
}
