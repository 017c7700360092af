/*
 * Reacts to WebView page events for a screen with a title bar, a progress bar and a failure panel.
 * A page start makes the progress bar visible, a finished page copies its document title into the
 * title view, and a load error reveals both failure layouts. The views are passed in once and
 * kept, and this class never hides the progress bar or the failure panel itself.
 */
package velravo.vhs.healthrun.club.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PageWebViewClient extends WebViewClient {
	private LinearLayout layout_page_failed;
	private RelativeLayout layout_page_failed_bg;
	private ProgressBar progBar;
	private TextView tv_title;
	
	public PageWebViewClient(RelativeLayout layout_page_failed_bg, LinearLayout layout_page_failed,
			ProgressBar progBar, TextView tv_title) {
		this.layout_page_failed_bg = layout_page_failed_bg;
		this.layout_page_failed = layout_page_failed;
		this.progBar = progBar;
		this.tv_title = tv_title;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String urlStr) {
		return super.shouldOverrideUrlLoading(webView, urlStr);
	}

	@Override
	public void onLoadResource(WebView webView, String urlStr) {
		super.onLoadResource(webView, urlStr);		
	}

	@Override
	public void onPageFinished(WebView webView, String urlStr) {
		super.onPageFinished(webView, urlStr);	
		String title = webView.getTitle();
		// Titles beginning with "http" are skipped, so a URL reported in place of a real title
		// does not overwrite the text. A null tv_title makes the whole update a no-op.
		if (tv_title != null && title != null && !title.startsWith("http")) {
			// Titles of 2 to 10 characters are shown whole. A 0- or 1-character title leaves the
			// previous text in place.
			if(null != title && title.length() > 1 && title.length() <= 10) {
				tv_title.setText(title);
			}else if(null != title && title.length() > 10) {
				tv_title.setText("" + title.substring(0,10));
			}
		}
	}

	@Override
	public void onPageStarted(WebView webView, String urlStr, Bitmap bitmap) {
		super.onPageStarted(webView, urlStr, bitmap);
		progBar.setVisibility(View.VISIBLE);	
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(webView, errorCode, description, failingUrl);
		// Both panels must be non-null. The failure view then stays visible until other code hides
		// it.
		if (layout_page_failed_bg != null && layout_page_failed != null) {
			layout_page_failed_bg.setVisibility(View.VISIBLE);
			layout_page_failed.setVisibility(View.VISIBLE);
		}
	}
}
