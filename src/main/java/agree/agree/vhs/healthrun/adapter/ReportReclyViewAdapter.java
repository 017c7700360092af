/*
 * Feeds a RecyclerView a report list laid out as a name header, the first two reports, a history
 * title and then the remaining reports. getItemViewType picks the row kind from the position
 * alone, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder maps the
 * position back to a list index. Item holders take the click listener held when they are created
 * and turn their adapter position into a list index before calling it.
 */
package agree.agree.vhs.healthrun.adapter;

import agree.agree.vhs.healthrun.dto.ReportEntity;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.List;

import velravo.vhs.healthrun.R;

public class ReportReclyViewAdapter extends RecyclerView.Adapter{
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_TITLE = 1;
    private final static int TYPE_NAME = 2;
    private int position = 0;
    private Activity activity;
    private ReportEntity.ReportBean reportBean;
    private final List<ReportEntity.ReportBean> reportList;
    private final String name;


    public ReportReclyViewAdapter(Activity activity, List<ReportEntity.ReportBean> report, String name) {
        this.activity = activity;
        reportList = report;
        this.name = name;
    }

    @Override
    public int getItemCount() {
        // Two rows are added beyond the list: the name header at 0 and the history title at 3.
        // With five reports the count is 7.
        return reportList.size() + 2;
    }


    @Override
    public int getItemViewType(int position) {
        // With five reports, row 0 is the name row, row 3 is the title, and rows 1, 2, 4, 5 and 6
        // are item rows.
        return position == 0 ? TYPE_NAME : position == 3 ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderName) {
            // reportBean is a shared scratch field that every bind overwrites. The header and
            // title branches only fill fixed text.
            reportBean = reportList.get(position);
            ViewHolderName viewHolderName = (ViewHolderName) holder;
            viewHolderName.tvReportPeopleName.setText(name);
        } else if (holder instanceof ViewHolderTitle) {
            reportBean = reportList.get(position - 2);
            ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;
            viewHolderTitle.tvReportTitle.setText(R.string.agree_test_report_histroy);
        } else {
            // Rows 1 and 2 sit after the header only, so they map to list index position - 1; row
            // 2 shows report 1.
            if (position < 3) {
                reportBean = reportList.get(position - 1);
                // Only the first report row gets the first icon and a visible vReportView.
                // INVISIBLE keeps the row's layout space.
                if (position == 1) {
                    ((ViewHolderItem) holder).ivReportAdpterIcon.setImageResource(R.drawable.agree_baobiao1x);
                    ((ViewHolderItem) holder).vReportView.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolderItem) holder).ivReportAdpterIcon.setImageResource(R.drawable.agree_baobiao21x);
                    ((ViewHolderItem) holder).vReportView.setVisibility(View.INVISIBLE);
                }

                // White is set explicitly because a recycled holder may still carry the grey of a
                // history row.
                holder.itemView.setBackgroundColor(Color.WHITE);
            } else {
                // Rows after the title are shifted by both extra rows, so row 4 shows report 2.
                reportBean = reportList.get(position - 2);
                ((ViewHolderItem) holder).ivReportAdpterIcon.setImageResource(R.drawable.agree_baobiao31x);
                ((ViewHolderItem) holder).vReportView.setVisibility(View.INVISIBLE);
                holder.itemView.setBackgroundColor(Color.parseColor("#EDEDED"));
            }


            ((ViewHolderItem) holder).tvReportTitle.setText(reportBean.getYear());
            ((ViewHolderItem) holder).tvReportDes.setText(reportBean.getReportName());

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_TITLE) {
            view = View.inflate(activity, R.layout.agree_item_report_titleadapter, null);
            holder = new ViewHolderTitle(view, null);
        } else if (viewType == TYPE_ITEM) {
            view = View.inflate(activity, R.layout.agree_item_report_itemadapter, null);
            // Only item holders receive the listener. Each keeps the reference current at its
            // creation, so a later setItemClickListener call does not reach holders already
            // created.
            holder = new ViewHolderItem(view, mItemClickListener);
        } else {
            view = View.inflate(activity, R.layout.agree_report_people_title, null);
            holder = new ViewHolderName(view, null);
        }
        return holder;
    }

    static class ViewHolderTitle extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvReportTitle;

        private MyItemClickListener mListener;

        ViewHolderTitle(View view, MyItemClickListener listener) {
            super(view);
            mListener = listener;
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, 3);
            }
        }
    }

    static class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivReportAdpterIcon;
        TextView tvReportTitle;
        TextView tvReportDes;
        View vReportView;

        private MyItemClickListener mListener;

        ViewHolderItem(View view, MyItemClickListener listener) {
            super(view);
            mListener = listener;
            ButterKnife.bind(this, view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Turns the adapter position back into a list index with the same offsets as
                // onBindViewHolder: position 5 reports 3, and position 2 reports 1.
                mListener.onItemClick(v, this.getPosition() > 3 ? this.getPosition() - 2 : this.getPosition() - 1);
            }
        }
    }

    static class ViewHolderName extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvReportPeopleName;


        private MyItemClickListener mListener;

        ViewHolderName(View view, MyItemClickListener listener) {
            super(view);
            mListener = listener;
            ButterKnife.bind(this, view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, 0);
            }
        }
    }

    private MyItemClickListener mItemClickListener;

    /**
     * Call this before the RecyclerView creates its item holders, since each holder copies the
     * listener in its constructor.
     */
    public void setItemClickListener(MyItemClickListener ItemClickListener) {
        this.mItemClickListener = ItemClickListener;
    }

    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }
}
