/*
 * Shows an event's detail page in a WebView, titled with the event title passed in the intent. The
 * URL is built from the stored member id and either the passed event URL or a server page keyed by
 * the event id. It loads only when the network is available. A progress bar covers loading; a load
 * error or a missing network shows a failure layout, and tapping it reloads the same URL once a
 * network is back. Links open in the same WebView, and the back key steps back through its history
 * before leaving the screen.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.msgshow.UndoBarController;

/**首页活动列表点击某活动后的详情界面
 */
public class HealthActivityDetailActivity extends Activity implements View.OnClickListener{
	
	/**返回按钮和文本*/
	private Button backButton;
	private TextView titleText;
	private RelativeLayout failedBgLayout;
	private LinearLayout failedLayout;
	private ProgressBar progressBar;
	
	/**web视图及活动详情展示的网址*/
	private WebView webView;
	/**
	 * Set once in onCreate and reused by the retry click.
	 */
	private String detailUrl;
	
	private SharedPreferences userPrefs;
	private String memberId;
	
	/**按钮的点击事件方法*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_health_activity_detail:
			finish();
			break;
		case R.id.layout_page_failed_health_activity_detail:
			// Retry happens only when NetworkUtil reports a network: it hides the failure layouts
			// and reloads. Otherwise the network hint bar is shown and the failure layout stays.
			if(NetworkUtil.isNetworkAvailable(this)){
				progressBar.setVisibility(View.VISIBLE);
				failedBgLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);
				webView.loadUrl(detailUrl);
			}else{
				UndoBarController.showUndoBar(HealthActivityDetailActivity.this, AppConfig.netErrorHint, 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_activity_detail);
		
		App.getInstance().addActivity(this);/**添加当前activity 到activity结束管理器*/
		
		/**返回按钮、标题文本相关控件初始化*/
		backButton = (Button) this.findViewById(R.id.btn_back_health_activity_detail);
		backButton.setOnClickListener(this);
		titleText = (TextView) this.findViewById(R.id.tv_title_health_activity_detail);
		
		/**加载失败时的提示背景和布局，和进度条初始化*/
		failedBgLayout = (RelativeLayout) this.findViewById(R.id.layout_page_failed_bg_health_activity_detail);
		failedLayout = (LinearLayout) this.findViewById(R.id.layout_page_failed_health_activity_detail);
		progressBar = (ProgressBar) this.findViewById(R.id.pb_health_activity_detail);
		progressBar.setVisibility(View.VISIBLE);
		
		/**
		 * Web视图的初始化显示设置
		 */
		webView = (WebView) findViewById(R.id.wv_health_activity_detail);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);// 支持js
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(false);
		ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		ws.setUseWideViewPort(true);// 将图片调整到适合webview的大小
		ws.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		
		/**用户信息和传递的Activity跳转过来后的内容相关初始化*/
		userPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// An empty string when no member id is stored; it is still appended to the URL.
		memberId = userPrefs.getString("member_id", "");
		
		Intent intent = this.getIntent();
		String eventId = intent.getStringExtra("event_id");
		String eventTitle = intent.getStringExtra("event_title");
		String eventUrl = intent.getStringExtra("event_url");
		
		titleText.setText(eventTitle);
		
		/**
		 * 组装detailUrl的值，如果eventUrl的值有效则使用eventUrl，否则
		 * 使用Web服务端根据eventId生成的活动网页
		 */
		detailUrl = "http://service.example/index.php?m=Interface&a=getEventDetail&member_id=" + memberId + "&event_id=" + eventId;
		// The passed URL is used only if it is non-null, longer than 10 characters and starts with
		// http. The member id is appended with & when that URL already contains ? and with ?
		// otherwise, so one with a query gets &member_id=... and one without gets ?member_id=....
		if(null != eventUrl && (eventUrl.length()>10) && eventUrl.startsWith("http")){
			detailUrl = eventUrl + (eventUrl.contains("?") ? "&" : "?") + "member_id=" + memberId;
		}
		
		
		/**
		 * 设置webview
		 */
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the progress bar when loading ends and leaves the failure layouts as they
				// are.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
				// Shows the failure layouts; tapping them retries detailUrl through onClick.
				failedBgLayout.setVisibility(View.VISIBLE);
				failedLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在本界面查看，不使用第三方浏览器（会跳出程序）
				view.loadUrl(url);
				// Loading the URL here and returning true keeps navigation inside this WebView.
				return true;
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down events are handled. Back with history goes back and consumes the
				// event; otherwise returning false lets the activity handle back and close.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
		
		/**失败界面点击事件添加*/
		failedLayout.setOnClickListener(this);
		
		/**加载界面*/
		if(NetworkUtil.isNetworkAvailable(this)){
			webView.loadUrl(detailUrl);
			progressBar.setVisibility(View.VISIBLE);
		}else{
			failedBgLayout.setVisibility(View.VISIBLE);
			failedLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			UndoBarController.showUndoBar(HealthActivityDetailActivity.this, AppConfig.netErrorHint, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

}
