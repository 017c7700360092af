/*
 * Reuses SportTypeAdapter's rows and selection marks, but labels each item with the message of an
 * ApiResponse. Its items must therefore be ApiResponse objects, or label throws
 * ClassCastException.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.widget.ListView;

import java.util.HashMap;

import velravo.vhs.healthrun.entity.ApiResponse;

/**
 * 测量方式列表：选中位置在 selectedPositions 中值为 1
 */
public class SportMeasurementAdapter extends SportTypeAdapter {

    public SportMeasurementAdapter(Context context, ListView listView, HashMap<Integer, Integer> selectedPositions) {
        super(context, listView, selectedPositions);
    }

    @Override
    protected String label(Object item) {
        return ((ApiResponse) item).getMessage();
    }
}
