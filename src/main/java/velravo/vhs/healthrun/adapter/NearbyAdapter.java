/*
 * Renders nearby users from TextOctetHolder records. Each row shows a name, gender icon, avatar,
 * GPS distance, total run distance, time since last run and a remark. getView builds a new row
 * every call, picks the gender icon and default avatar from getText4, and otherwise loads the
 * avatar from a URL built from getText1 and getText3. The time-since text comes from
 * CommonUtils.formatTimeAgo, comparing getText6 with the current time.
 */
package velravo.vhs.healthrun.adapter;

import android.annotation.SuppressLint;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.TextOctetHolder;
import velravo.vhs.healthrun.util.CommonUtils;

/**
 * 附近的人列表
 */
@SuppressLint("SimpleDateFormat")
public class NearbyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<TextOctetHolder> items;
    /**
     * Every view field and item are reassigned on each getView call and only reference the most
     * recently built row.
     */
    ImageView avatarView;
    ImageView genderView;
    TextView nameView;
    TextView remarkView;
    TextView distanceView;
    private TextView gpsDistanceView;
    TextView timeView;
    TextOctetHolder item;
    String avatarUrl;
    /**
     * 用户默认头像
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.hear_sex_man)
            .showImageOnFail(R.drawable.hear_sex_man)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
            .build();

    public NearbyAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        items = new ArrayList<TextOctetHolder>();
    }

    public void clearItems() {
        this.items.clear();
    }

    public void addItems(List<TextOctetHolder> items) {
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
    public View getView(int postion, View convertView, ViewGroup arg2) {
        View view = this.inflater.inflate(R.layout.about_near_item, null);
        this.nameView = (TextView) view.findViewById(R.id.tv_near_nc);
        this.genderView = (ImageView) view.findViewById(R.id.tv_near_xmy);
        this.distanceView = (TextView) view.findViewById(R.id.tv_near_gl);
        this.timeView = (TextView) view.findViewById(R.id.tv_near_ltq);
        remarkView = (TextView) view.findViewById(R.id.tv_near_qm);
        gpsDistanceView = (TextView) view.findViewById(R.id.tv_gps_distance);
        this.avatarView = (ImageView) view.findViewById(R.id.iv_near_item);
        item = items.get(postion);
        this.nameView.setText(item.getText2());
        // getText8() is passed through CommonUtils.formatDistance for the GPS distance label.
        gpsDistanceView.setText(CommonUtils.formatDistance(item.getText8()));

        // getText4() must be non-null: "1" shows the male icon, "2" the female icon, and any other
        // value falls back to the male icon.
        if (item.getText4().equals("1")) {
            genderView.setImageResource(R.drawable.icon_sex_man);
        } else if (item.getText4().equals("2")) {
            genderView.setImageResource(R.drawable.icon_sex_women);
        } else {
            genderView.setImageResource(R.drawable.icon_sex_man);
        }

        // 没有头像时按性别显示默认头像
        if (item.getText3() == null || item.getText3().equals("")
                || item.getText3().length() < 0) {
            // Same gender mapping as the icon above, except an unknown gender gets a neutral face
            // instead of the male avatar.
            if (item.getText4().equals("1")) {
                this.avatarView.setImageResource(R.drawable.hear_sex_man);
            } else if (item.getText4().equals("2")) {
                this.avatarView.setImageResource(R.drawable.head_sex_girl);
            } else {
                this.avatarView.setImageResource(R.drawable.widget_dface);
            }
        } else {
            // Built from a fixed base address, then the member id in getText1(), a slash, and the
            // file name in getText3(). For example, id "42" and file "a.jpg" give the base
            // followed by "42/a.jpg".
            avatarUrl = "http://images.example//VHS-RUN/uploads/member/" + item.getText1() + "/"
                    + item.getText3();
            App.getInstance().displayImage(avatarUrl, avatarView, avatarOptions);
        }

        // getText7() must parse as a float; null or non-numeric text throws here, outside the try.
        // Both "0" and "0.00" compare equal to zero and show the never-run message with a blank
        // time.
        if (Float.parseFloat(item.getText7()) == 0) {
            this.distanceView.setText("还没有运动过!");
            this.timeView.setText(" ");
        } else {
            this.distanceView.setText(item.getText7() + " 公里");

            // Any exception from formatting is swallowed, which leaves the time view with its
            // layout text.
            try {

                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String lastRunTime = item.getText6();
                // Formats now with the same pattern, so formatTimeAgo gets two strings in one
                // format. getText6() is passed exactly as stored.
                String endTime = formatter.format(new Date());

                String realTime = CommonUtils.formatTimeAgo(lastRunTime,
                        endTime);
                this.timeView.setText(realTime);
            } catch (Exception ex) {

            }
        }

        // A null or empty remark is set to "" explicitly rather than left unset.
        if (item.getText5() != null && item.getText5().length() > 0) {
            remarkView.setText(item.getText5());
        } else {
            remarkView.setText("");
        }
        return view;
    }
}
