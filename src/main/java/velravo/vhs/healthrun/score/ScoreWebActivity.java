/*
 * Hosts a WebView whose page is chosen by the "title", "webUrl" and "type" intent extras. Type 3
 * ignores the given URL and builds two URLs from the encrypted member id, then shows a two-tab bar
 * that swaps between them plus a my-prize button. Type 1 appends sc, memberId and appId query
 * parameters to the given URL, and any other type loads that URL unchanged. JavaScript alert and
 * confirm calls are answered through native dialogs. Load errors show a failure layer whose banner
 * retries, and the back key walks the web history before closing the activity.
 */
package velravo.vhs.healthrun.score;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;

public class ScoreWebActivity extends Activity implements View.OnClickListener {

	/** 返回按钮 */
	private Button backButton;
	private Button myPrizeButton;
	private WebView webView;
	private String webUrl;
	private String zhanPanUrl;
	private String guaguaUrl;
	/**
	 * Used only to log the final URL under the tag "des".
	 */
	private TagLogger urlHelper = new TagLogger("des");
	private ProgressBar progressBar;
	private RelativeLayout failedLayout;
	private LinearLayout failedBanner;
	/**
	 * 3 selects two-tab mode and 1 selects appended query parameters. getIntExtra defaults this to
	 * 0 when the extra is missing.
	 */
	private int pageType = 0;
	/**
	 * Tracks the active tab, so tapping the tab that is already active does not reload its page.
	 */
	private boolean zhanPanSelected;
	private LinearLayout tabContainer;
	private FrameLayout myPrizeContainer;
	private LinearLayout zhanPanTab;
	private LinearLayout guaguaTab;
	private TextView zhanPanLabel;
	private TextView guaguaLabel;
	
	/** 跳转页面 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.layout_page_failed_banner_detail:
			// The retry reloads webUrl. In type-3 mode that is the first tab's URL, whichever tab
			// is active.
			if(NetworkUtil.isNetworkAvailable(this)){
				progressBar.setVisibility(View.VISIBLE);
				failedLayout.setVisibility(View.GONE);
				failedBanner.setVisibility(View.GONE);
				webView.loadUrl(webUrl);
			}else{
				UndoBarController.showUndoBar(this, AppConfig.netErrorHint, 1);
			}
			break;
		case R.id.btnMyPrize:
			Intent intent = new Intent();
			intent.setClass(ScoreWebActivity.this, MyPrizeListActivity.class);
			startActivity(intent);
			break;
		case R.id.zhanPanLL:
			// Reloads only when switching from the other tab, then updates the colours to mark
			// this tab as active.
			if (!zhanPanSelected){
				zhanPanSelected = true;
				zhanPanTab.setBackgroundColor(getResources().getColor(R.color.score_detail_total_bg));
				guaguaTab.setBackgroundColor(getResources().getColor(R.color.white));
				guaguaLabel.setTextColor(getResources().getColor(R.color.score_detail_total_bg));
				zhanPanLabel.setTextColor(getResources().getColor(R.color.white));
				webView.loadUrl(zhanPanUrl);
				progressBar.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.gagaleLL:
			if(zhanPanSelected){
				zhanPanSelected = false;
				guaguaTab.setBackgroundColor(getResources().getColor(R.color.score_detail_total_bg));
				zhanPanTab.setBackgroundColor(getResources().getColor(R.color.white));
				zhanPanLabel.setTextColor(getResources().getColor(R.color.score_detail_total_bg));
				guaguaLabel.setTextColor(getResources().getColor(R.color.white));
				
				webView.loadUrl(guaguaUrl);
				progressBar.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_web);

		App.getInstance().addActivity(this);

		Intent preIntent = getIntent();
		String bannerTitle = "";
		pageType = 0;
		if(preIntent != null)
		{
			bannerTitle = preIntent.getStringExtra("title");
			webUrl = preIntent.getStringExtra("webUrl");
			pageType = preIntent.getIntExtra("type", 0);
		}

		TextView t = (TextView) findViewById(R.id.tv_title_banner_detail);
		t.setText(bannerTitle);
		this.tabContainer = (LinearLayout)findViewById(R.id.zanPanGagaleLL);
		backButton = (Button) this.findViewById(R.id.backBtn);
		this.myPrizeButton = (Button)findViewById(R.id.btnMyPrize);
		this.myPrizeContainer = (FrameLayout)findViewById(R.id.myPrizeBtnFL);
		backButton.setOnClickListener(this);

		failedLayout = (RelativeLayout) findViewById(R.id.layout_page_failed_bg_banner_detail);
		failedBanner = (LinearLayout)findViewById(R.id.layout_page_failed_banner_detail);
		this.zhanPanTab = (LinearLayout)this.findViewById(R.id.zhanPanLL);
		this.guaguaTab = (LinearLayout) this.findViewById(R.id.gagaleLL);
		this.guaguaLabel = (TextView)findViewById(R.id.gagaleTV);
		this.zhanPanLabel = (TextView)findViewById(R.id.zhanPanTV);
		
		guaguaTab.setOnClickListener(this);
		zhanPanTab.setOnClickListener(this);
		myPrizeButton.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.pb_banner_detail);
		progressBar.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.wv_banner_detail);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		// 从记忆里取出会员号
		SharedPreferences preferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		String memberId = preferences.getString("member_id", "");
	
		String appId = "YOUR_APP_ID";
		
		webView.setWebChromeClient(new WebChromeClient() {
			// Returning true makes the page wait for the dialog. Because the dialog can't be
			// cancelled, the only way out is OK, which always calls confirm.
			@Override
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ScoreWebActivity.this);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});

				builder.setCancelable(false);
				builder.create();
				builder.show();

				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ScoreWebActivity.this);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});

				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});

				builder.setCancelable(false);
				builder.create();
				builder.show();

				return true;
			}
		});
		
		try {
			DesCipher encoder = new DesCipher();
			memberId = encoder.encrypt(memberId);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Starts on the first tab, which matches the colours and the webUrl chosen for type 3.
		this.zhanPanSelected = true;
		
		// In type 3, webUrl is replaced by the first tab's URL, so the intent's webUrl is not
		// used.
		if(pageType == 3){
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setSupportZoom(false);
			webUrl = "https://service.example/index.php?m=TwoInterface&a=zhuanpan&member_id="+memberId;
			zhanPanUrl = "https://service.example/index.php?m=TwoInterface&a=zhuanpan&member_id="+memberId;
			guaguaUrl = "https://service.example/index.php?m=TwoInterface&a=guaguale&member_id="+memberId;
			this.tabContainer.setVisibility(View.VISIBLE);
			this.myPrizeContainer.setVisibility(View.VISIBLE);
			
			this.zhanPanTab.setBackgroundColor(getResources().getColor(R.color.score_detail_total_bg));
			this.guaguaTab.setBackgroundColor(getResources().getColor(R.color.white));
			this.guaguaLabel.setTextColor(getResources().getColor(R.color.score_detail_total_bg));
			this.zhanPanLabel.setTextColor(getResources().getColor(R.color.white));
			
		}else if(pageType == 1){
			// A given URL "X" becomes "X?sc=1&memberId=<encrypted id>&appId=<appId>". The appended
			// text always begins with "?".
			webUrl = webUrl+"?sc="+pageType+"&memberId="+memberId+"&appId="+appId;
			this.tabContainer.setVisibility(View.GONE);
			this.myPrizeContainer.setVisibility(View.GONE);
		}
		urlHelper.infoIfEnabled(webUrl);
		

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
				failedLayout.setVisibility(View.VISIBLE);
				failedBanner.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down events are handled. Back goes to the previous web page while
				// history exists and otherwise closes the activity, and other keys fall through.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
						webView.goBack();
						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
						finish();
						return true;
					}
				}
				return false;
			}
		});

		
		failedBanner.setOnClickListener(this);
		// configureWebView is a protected hook that runs just before the first load. It has no
		// body here.
		if(NetworkUtil.isNetworkAvailable(this)){
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setSupportZoom(false);
			configureWebView(webView);
			webView.loadUrl(webUrl);
			progressBar.setVisibility(View.VISIBLE);
		}else{
			failedLayout.setVisibility(View.VISIBLE);
			failedBanner.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			UndoBarController.showUndoBar(this, AppConfig.netErrorHint, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void configureWebView(WebView webView) {
	}


}
