/*
 * Shows a goods-list web page for the signed-in member inside a WebView, with a progress bar while
 * it loads and a tap-to-retry failure panel. onCreate builds the page address from the stored
 * member id, configures the WebView and loads the page only when the network is available. The
 * WebViewClient hides the progress bar when a page finishes and reveals the failure panel on an
 * error. Tapping that panel reloads the same url field, and the back key steps through WebView
 * history before returning to ScoreMainActivity.
 */
package velravo.vhs.healthrun.score;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.msgshow.UndoBarController;

public class HealthStoreActivity extends Activity implements View.OnClickListener{

	private Button backButton;	
	private WebView webView;
	private ProgressBar progressBar;
	private RelativeLayout failedBgLayout;
	private LinearLayout failedLayout;
	private String url;
	/**
	 * Logger used once, to log the page address built in onCreate.
	 */
	private TagLogger cipher  = new TagLogger("des");;

	@Override
	public void onClick(View v) {
		// The failure panel and the back button both route here. A retry hides the failure views
		// and reloads only when the network check passes; otherwise an undo-bar hint is shown and
		// the panel stays visible.
		switch (v.getId()) {
		case R.id.layout_page_failed_banner_detail:
			if (NetworkUtil.isNetworkAvailable(HealthStoreActivity.this)) {
				progressBar.setVisibility(View.VISIBLE);
				failedBgLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);
				webView.loadUrl(url);
			} else {
				UndoBarController.showUndoBar(HealthStoreActivity.this, AppConfig.netErrorHint, 1);
			}
			break;

		case R.id.btn_back_banner_detail:
			finish();
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_evaluation);
		App.getInstance().addActivity(this);
		TextView title = (TextView)findViewById(R.id.tv_title_banner_detail);
		title.setText(R.string.health_store);
		backButton = (Button)findViewById(R.id.btn_back_banner_detail);
		backButton.setOnClickListener(this);
		failedBgLayout = (RelativeLayout) findViewById(R.id.layout_page_failed_bg_banner_detail);
		failedLayout = (LinearLayout) findViewById(R.id.layout_page_failed_banner_detail);
		progressBar = (ProgressBar)findViewById(R.id.pb_banner_detail);
		progressBar.setVisibility(View.VISIBLE);
		webView = (WebView)findViewById(R.id.wv_banner_detail);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is on and zoom is off, while the wide viewport with overview mode makes the
		// page fit the screen width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false); 
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// Falls back to an empty id when the preference is absent; the id is appended to the query
		// string as it is stored.
		String userName = sp.getString("member_id", "");
		 url = "http://portal.example/index.php?m=Interface&a=goodsList&member_id=" + userName;
		cipher.infoIfEnabled(url);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
				failedBgLayout.setVisibility(View.VISIBLE);
				failedLayout.setVisibility(View.VISIBLE);
			}
			 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every clicked link into this same WebView and returning true keeps
				// navigation inside the activity.
				view.loadUrl(url);  //如果不需要其他对点击链接事件的处理返回true，否则返回false  
				return true;
			}
		});
				
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {           
					// Only ACTION_DOWN is handled, so one back press moves one step; the matching
					// ACTION_UP falls through to return false.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
            	if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            		webView.goBack(); // goBack()表示返回WebView的上一页面
            			return true;
            		} else if(keyCode == KeyEvent.KEYCODE_BACK){
            			// With no history left, back opens ScoreMainActivity through App's
            			// clear-top helper instead of only finishing this screen.
            			App.getInstance().startActivityClearTop(HealthStoreActivity.this, ScoreMainActivity.class);
            			return true;
            		}	
				}
            return false;	            
			}
		});
		
		failedLayout.setOnClickListener(this);
		
		// The first load follows the same network check as the retry path in onClick.
		if (NetworkUtil.isNetworkAvailable(this)) {
			webView.loadUrl(url);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			failedBgLayout.setVisibility(View.VISIBLE);
			failedLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			UndoBarController.showUndoBar(this, AppConfig.netErrorHint, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate so App's activity list drops this screen.
		App.getInstance().removeActivity(this);
	}
	
	/**
	 * Reports pause and resume to the analytics StatService.
	 */
	public void onPause() {
		super.onPause();
		com.baidu.mobstat.StatService.onPause(this);
	}
	public void onResume() {
		super.onResume();
		com.baidu.mobstat.StatService.onResume(this);
	}
}
