/*
 * Supplies chart labels as TextViews that show each value rounded half-up to a whole number. It
 * reuses a recycled TextView when one is passed in. The first label hugs the left edge, the last
 * the right edge, and the rest are centred.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;

import velravo.vhs.healthrun.chartview.ChartDataAdapter;

public class ChartDecimalLabelAdapter extends ChartDataAdapter
{
    private Context context;

    public ChartDecimalLabelAdapter(Context context)
    {
        this.context = context;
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
        // With a single value, position 0 is also the last one, but this branch is tested first,
        // so the lone label is left-aligned.
        if (position == 0)
        {
            gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        else if (position == getCount() - 1)
        {
            gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        label.setGravity(gravity);
        label.setPadding(0, 0, 0, 0);
        // The double is converted exactly and rounded to zero decimals with half-up rounding,
        // which rounds halves away from zero: 12.5 gives "13" and -2.5 gives "-3".
        label.setText(new BigDecimal(getValue(position).doubleValue()).setScale(0, BigDecimal.ROUND_HALF_UP) + "");

        return label;
    }
}
