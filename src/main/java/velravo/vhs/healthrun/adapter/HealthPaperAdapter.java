/*
 * Lists health paper articles, each a TextQuintet with an id in text1, title in text2, image file
 * in text3, summary in text4 and time in text5. Rows are recycled through a ViewHolder stored as
 * the view's tag, so every field is set again for each position. Callers load data with clear and
 * addAll and then refresh the list themselves.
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
import velravo.vhs.healthrun.entity.TextQuintet;

/**
 * 健康报纸适配器
 */
public class HealthPaperAdapter extends BaseAdapter {

    List<TextQuintet> papers;
    Context context;
    TextQuintet paper;
    private LayoutInflater inflater;

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.layout_bg2)
            .showImageOnFail(R.drawable.layout_bg2)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
            .build();
    String imageUrl;

    /**
     * 构造函数
     * @param context 上下文
     */
    public HealthPaperAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.papers = new ArrayList<>();
    }

    /**
     * 清空list
     */
    public void clear() {
        papers.clear();
    }

    /**
     * 新增所有
     * @param papers 列表值
     */
    public void addAll(List<TextQuintet> papers) {
        this.papers.addAll(papers);
    }

    @Override
    public int getCount() {
        return this.papers.size();
    }

    @Override
    public Object getItem(int position) {
        return this.papers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when convertView is null; otherwise the tagged holder is reused,
        // which avoids repeated findViewById calls while scrolling.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.about_healthpaper_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_healpaper_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_healpaper_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_healpaper_time);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_healpaper_item );
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        paper = papers.get(position);



        // Runs for every position, including those with no image file, so a recycled image view
        // passes through App.loadImage before any new request is made.
        App.getInstance().loadImage(holder.imageView);

        // Only a non-empty text3 starts a download; the path joins the paper id from text1 and the
        // file name from text3.
        if (paper.getText3() != null && paper.getText3().length()>0) {
            imageUrl = "http://server.example//VHS-RUN/uploads/paper/" + paper.getText1() + "/" + paper.getText3();
            App.getInstance().displayImage(imageUrl, holder.imageView, imageOptions);
        }

        holder.titleView.setText(paper.getText2());
        holder.contentView.setText(paper.getText4());
        holder.timeView.setText(paper.getText5());

        return convertView;
    }

    /**
     * Holds the four views of one row so recycled rows skip the lookups. As a non-static inner
     * class, each instance also keeps a reference to the adapter.
     */
    class ViewHolder {
        TextView  titleView,contentView,timeView;
        ImageView imageView;
    }
}
