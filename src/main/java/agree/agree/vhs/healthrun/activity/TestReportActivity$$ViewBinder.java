/*
 * Wires up TestReportActivity's views after its layout is set. bind looks up three required views
 * by id in the source, casts each one and stores it in the target's package-visible field, and
 * gives the report icon a debounced click handler that calls the target's onClick. unbind clears
 * the same three fields again.
 */
package agree.agree.vhs.healthrun.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import velravo.vhs.healthrun.R;

public class TestReportActivity$$ViewBinder<T extends TestReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The icon's view is kept in a local so one lookup fills the field and also receives the click
    // listener. The description names both uses for the error raised if the view is absent.
    view = (View) finder.findRequiredView(source, R.id.iv_report_icon, "field 'ivReportIcon' and method 'onClick'");
    target.ivReportIcon = (ImageView) finder.castView(view, R.id.iv_report_icon, "field 'ivReportIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.testReportTitlebar = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.test_report_titlebar, "field 'testReportTitlebar'"), R.id.test_report_titlebar, "field 'testReportTitlebar'");
    target.rlvReportRlv = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.rlv_report_rlv, "field 'rlvReportRlv'"), R.id.rlv_report_rlv, "field 'rlvReportRlv'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here; the click listener attached in bind stays on the view.
    target.ivReportIcon = null;
    target.testReportTitlebar = null;
    target.rlvReportRlv = null;
  }
}
