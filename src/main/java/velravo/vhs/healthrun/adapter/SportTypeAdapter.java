/*
 * Lists selectable items whose label comes from label(Object), which subclasses override for other
 * item types. The selection lives in a position-to-flag map owned by the caller, and a row shows
 * its mark only when that map holds 1 for its position.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.entity.TypeName;

/**
 * 运动类型列表：选中位置在 selectedPositions 中值为 1
 */
public class SportTypeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Shared with the caller and read on every getView, so changing it and then calling
     * notifyDataSetChanged updates the marks. Keys are positions, not items, so they no longer
     * match if the items are replaced or reordered.
     */
    private HashMap<Integer, Integer> selectedPositions;

    public SportTypeAdapter(Context context, ListView listView, HashMap<Integer, Integer> selectedPositions) {
        inflater = LayoutInflater.from(context);
        this.selectedPositions = selectedPositions;
    }

    /**
     * 追加类型
     */
    public void addItems(ArrayList<Object> items, boolean refresh) {
        // Null or empty input changes nothing and never notifies.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            // Passing refresh false lets a caller batch several additions and notify once.
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置类型
     */
    public void setItems(ArrayList<Object> items, boolean refresh) {
        this.items.clear();
        addItems(items, refresh);
        // addItems notifies only when it added something, so this covers clearing: setItems(null,
        // true) still refreshes the now-empty view.
        if (refresh && this.items.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sport_select_item, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_select_name);
        View markView = convertView.findViewById(R.id.iv_select_mark);
        nameView.setText(label(items.get(position)));
        // A missing key or any value other than 1 counts as unselected. INVISIBLE keeps the mark's
        // space so labels stay aligned.
        Integer selected = selectedPositions.get(position);
        markView.setVisibility(selected != null && selected == 1 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /** 列表中显示的名称 */
    protected String label(Object item) {
        // The default expects TypeName items.
        return ((TypeName) item).getName();
    }
}
