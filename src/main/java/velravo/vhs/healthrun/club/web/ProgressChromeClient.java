/*
 * Chrome client that moves a progress bar as a page loads and shows the page's title unless a
 * fixed title was given.
 */
package velravo.vhs.healthrun.club.web;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网页加载进度及标题
 */
public class ProgressChromeClient extends WebChromeClient {
	private Activity activity;
	private ProgressBar progressBar;
	private TextView titleView;
	private String title; // 指定标题，为空时显示网页标题

	public ProgressChromeClient(Activity activity, ProgressBar progressBar, TextView titleView, String title) {
		this.activity = activity;
		this.progressBar = progressBar;
		this.titleView = titleView;
		this.title = title;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// Nothing changes once the activity is finishing, and a null bar is allowed.
		if (activity.isFinishing() || progressBar == null) {
			return;
		}
		progressBar.setProgress(newProgress);
		// The bar hides at 100 and shows again when a new load reports lower progress.
		progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onReceivedTitle(WebView view, String pageTitle) {
		super.onReceivedTitle(view, pageTitle);
		// Titles starting with "http" are skipped, so a URL shown as a title never replaces the
		// text.
		if (titleView != null && (title == null || title.length() == 0) && pageTitle != null
				&& !pageTitle.startsWith("http")) {
			titleView.setText(pageTitle);
		}
	}
}
