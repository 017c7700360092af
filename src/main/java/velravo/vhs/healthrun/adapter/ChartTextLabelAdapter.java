/*
 * Supplies chart labels that all show one fixed text, given at construction, instead of the chart
 * values. It uses the same alignment by position as the decimal labels: left for the first, right
 * for the last, centred between.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velravo.vhs.healthrun.chartview.ChartDataAdapter;

public class ChartTextLabelAdapter extends ChartDataAdapter
{
    private Context context;
    private String text;

    public ChartTextLabelAdapter(Context context, String text)
    {
        this.context = context;
        this.text = text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView label = (TextView) convertView;
        if (label == null)
        {
            label = new TextView(context);
        }

        int gravity = Gravity.CENTER;
        if (position == 0)
        {
            gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        else if (position == getCount() - 1)
        {
            gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }

        label.setGravity(gravity);
        // 8 pixels of horizontal padding on each side keep the edge labels off the bounds.
        label.setPadding(8, 0, 8, 0);
        // Position 0 gets no text set, so a newly created label there stays empty, while every
        // other position shows the fixed text.
        if(position != 0)
        label.setText(text);

        return label;
    }
}
