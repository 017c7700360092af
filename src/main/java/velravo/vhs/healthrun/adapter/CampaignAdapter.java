/*
 * Backs a list of campaign events: callers fill the internal list through clear and addAll, and
 * the list view then pulls rows through getCount, getItem and getView. getView inflates a new row
 * for every position and fills the shared view fields. It loads the cover image through the
 * application's image loader and picks a status icon and caption from text7. Nothing here calls
 * notifyDataSetChanged, so callers must do so after changing the list.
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
import velravo.vhs.healthrun.entity.CampaignEvent;
import velravo.vhs.healthrun.util.DateUtils;

/**
 * 活动列表适配器
 */
public class CampaignAdapter extends BaseAdapter {

    /**
     * Backing list; it starts empty and is only changed through clear and addAll.
     */
    List<CampaignEvent> campaigns;
    Context context;
    CampaignEvent campaign;
    private LayoutInflater inflater;

    ImageView campImage,statusImage;
    TextView titleView,statusView,timeView,personView,personCountView;
    /**
     * Shared loader options: a blank or failed URL shows layout_bg2, and results are cached in
     * memory and on disk, decoded as RGB_565 and faded in over 300 ms.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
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
    public CampaignAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.campaigns = new ArrayList<>();
    }

    /**
     * 清空列表
     */
    public void clear() {
        campaigns.clear();
    }

    /**
     * 新增所有
     * @param campaigns 列表值
     */
    public void addAll(List<CampaignEvent> campaigns) {
        // Appends after the existing items without checking for duplicates, so a reload needs
        // clear first.
        this.campaigns.addAll(campaigns);
    }

    @Override
    public int getCount() {
        return this.campaigns.size();
    }

    @Override
    public Object getItem(int position) {
        return this.campaigns.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is cleared or refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the view fields
        // below only point at the most recently built row.
        convertView = inflater.inflate(R.layout.about_campaign_item, null);
        campImage = (ImageView) convertView.findViewById(R.id.iv_camp_item );
        statusImage =(ImageView) convertView.findViewById(R.id.iv_huodong );
        titleView = (TextView) convertView.findViewById(R.id.tv_title_item);
        timeView = (TextView) convertView.findViewById(R.id.tv_time_item);
        personView = (TextView) convertView.findViewById(R.id.tv_person_item);
        personCountView = (TextView) convertView.findViewById(R.id.tv_person_numb);
        statusView = (TextView) convertView.findViewById(R.id.tv_title_stata_item);

        campaign = campaigns.get(position);


        // The image is only requested when text3 is non-empty; otherwise the row keeps the image
        // its layout declares. The path joins the event's text1 as folder and text3 as file name.
        if (campaign.getText3() != null && campaign.getText3().length()>0) {
            imageUrl = "http://server.example//VHS-RUN/uploads/event/" + campaign.getText1() + "/" + campaign.getText3();
            App.getInstance().displayImage(imageUrl, campImage, displayOptions);
        }
        // text7 selects one of four states, "0" through "3", each with its own icon and caption;
        // any other value leaves the status icon and caption as the layout defines them.
        if(campaign.getText7().equals("0")){
            statusImage.setImageResource(R.drawable.activity_not_join);
            statusView.setText("期待您的参与！");
        }else if (campaign.getText7().equals("1")){
            statusImage.setImageResource(R.drawable.activity_joined);
            statusView.setText("活动已经参与！");
        }else if(campaign.getText7().equals("2")){
            statusImage.setImageResource(R.drawable.activity_going);
            statusView.setText("活动正在进行中！");
        }else if(campaign.getText7().equals("3")){
            statusImage.setImageResource(R.drawable.activity_end);
            statusView.setText("活动已经结束！");
        }
        titleView.setText(campaign.getText2());
        timeView.setText( DateUtils.toDottedDate(campaign.getText4())+"—"+
                DateUtils.toDottedDate(campaign.getText5()));
        String text6=campaign.getText6();
        if(text6==null || text6.isEmpty()){
            text6="0";
        }
        // A null, empty or literal "null" participant count in text6 is shown as 0, so the row
        // never displays the word null.
        if(text6 != null && (text6.length()==0||text6.equals("null"))){
            text6="0";
        }
        personView.setText(text6);
        return convertView;
    }
}
