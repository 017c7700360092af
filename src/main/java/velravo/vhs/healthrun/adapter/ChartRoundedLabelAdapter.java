/*
 * Supplies chart labels as right-aligned TextViews that show each value rounded with Math.round,
 * reusing a recycled TextView when one is given. Vertical placement depends on position: the first
 * label sits at the bottom, the last at the top, and the others are centred.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velravo.vhs.healthrun.chartview.ChartDataAdapter;

public class ChartRoundedLabelAdapter extends ChartDataAdapter
{
    private Context context;

    public ChartRoundedLabelAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView label = (TextView) convertView;
        if (label == null)
        {
            label = new TextView(context);
        }

        int gravity;
        if (position == 0)
        {
            gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }
        else if (position == getCount() - 1)
        {
            gravity = Gravity.RIGHT | Gravity.TOP;
        }

        else
        {
            gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }

        label.setGravity(gravity);
        // Leaves 5 pixels on the right so the text does not touch the edge.
        label.setPadding(0, 0, 5, 0);
        // Math.round rounds halves toward positive infinity and returns a long, so 12.5 shows "13"
        // but -2.5 shows "-2", unlike the half-up rounding in ChartDecimalLabelAdapter.
        label.setText(Math.round(getValue(position).doubleValue()) + "");

        return label;
    }
}
