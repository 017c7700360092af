/*
 * Lists friend requests and messages for FriendMessageActivity. Each row shows either one avatar
 * or a grid of up to four. These come from the semicolon-separated member ids in text3 and photo
 * names in text4, followed by the nickname, a formatted time and the message text. A pending
 * request whose text starts with 我 gets an agree button. It passes the request id and row position
 * to the activity's replyGreet, so the adapter's context must be that activity.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.FriendMessageActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.FriendRequest;
import velravo.vhs.healthrun.util.DateUtils;

/**
 * 好友留言适配器
 */
public class FriendMessageAdapter extends BaseAdapter {

    List<FriendRequest> requests;
    Context context;

    TextView nicknameView,remarkView,signatureView;
    ImageView avatarView,avatarView1,avatarView2,avatarView3,avatarView4;
    TableLayout avatarTable;
    private Button agreeButton;
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.hear_sex_man)
            .showImageOnFail(R.drawable.hear_sex_man)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
            .build();
    String imageUrl;
    private String memberId;

    /**
     * 构造函数
     * @param context 上下文
     */
    public FriendMessageAdapter(Context context) {
        this.context = context;
        this.requests = new ArrayList<>();

        SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        memberId = settings.getString("member_id", null);
    }
    /**
     * list清理
     */
    public void clear() {
        requests.clear();
    }

    /**
     * 加入列表
     * @param requests 列表值
     */
    public void addAll(List<FriendRequest> requests) {
        // Unlike the other adapters here, addAll replaces the content: it clears first, so each
        // call shows only the given batch.
        this.clear();
        this.requests.addAll(requests);
    }

    @Override
    public int getCount() {
        return this.requests.size();
    }

    @Override
    public Object getItem(int position) {
        return this.requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position,View convertView,  ViewGroup parent) {

        // Each call inflates a new row and ignores convertView; the main avatar starts as
        // widget_dface until a photo or the default is applied.
        convertView = View.inflate(context, R.layout.about_message_item, null);
        avatarView = (ImageView)convertView.findViewById(R.id.iv_msg_item);
        avatarView.setImageResource(R.drawable.widget_dface);
        nicknameView = (TextView)convertView.findViewById(R.id.tv_msg_nc);
        remarkView = (TextView)convertView.findViewById(R.id.tv_msg_xmy);
        signatureView = (TextView)convertView.findViewById(R.id.tv_msg_qm);
        agreeButton = (Button)convertView.findViewById(R.id.btn_agree);
        avatarTable = (TableLayout)convertView.findViewById(R.id.iv_tab_row);
        avatarView1 = (ImageView)convertView.findViewById(R.id.iv_msg_item1);
        avatarView2 = (ImageView)convertView.findViewById(R.id.iv_msg_item2);
        avatarView3 = (ImageView)convertView.findViewById(R.id.iv_msg_item3);
        avatarView4 = (ImageView)convertView.findViewById(R.id.iv_msg_item4);

        final FriendRequest request = requests.get(position);
        // An empty text4 means no photos, and the single avatar falls back to the default
        // portrait.
        if (request.getText4().length() > 0) {
            // The two strings are split in parallel: entry i of text3 is the member folder and
            // entry i of text4 the photo name. For example text3 "12;34" with text4 "a.jpg;b.jpg"
            // fills two grid slots.
            String[] text4 = request.getText4().split(";");
            String[] text3 = request.getText3().split(";");
            if (text4.length == 1) {
                // 8 and 0 are View.GONE and View.VISIBLE: a single photo hides the grid and shows
                // the large avatar.
                avatarTable.setVisibility(8);
                avatarView.setVisibility(0);
                // The single-photo URL uses the first entry of text3 and text4.
                imageUrl = "http://server.example//VHS-RUN/uploads/member/" + text3[0] + "/" + text4[0];
                // The whole text4 is checked here; since it is non-empty and splits to one entry,
                // only a literal "null" reaches the default image.
                if (!request.getText4().equals("null") && request.getText4().length() > 0) {
                    App.getInstance().displayImage(imageUrl, avatarView, avatarOptions);

                } else {
                    avatarView.setImageResource(R.drawable.hear_sex_man);
                }
            } else {
                // With several photos the grid is shown instead. The loop stops at the shorter
                // array, and only indexes 0 to 3 have a slot, so a fifth photo onward is skipped.
                avatarTable.setVisibility(0);
                avatarView.setVisibility(8);
                for (int i = 0; i < text4.length && i < text3.length; i++) {
                    imageUrl = "http://server.example//VHS-RUN/uploads/member/" + text3[i] + "/" + text4[i];
                    if (i == 0) {
                        // A slot whose photo name is empty or "null" shows the default portrait
                        // instead of requesting a path with no file.
                        if (!text4[i].equals("null") && text4[i].length() > 0) {
                            App.getInstance().displayImage(imageUrl, avatarView1, avatarOptions);
                        } else {
                            avatarView1.setImageResource(R.drawable.hear_sex_man);
                        }

                    } else if (i == 1) {
                        if (!text4[i].equals("null") && text4[i].length() > 0) {
                            App.getInstance().displayImage(imageUrl, avatarView2, avatarOptions);
                        } else {
                            avatarView2.setImageResource(R.drawable.hear_sex_man);
                        }
                    } else if (i == 2) {
                        if (!text4[i].equals("null") && text4[i].length() > 0) {
                            App.getInstance().displayImage(imageUrl, avatarView3, avatarOptions);
                        } else {
                            avatarView3.setImageResource(R.drawable.hear_sex_man);
                        }
                    } else if (i == 3) {
                        if (!text4[i].equals("null") && text4[i].length() > 0) {
                            App.getInstance().displayImage(imageUrl, avatarView4, avatarOptions);
                        } else {
                            avatarView4.setImageResource(R.drawable.hear_sex_man);
                        }
                    }
                }
            }
        } else {
            avatarView.setImageResource(R.drawable.hear_sex_man);
        }


        nicknameView.setText(request.getText5());
        remarkView.setText(DateUtils.formatChineseDateTime(request.getText7()));
        signatureView.setText(request.getText6());

        // Only rows whose status text2 is "0" and whose message starts with 我 swap the time for
        // the agree button. Putting the constant first keeps a null status from throwing.
        if ("0".equals(request.getText2()) && request.getText6().startsWith("我")) {
            remarkView.setVisibility(8);
            agreeButton.setVisibility(0);
            // The listener captures this row's request id and position. The cast requires the
            // context to be a FriendMessageActivity, otherwise a tap throws ClassCastException.
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FriendMessageActivity) context).replyGreet(request.getText1(), position);
                }
            });
        }

        return convertView;
    }
}
