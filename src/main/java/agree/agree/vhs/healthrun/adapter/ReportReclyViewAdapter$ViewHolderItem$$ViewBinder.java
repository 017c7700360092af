/*
 * Copies the views of a report item row into a ReportReclyViewAdapter.ViewHolderItem and clears
 * them again. bind looks up each field by resource id through ButterKnife's Finder, which names
 * the quoted field when a required view is absent. unbind nulls the same four fields, so the
 * holder stops referencing the row's views.
 */
package agree.agree.vhs.healthrun.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import velravo.vhs.healthrun.R;

public class ReportReclyViewAdapter$ViewHolderItem$$ViewBinder<T extends ReportReclyViewAdapter.ViewHolderItem>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // castView checks the found view against the ImageView field type before the cast, and
        // names the field if it does not match.
        target.ivReportAdpterIcon =
                (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_report_adpter_icon,
                        "field 'ivReportAdpterIcon'"),
                        R.id.iv_report_adpter_icon, "field 'ivReportAdpterIcon'");
        target.tvReportTitle =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_report_title,
                        "field 'tvReportTitle'"),
                        R.id.tv_report_title, "field 'tvReportTitle'");
        target.tvReportDes =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_report_des,
                        "field 'tvReportDes'"), R.id.tv_report_des,
                        "field 'tvReportDes'");
        // The field is a plain View, so no castView step is needed.
        target.vReportView =
                (View) finder.findRequiredView(source, R.id.v_report_view, "field 'vReportView'");

    }

    public void unbind(T target) {
        target.ivReportAdpterIcon = null;
        target.tvReportTitle = null;
        target.tvReportDes = null;
        target.vReportView = null;
    }
}
