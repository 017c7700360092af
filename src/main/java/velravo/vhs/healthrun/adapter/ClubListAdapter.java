/*
 * Shows each club's name in a recycled row. setItems keeps the caller's list itself, so
 * ClubListHandler appends to that same list and only needs notifyDataSetChanged.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.entity.ClubInfo;

/**
 * 俱乐部群组列表的适配器
 */
public class ClubListAdapter extends BaseAdapter {
    private List<ClubInfo> clubs = new ArrayList<ClubInfo>();
    private LayoutInflater inflater;

    public ClubListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 显示给定列表（保留其引用，列表变化后刷新即可）
     */
    public void setItems(List<ClubInfo> clubs) {
        // Neither copies nor notifies. Callers call notifyDataSetChanged after this or after
        // changing the list, and change the list only on the UI thread, because getCount reads it
        // directly.
        this.clubs = clubs;
    }

    @Override
    public int getCount() {
        return clubs.size();
    }

    @Override
    public Object getItem(int position) {
        return clubs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever items are inserted before them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. Passing attachToRoot false
            // lets the row keep its layout params without being added to the list.
            convertView = inflater.inflate(R.layout.club_list_item, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_club_name);
        nameView.setText(clubs.get(position).getName());
        return convertView;
    }
}
