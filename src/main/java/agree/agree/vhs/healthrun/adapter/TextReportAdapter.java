/*
 * Feeds a ListView the report list as two leading reports, a history title row and the remaining
 * reports. getCount and getItem add or remove the title offset, and getItemViewType marks row 2 as
 * the title. getView inflates or reuses a row per type and caches the row's subviews in a
 * ViewHolder stored as the view's tag.
 */
package agree.agree.vhs.healthrun.adapter;

import agree.agree.vhs.healthrun.dto.ReportEntity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import velravo.vhs.healthrun.R;

public class TextReportAdapter extends BaseAdapter {
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_TITLE = 1;

    private Activity activity;
    private ReportEntity.ReportBean reportBean;
    private SharedPreferences sp;

    private List<ReportEntity.ReportBean> report;

    public TextReportAdapter(Activity activity, List<ReportEntity.ReportBean> report) {
        this.activity = activity;
        this.report = report;
    }

    @Override
    public int getCount() {
        // One extra row holds the title. With fewer than two reports only those reports are
        // shown, without the title row.
        return report.size() < 2 ? report.size() : report.size() + 1;
    }

    @Override
    public ReportEntity.ReportBean getItem(int i) {
        // Indexes past the title row are shifted back by one, so row 4 returns report 3. Row 2,
        // the title, returns report 1.
        return i > 1 ? report.get(i - 1) : report.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Two view types make the ListView hand getView only recycled rows of the same type. The tag
     * of a reused row therefore matches that type's cached fields.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 2 ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        int type = getItemViewType(position);
        ViewHolder viewHolder;
        // A null view means there is no row to recycle: the type's layout is inflated, its
        // subviews are looked up once and stored as the view's tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    view = View.inflate(activity, R.layout.agree_item_report_itemadapter, null);
                    viewHolder.title = (TextView) view.findViewById(R.id.tv_report_title);
                    viewHolder.des = (TextView) view.findViewById(R.id.tv_report_des);
                    viewHolder.icon = (ImageView) view.findViewById(R.id.iv_report_adpter_icon);
                    viewHolder.view = view.findViewById(R.id.v_report_view);
                    break;
                case TYPE_TITLE:
                    view = View.inflate(activity, R.layout.agree_item_report_titleadapter, null);
                    viewHolder.title = (TextView) view.findViewById(R.id.tv_report_title);
                    break;

            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        reportBean = getItem(position);

        switch (type) {
            case TYPE_ITEM:
                // Rows 0 and 1 are the first two reports. Only row 0 gets the first icon and a
                // visible marker view.
                if (position < 2) {
                    if (position == 0) {
                        viewHolder.icon.setImageResource(R.drawable.agree_baobiao1x);
                        viewHolder.view.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.icon.setImageResource(R.drawable.agree_baobiao21x);
                        viewHolder.view.setVisibility(View.INVISIBLE);
                    }

                    // White is set explicitly because a recycled row may still carry the grey
                    // history background.
                    view.setBackgroundColor(Color.WHITE);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.agree_baobiao31x);
                    view.setBackgroundColor(Color.parseColor("#EDEDED"));
                }

                viewHolder.title.setText(reportBean.getYear());
                viewHolder.des.setText(reportBean.getReportName());
                break;
            case TYPE_TITLE:
                viewHolder.title.setText(R.string.agree_test_report_histroy);
                break;

        }
        return view;
    }


    /**
     * For title rows only title is filled, and des, icon and view stay null.
     */
    static class ViewHolder {
        TextView title;
        TextView des;
        ImageView icon;
        View view;
    }
}
