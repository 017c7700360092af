/*
 * Lists organisations given as maps with "orgName" and "orgId" keys, showing each name as a text
 * label and colouring the selected position black. Items are only appended. Neither
 * setSelectedPosition nor addItems refreshes the list, so the caller must notify the adapter.
 * getOrgId lets a click handler map a position back to its organisation id.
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
import java.util.Map;

import velravo.vhs.healthrun.R;

public class OrgLabelAdapter extends BaseAdapter
{
    private Context context;
    private List<Map<String, String>> items;
    private int selectedPosition = 0;
    private LayoutInflater inflater;

    TextView labelText;

    public OrgLabelAdapter(Context context)
    {
        this.context = context;
        this.items = new ArrayList<Map<String, String>>();
        inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int selectPosition)
    {
        selectedPosition = selectPosition;
    }

    public void addItems(List<Map<String, String>> items)
    {
        this.items.addAll(items);
    }

    public String getOrgId(int position)
    {
        // Out-of-range positions, including -1, return an empty string instead of throwing; a map
        // without an "orgId" key yields null.
        return items != null && position >= 0 && position < items.size() ? items.get(position).get("orgId") : "";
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
        // Reuses the hot-label row layout and inflates a new row on each call, ignoring the
        // recycled view, so the colour set below never leaks into another row.
        arg1 = inflater.inflate(R.layout.hotlabel_list_item, null);
        labelText = (TextView) arg1.findViewById(R.id.tv_hotLabel);

        Map<String, String> orgInfo = items.get(arg0);
        labelText.setText(orgInfo.get("orgName"));

        if (arg0 ==selectedPosition)
            labelText.setTextColor(context.getResources().getColor(R.color.black));
        else
            labelText.setTextColor(context.getResources().getColor(R.color.title_menu_helthpaper));

        return arg1;
    }
}
