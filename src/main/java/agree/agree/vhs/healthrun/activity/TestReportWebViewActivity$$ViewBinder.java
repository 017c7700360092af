/*
 * Wires up TestReportWebViewActivity's views. bind stores the web view and the progress bar in the
 * target's fields, then gives the report icon a debounced click handler that passes the clicked
 * view to the target's onClick, which switches on its id. unbind clears the two stored fields.
 */
package agree.agree.vhs.healthrun.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import velravo.vhs.healthrun.R;

public class TestReportWebViewActivity$$ViewBinder<T extends TestReportWebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.wvReportWebView = (WebView) finder.castView((View) finder.findRequiredView(source, R.id.wv_report_webView, "field 'wvReportWebView'"), R.id.wv_report_webView, "field 'wvReportWebView'");
    target.mWidgetProgressWebviewPb = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.widget_progress_webview_pb, "field 'mWidgetProgressWebviewPb'"), R.id.widget_progress_webview_pb, "field 'mWidgetProgressWebviewPb'");
    // The icon is looked up only so the listener can be attached. No field holds it, which is why
    // unbind clears just two fields.
    view = (View) finder.findRequiredView(source, R.id.iv_report_icon, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed through, so the activity's onClick can tell which id was
        // tapped.
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.wvReportWebView = null;
    target.mWidgetProgressWebviewPb = null;
  }
}
