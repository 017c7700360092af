/*
 * Sets the single name TextView of a ReportReclyViewAdapter.ViewHolderName by looking it up by
 * resource id through ButterKnife's Finder, and clears it again. bind must run before the field is
 * read, and unbind leaves it null.
 */
package agree.agree.vhs.healthrun.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import velravo.vhs.healthrun.R;

public class ReportReclyViewAdapter$ViewHolderName$$ViewBinder<T extends ReportReclyViewAdapter.ViewHolderName>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.tvReportPeopleName =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_report_people_name,
                        "field 'tvReportPeopleName'"),
                        R.id.tv_report_people_name, "field 'tvReportPeopleName'");

    }

    public void unbind(T target) {
        target.tvReportPeopleName = null;
    }
}
