/*
 * Shows one paper's detail page in a WebView, built from the paper_id extra of the starting
 * intent. A progress bar covers loading, and a failure overlay appears on a load error or when
 * there is no network; tapping the overlay retries the same address. Links open inside the same
 * WebView, and the back key walks its history before leaving. The activity registers itself with
 * the App instance on create and removes itself on destroy.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.NetworkUtil;

public class BannerDetailActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private ProgressBar progressBar;
	private RelativeLayout failedBgLayout;
	private LinearLayout failedLayout;
	private String detailUrl;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_detail);
		App.getInstance().addActivity(BannerDetailActivity.this);
		backButton = (Button) findViewById(R.id.btn_back_banner_detail);
		backButton.setOnClickListener(this);
		failedBgLayout = (RelativeLayout) findViewById(R.id.layout_page_failed_bg_banner_detail);
		failedLayout = (LinearLayout) findViewById(R.id.layout_page_failed_banner_detail);
		progressBar = (ProgressBar) findViewById(R.id.pb_banner_detail);
		progressBar.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.wv_banner_detail);
		WebSettings settings = webView.getSettings();
		// JavaScript is on for the loaded page. Wide viewport with overview mode fits the page
		// width to the screen, and zoom is turned off.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Kept in a field so the failure overlay can retry the same address.
		detailUrl = "http://service.example/index.php?m=Interface&a=getPaperDetail&paper_id="
				+ getIntent().getStringExtra("paper_id")+"&title=yes";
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
				failedBgLayout.setVisibility(View.VISIBLE);
				failedLayout.setVisibility(View.VISIBLE);
			}

			// Returning true after loading the URL here keeps every followed link inside this
			// WebView instead of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// 点击返回调转上页
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes back on key down only while there is history. Otherwise it returns
				// false, so the activity's normal back handling closes it.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)
						&& webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});

		failedLayout.setOnClickListener(this);
		if (NetworkUtil.isNetworkAvailable(BannerDetailActivity.this)) {
			webView.loadUrl(detailUrl);
			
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
		App.getInstance().removeActivity(BannerDetailActivity.this);
		// The WebView is destroyed and the field nulled, then the window's decor view is emptied,
		// which detaches the whole view tree.
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		if (view != null) {
			view.removeAllViews();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_banner_detail:
			finish();
			break;
		case R.id.layout_page_failed_banner_detail:
			// Retry hides the failure overlay and reloads the same address only when a network is
			// available; otherwise it just shows the hint again.
			if (NetworkUtil.isNetworkAvailable(BannerDetailActivity.this)) {
				progressBar.setVisibility(View.VISIBLE);
				failedBgLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);
				webView.loadUrl(detailUrl);
			} else {
				UndoBarController.showUndoBar(this, AppConfig.netErrorHint, 1);
			}
			break;
		}
	}
}
