/*
 * Binds the result screen's views and click handlers onto a GrowUpHappyActivity. bind looks up
 * each view by id in the source, casts it to the type of its field and stores it on the target,
 * then wires the back button and grow_up_know to the target's onClick. unbind clears the same nine
 * view fields. The quoted field or method names are used only as error text when a lookup or cast
 * fails.
 */
package agree.agree.vhs.healthrun.activity;

import agree.agree.vhs.healthrun.view.HorizontalProgressBarWithNumber;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import velravo.vhs.healthrun.R;

public class GrowUpHappyActivity$$ViewBinder<T extends GrowUpHappyActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each required lookup fails with an error naming
        // the field if the id is absent from the inflated layout.
        View view;
        view = finder.findRequiredView(source, R.id.tv_group_title, "field 'mTvGoupTitle'");
        target.mTvGoupTitle = finder.castView(view, R.id.tv_group_title, "field 'mTvGoupTitle'");
        view = finder.findRequiredView(source, R.id.grow_up_num, "field 'mGrowUpNum'");
        target.mGrowUpNum = finder.castView(view, R.id.grow_up_num, "field 'mGrowUpNum'");
        view = finder.findRequiredView(source, R.id.grow_up_more_friend, "field 'mGrowUpMoreFriend'");
        target.mGrowUpMoreFriend = finder.castView(view, R.id.grow_up_more_friend, "field 'mGrowUpMoreFriend'");
        // castView returns the type the field expects, so this lookup yields the custom progress
        // bar rather than a TextView.
        view = finder.findRequiredView(source, R.id.grow_up_peogress, "field 'mGrowUpPeogress'");
        target.mGrowUpPeogress = finder.castView(view, R.id.grow_up_peogress, "field 'mGrowUpPeogress'");
        view = finder.findRequiredView(source, R.id.grow_up_yinsu, "field 'mGrowUpYinsu'");
        target.mGrowUpYinsu = finder.castView(view, R.id.grow_up_yinsu, "field 'mGrowUpYinsu'");
        view = finder.findRequiredView(source, R.id.grow_up_xuyao, "field 'mGrowUpXuyao'");
        target.mGrowUpXuyao = finder.castView(view, R.id.grow_up_xuyao, "field 'mGrowUpXuyao'");
        view = finder.findRequiredView(source, R.id.grow_up_yongshi, "field 'mGrowUpYongshi'");
        target.mGrowUpYongshi = finder.castView(view, R.id.grow_up_yongshi, "field 'mGrowUpYongshi'");
        view = finder.findRequiredView(source, R.id.grow_up_youxiao, "field 'mGrowUpYouxiao'");
        target.mGrowUpYouxiao = finder.castView(view, R.id.grow_up_youxiao, "field 'mGrowUpYouxiao'");
        view = finder.findRequiredView(source, R.id.grow_up_status, "field 'mGrowUpStatus'");
        target.mGrowUpStatus = finder.castView(view, R.id.grow_up_status, "field 'mGrowUpStatus'");
        view = finder.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a fast double tap calls onClick once. Both buttons route to the same method, which
        // switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.grow_up_know, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the view fields are cleared; the click listeners set in bind stay on their views.
        target.mTvGoupTitle = null;
        target.mGrowUpNum = null;
        target.mGrowUpMoreFriend = null;
        target.mGrowUpPeogress = null;
        target.mGrowUpYinsu = null;
        target.mGrowUpXuyao = null;
        target.mGrowUpYongshi = null;
        target.mGrowUpYouxiao = null;
        target.mGrowUpStatus = null;
    }
}
