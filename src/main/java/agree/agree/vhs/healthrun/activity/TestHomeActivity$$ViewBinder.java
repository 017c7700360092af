/*
 * Connects TestHomeActivity's view fields to its layout and sends clicks on five of those views to
 * the activity's onClick. bind finds each required view by id, casts it into the matching field
 * and attaches a debouncing listener, while unbind clears all seven fields again.
 */
package agree.agree.vhs.healthrun.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import velravo.vhs.healthrun.R;

public class TestHomeActivity$$ViewBinder<T extends TestHomeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the layout, and the description string names
   * the field or method that the error message reports.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = finder.castView(view, R.id.btn_back, "field 'mBtnBack'");
    // DebouncingOnClickListener drops clicks that arrive right after an accepted one, so a double
    // tap reaches onClick once; each handler passes the tapped view so onClick can switch on its
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.test_start, "field 'mTestStart' and method 'onClick'");
    target.mTestStart = finder.castView(view, R.id.test_start, "field 'mTestStart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.test_guize_layout, "field 'mTestGuizeLayout' and method 'onClick'");
    target.mTestGuizeLayout = finder.castView(view, R.id.test_guize_layout, "field 'mTestGuizeLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.test_bagnzhu_layout, "field 'mTestBagnzhuLayout' and method 'onClick'");
    target.mTestBagnzhuLayout = finder.castView(view, R.id.test_bagnzhu_layout, "field 'mTestBagnzhuLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.test_baogao_layout, "field 'mTestBaogaoLayout' and method 'onClick'");
    target.mTestBaogaoLayout = finder.castView(view, R.id.test_baogao_layout, "field 'mTestBaogaoLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The finish notice and the menu layout are bound to their fields without click listeners.
    view = finder.findRequiredView(source, R.id.tv_ahf_finish, "field 'mTvAhfFinish'");
    target.mTvAhfFinish = finder.castView(view, R.id.tv_ahf_finish, "field 'mTvAhfFinish'");
    view = finder.findRequiredView(source, R.id.test_layout, "field 'mTestLayout'");
    target.mTestLayout = finder.castView(view, R.id.test_layout, "field 'mTestLayout'");
  }

  /**
   * Clears the references so the activity no longer holds the bound views.
   */
  @Override public void unbind(T target) {
    target.mBtnBack = null;
    target.mTestStart = null;
    target.mTestGuizeLayout = null;
    target.mTestBagnzhuLayout = null;
    target.mTestBaogaoLayout = null;
    target.mTvAhfFinish = null;
    target.mTestLayout = null;
  }
}
