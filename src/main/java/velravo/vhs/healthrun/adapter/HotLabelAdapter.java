/*
 * Lists Category entries as single text labels and highlights one selected position in a different
 * colour; the selection starts at position 0. Items are only ever appended. Neither
 * setSelectedPosition nor addItems refreshes the list, so the caller must call
 * notifyDataSetChanged afterwards for the change to appear.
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
import velravo.vhs.healthrun.entity.Category;

public class HotLabelAdapter extends BaseAdapter
{
    private Context context;
    private List<Category> items;
    private int selectedPosition = 0;
    private LayoutInflater inflater;

    /**
     * Hold the item and label of the most recent getView call; every call overwrites them.
     */
    Category currentItem;
    TextView labelText;

    public HotLabelAdapter(Context context)
    {
        this.context = context;
        this.items = new ArrayList<Category>();
        inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int selectPosition)
    {
        selectedPosition = selectPosition;
    }

    public void addItems(List<Category> items)
    {
        this.items.addAll(items);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2)
    {
        // A new row is inflated on every call and the recycled view is ignored, so no text or
        // colour from an earlier row can carry over.
        arg1 = inflater.inflate(R.layout.hotlabel_list_item, null);
        labelText = (TextView) arg1.findViewById(R.id.tv_hotLabel);
        currentItem = items.get(arg0);

        // The label shows the category's getText2 value.
        labelText.setText(currentItem.getText2());

        if (arg0 ==selectedPosition)
            labelText.setTextColor(context.getResources().getColor(R.color.title_menu_onclick));
        else
            labelText.setTextColor(context.getResources().getColor(R.color.title_menu_helthpaper));

        return arg1;
    }
}
