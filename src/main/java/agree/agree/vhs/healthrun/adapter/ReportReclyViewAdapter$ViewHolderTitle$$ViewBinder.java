/*
 * Sets the tvReportTitle TextView of a ReportReclyViewAdapter.ViewHolderTitle by resource id
 * through ButterKnife's Finder, and unbind clears it. ViewHolderTitle's constructor reaches bind
 * through ButterKnife.bind.
 */
package agree.agree.vhs.healthrun.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import velravo.vhs.healthrun.R;

public class ReportReclyViewAdapter$ViewHolderTitle$$ViewBinder<T extends ReportReclyViewAdapter.ViewHolderTitle>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.tvReportTitle =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_report_title,
                        "field 'tvReportTitle'"),
                        R.id.tv_report_title, "field 'tvReportTitle'");
    }

    public void unbind(T target) {
        target.tvReportTitle = null;
    }
}
