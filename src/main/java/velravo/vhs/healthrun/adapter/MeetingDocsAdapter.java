/*
 * Shows OptionItem entries as meeting-document rows, each with a cover image, a title and a
 * content text. getView inflates a new row on every call and does not use convertView, so nothing
 * from a previously shown row carries over. The label supplies the image URL, the code the title,
 * and the name the body text.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.OptionItem;

/**
 * @ClassName：MeetingDocsAdapter
 * @Description：会议资料列表适配器
 */
public class MeetingDocsAdapter extends BaseAdapter {

    Context context;
    /**
     * These view fields are reassigned on every getView call and point only at the most recently
     * built row. They cannot be used to reach a particular row later.
     */
    ImageView coverView;
    ImageView badgeView;
    TextView titleView;
    TextView contentView;
    private LayoutInflater inflater;
    /**
     * Filled only by addItems and emptied by clearItems. Neither notifies the list, so callers
     * must.
     */
    List<OptionItem> items;
    OptionItem item;
    /**
     * Uses the same placeholder for a missing URL and a failed load. Images are cached in memory
     * and on disk as RGB_565 and faded in over 300 ms.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.layout_bg2)
            .showImageOnFail(R.drawable.layout_bg2)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
            .build();

    public MeetingDocsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = new ArrayList<OptionItem>();
    }

    public void clearItems() {
        this.items.clear();
    }

    public void addItems(List<OptionItem> items) {
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View view = this.inflater.inflate(R.layout.meeting_docs_list_item, null);
        coverView = (ImageView) view.findViewById(R.id.meetingImageView);
        badgeView = (ImageView) view.findViewById(R.id.iv_huodong);
        titleView = (TextView) view.findViewById(R.id.titleTV);
        contentView = (TextView) view.findViewById(R.id.contentTV);

        item = items.get(position);

        // A null or empty label skips loading, so the cover keeps whatever the layout defines. The
        // placeholder in imageOptions only applies once displayImage is called.
        if (item.getLabel() != null && item.getLabel().length() > 0) {
            App.getInstance().displayImage(item.getLabel(), coverView, imageOptions);
        }

        titleView.setText(item.getCode());
        contentView.setText(item.getName());

        return view;
    }

}
