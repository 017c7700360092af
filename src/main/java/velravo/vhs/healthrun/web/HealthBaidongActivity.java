package velravo.vhs.healthrun.web;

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
import velravo.vhs.healthrun.club.web.PageWebViewClient;
import velravo.vhs.healthrun.club.web.ProgressChromeClient;

/**
 * 场馆预订：按传入的纬度(wei)、经度(jin)打开附近场馆页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class HealthBaidongActivity extends Activity implements View.OnClickListener {
	/** 场馆预订页面 */
	public static final String VENUE_URL = "http://portal.example/index.php?m=RedirectInterface&a=Baidong&device=Android";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_child_activity);
		double latitude = getIntent().getDoubleExtra("wei", 0);
		double longitude = getIntent().getDoubleExtra("jin", 0);

		findViewById(R.id.backBtn).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.venue_booking_title);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.webViewProgressPar);

		webView = (WebView) findViewById(R.id.wv_child);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.setWebChromeClient(new ProgressChromeClient(this, progressBar, titleView,
				getString(R.string.venue_booking_title)));
		webView.setWebViewClient(new PageWebViewClient(null, null, progressBar, null));
		webView.loadUrl(VENUE_URL + "&jing=" + longitude + "&wei=" + latitude);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
