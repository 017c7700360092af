/*
 * Screen that loads the "url" extra in a WebView. Subclasses can override title() and pageUrl().
 * The back key first steps back through the page history, and the WebView is destroyed along with
 * the screen.
 */
package velravo.vhs.healthrun.club.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import velravo.vhs.healthrun.R;

/**
 * 俱乐部子页面：显示传入的 url
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebChildActivity extends Activity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_child_activity);

		findViewById(R.id.backBtn).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		// When title() returns null, the layout's own text stays until a page title arrives.
		if (title() != null) {
			titleView.setText(title());
		}
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.webViewProgressPar);

		webView = (WebView) findViewById(R.id.wv_child);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.setWebChromeClient(new ProgressChromeClient(this, progressBar, titleView, title()));
		// The title view is passed only when there is no fixed title.
		webView.setWebViewClient(new PageWebViewClient(null, null, progressBar, title() == null ? titleView : null));
		String url = pageUrl();
		// Without a url extra, no page is loaded.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/** 固定标题，null 时用页面标题 */
	protected String title() {
		return null;
	}

	protected String pageUrl() {
		return getIntent().getStringExtra("url");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The screen closes only once the WebView has no earlier page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The field is cleared after destroy, so the null check stops a second destroy.
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
