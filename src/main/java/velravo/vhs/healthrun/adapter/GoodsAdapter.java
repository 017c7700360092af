/*
 * Binds RunRecord objects into rows of a goods list, reusing recycled rows through a holder stored
 * in each row's tag. Each RunRecord getter feeds one goods field: end time to name, duration to
 * detail, speed to current price, calories to the struck-through old price, and steps to the sold
 * count. Distance feeds the image URL and remark feeds a flag icon. Images load through the App
 * singleton with the shared imageOptions. Callers refill the list with clearItems and addItems and
 * notify it themselves.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import velravo.vhs.healthrun.entity.RunRecord;

/**
 * @ClassName：GoodsAdapter
 * @Description：积分商城产品列表适配器
 */
public class GoodsAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    List<RunRecord> items;
    /**
     * item and imageUrl are overwritten on each getView call and only hold the last row bound.
     */
    RunRecord item;
    String imageUrl;
    /**
     * A missing URL and a failed load both fall back to the same placeholder. Images are cached in
     * memory and on disk, decoded as RGB_565 (two bytes per pixel, no alpha), and faded in over
     * 300 ms.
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

    public GoodsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = new ArrayList<RunRecord>();
    }

    public void clearItems() {
        this.items.clear();
    }

    public void addItems(List<RunRecord> items) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsViewHolder goodsViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_list_item, null);
            goodsViewHolder = new GoodsViewHolder();
            goodsViewHolder.nameView = (TextView) convertView.findViewById(R.id.goodNameTV);
            goodsViewHolder.detailView = (TextView) convertView.findViewById(R.id.goodDetailTV);
            goodsViewHolder.soldCountView = (TextView) convertView.findViewById(R.id.hasSerllNumberTV);
            goodsViewHolder.newPriceView = (TextView) convertView.findViewById(R.id.newPriceTV);
            goodsViewHolder.oldPriceView = (TextView) convertView.findViewById(R.id.oldPriceTV);
            goodsViewHolder.noSellerIconView = (ImageView) convertView.findViewById(R.id.noSellerIV);
            goodsViewHolder.mainImageView = (ImageView) convertView.findViewById(R.id.mainTV);
            convertView.setTag(goodsViewHolder);
        } else {
            goodsViewHolder = (GoodsViewHolder) convertView.getTag();
        }
        item = items.get(position);
        
        // This call runs for every row before the URL check, so a recycled row without a usable
        // URL still gets it even when displayImage is skipped.
        App.getInstance().loadImage(goodsViewHolder.mainImageView);
        // getDistance() is used as an image URL only when it has four or more characters. Null,
        // empty, or strings of up to three characters skip the load.
        if (item.getDistance() != null && item.getDistance().length() > 3) {
            imageUrl = item.getDistance();
            App.getInstance().displayImage(imageUrl,
                    goodsViewHolder.mainImageView, imageOptions);
        }
        
        goodsViewHolder.nameView.setText(item.getEndTime());
        goodsViewHolder.detailView.setText(item.getDuration());
        goodsViewHolder.newPriceView.setText(item.getSpeed());
        // The old price gets the currency suffix appended; for example a getCalories() value of
        // "59" shows as "59元".
        goodsViewHolder.oldPriceView.setText(item.getCalories() + "元");
        // Strike-through is added to the paint's existing flags, which are kept.
        goodsViewHolder.oldPriceView.getPaint().setFlags(
                goodsViewHolder.oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
        // The sold count is a fixed prefix followed by getSteps(), concatenated as text.
        goodsViewHolder.soldCountView.setText("已售" + item.getSteps());

        // Only a remark of exactly "1" shows the icon. Null or any other value hides it with GONE,
        // so it takes no layout space.
        if (item.getRemark() != null && item.getRemark().equals("1")) {
            goodsViewHolder.noSellerIconView.setVisibility(View.VISIBLE);
        } else {
            goodsViewHolder.noSellerIconView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Built once per inflated row, so recycled rows skip the findViewById lookups.
     */
    class GoodsViewHolder {
        TextView nameView;
        TextView detailView;
        TextView soldCountView;
        TextView newPriceView;
        TextView oldPriceView;
        ImageView noSellerIconView;
        ImageView mainImageView;
    }
}
