/*
 * Shows a running leaderboard from TextSextet records, reusing recycled rows through a holder kept
 * in each row's tag. Each row shows a rank number, name, run time, distance in kilometres and a
 * round avatar. getText1 is the rank, getText2 the member id, getText3 the name, getText4 the
 * avatar file name, getText5 the distance and getText6 the time. Avatars with a file name load
 * from a URL through the App singleton; rows without one get a locally rounded default bitmap.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.TextSextet;
import velravo.vhs.healthrun.util.ImageUtil;
import velravo.vhs.healthrun.widget.RoundedBitmapDisplayer;

/**
 * 跑步排行列表
 */
public class RankingAdapter extends BaseAdapter {

    /**
     * Captured once when the adapter is constructed and reused for every image call.
     */
    private App app = App.getInstance();
    private LayoutInflater inflater;
    private Context context;
    private List<TextSextet> items;
    /**
     * Avatars are drawn through RoundedBitmapDisplayer, with the male portrait used for an empty
     * URL or a failed load. Cached in memory and on disk as RGB_565.
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.portrait_male)
            .showImageOnFail(R.drawable.portrait_male)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer())
            .build();

    public RankingAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = new ArrayList<TextSextet>();
    }

    /**
     * Always shows two decimals and at least one integer digit; "3.456" gives "3.46", "0.5" gives
     * "0.50" and "12" gives "12.00". Null or non-numeric input throws from parseDouble.
     */
    public String formatDistance(String distance) {
        DecimalFormat format = new DecimalFormat("#####0.00");

        return format.format(Double.parseDouble(distance));
    }

    public void clearItems() {
        this.items.clear();
    }

    public void addItems(List<TextSextet> items) {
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

    TextSextet currentItem;
    String currentAvatarUrl;

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        View view = convertView;
        RankingViewHolder rankingViewHolder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.about_ranking_item, null);
            rankingViewHolder = new RankingViewHolder();
            rankingViewHolder.rankNoView = (TextView) view.findViewById(R.id.tv_rank_no);
            rankingViewHolder.rankNameView = (TextView) view.findViewById(R.id.tv_rank_name);
            rankingViewHolder.rankTimeView = (TextView) view.findViewById(R.id.tv_rank_time);
            rankingViewHolder.rankKilometreView = (TextView) view.findViewById(R.id.tv_rank_kilometre);
            rankingViewHolder.rankKilocalorieView = (TextView) view.findViewById(R.id.tv_rank_kilocalorie);
            rankingViewHolder.rankHeadView = (ImageView) view.findViewById(R.id.iv_rank_head);
            view.setTag(rankingViewHolder);
        } else {
            rankingViewHolder = (RankingViewHolder) view.getTag();
        }
        currentItem = this.items.get(postion);

        // Runs for every row before the avatar branch, whether the URL or the local default is
        // then used.
        app.loadImage(rankingViewHolder.rankHeadView);
        // URL is a fixed base, then the member id, a slash, and the avatar file name. Without a
        // file name, the else branch decodes the default resource and rounds it through ImageUtil
        // on every bind, with no caching in this class.
        if (currentItem.getText4() != null && currentItem.getText4().length() > 0) {
            currentAvatarUrl = "http://images.example//VHS-RUN/uploads/member/" + currentItem.getText2() + "/"
                    + currentItem.getText4();
            app.displayImage(currentAvatarUrl, rankingViewHolder.rankHeadView, avatarOptions);
        } else {
            Bitmap head = BitmapFactory.decodeResource(context.getResources(), R.drawable.hear_sex_man);
            Bitmap roundBitmap = ImageUtil.toRoundBitmap(head);
            rankingViewHolder.rankHeadView.setImageBitmap(roundBitmap);
        }

        // Rank text must be an integer string once non-empty, or parseInt throws. Font size
        // shrinks with digit count: up to 99 gives 25, 100 to 999 gives 17, 1000 to 9999 gives 14,
        // and above that 12. For example "150" gets 17, and negative ranks fall into the first
        // branch.
        if (currentItem.getText1() != null && currentItem.getText1().length() > 0) {
            // 名次位数越多，字号越小
            if (Integer.parseInt(currentItem.getText1()) <= 99) {
                rankingViewHolder.rankNoView.setTextSize(25);
            } else if (Integer.parseInt(currentItem.getText1()) > 99
                    && Integer.parseInt(currentItem.getText1()) <= 999) {
                rankingViewHolder.rankNoView.setTextSize(17);
            } else if (Integer.parseInt(currentItem.getText1()) > 999 && Integer.parseInt(currentItem.getText1()) <= 9999) {
                rankingViewHolder.rankNoView.setTextSize(14);
            } else if (Integer.parseInt(currentItem.getText1()) > 9999) {
                rankingViewHolder.rankNoView.setTextSize(12);
            }
            rankingViewHolder.rankNoView.setText(currentItem.getText1());
        } else {
            rankingViewHolder.rankNoView.setText("");
        }
        rankingViewHolder.rankNameView.setText(currentItem.getText3());
        // An empty or null time shows "00:00".
        if (currentItem.getText6() != null && currentItem.getText6().length() > 0) {
            rankingViewHolder.rankTimeView.setText(currentItem.getText6());
        } else {
            rankingViewHolder.rankTimeView.setText("00:00");
        }

        // Distance goes through formatDistance and gets the kilometre suffix; an empty or null
        // value shows the zero string in the same two-decimal form.
        if (currentItem.getText5() != null && currentItem.getText5().length() > 0) {
            rankingViewHolder.rankKilometreView.setText(formatDistance(currentItem.getText5())
                    + "公里");
        } else {
            rankingViewHolder.rankKilometreView.setText("0.00公里");
        }

        return view;
    }

    public final class RankingViewHolder {
        public TextView rankNoView;
        public TextView rankNameView;
        public TextView rankTimeView;
        public TextView rankKilometreView;
        public TextView rankKilocalorieView;
        public ImageView rankHeadView;// 头像icon
    }

}
