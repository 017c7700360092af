/*
 * Shows one document's HTML body in a WebView under a title, both read from the launching intent's
 * extras "docsContent" and "docsTitle", with a back button that simply finishes the screen.
 */
package velravo.vhs.healthrun.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import velravo.vhs.healthrun.R;

public class DocsDetailActivity extends Activity {
	WebView webView;
	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_docs_detail);
		webView = (WebView) findViewById(R.id.legalNoticeWebView);
		titleView = (TextView)findViewById(R.id.docsTitleTV);
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		String docsContent = "";
		Intent intent = getIntent();
		if (null != intent) {
			// If the extra is absent this replaces the empty-string default with null, so the
			// WebView then receives null content.
			docsContent = intent.getStringExtra("docsContent");
			String title = intent.getStringExtra("docsTitle");
			titleView.setText(title);
		}
		webView.loadDataWithBaseURL(null, docsContent, "text/html", "utf-8", null);
		// Colour 0 is fully transparent ARGB, so the layout behind the WebView shows through.
		webView.setBackgroundColor(0); // 设置背景色
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
