/*
 * Shows the members of a group chat with an avatar and a name per row. setGroups rebuilds the list
 * so the signed-in user, read from the user_info preferences, comes first, followed by the given
 * friends in order. Each row is built from a Friend whose text1 is the member id, text2 the
 * display name and text3 the photo file.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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
import velravo.vhs.healthrun.entity.Friend;

/**
 *群聊的适配器
 */
public class GroupChatAdapter extends BaseAdapter {
    List<Friend> groups;
    Friend group;
    String photo,groupName,memberId;
    /**
     * Static, so these views are shared by every instance of the adapter and are overwritten on
     * each getView call.
     */
    private static TextView nameView;
    private static ImageView iconView;
    private LayoutInflater inflater;
    private Context context ;

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.hear_sex_man)
            .showImageOnFail(R.drawable.hear_sex_man)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
            .build();
    String imageUrl;

    /**
     *构造函数
     * @param context 上下文
     */
    public GroupChatAdapter(Context context){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.groups = new ArrayList<>();
    }

    /**
     *加入字段到群聊的列表（是本人的信息）
     */
    private void addCurrentUser() {
        // Missing preferences yield nulls, so the self row may show no name and the default icon.
        SharedPreferences prefs = this.context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String memberId = prefs.getString("member_id", null);
        String nickname = prefs.getString("nickname", null);
        String photo = prefs.getString("photo", null);

        Friend group = new Friend();
        group.setText1(memberId);
        group.setText2(nickname);
        group.setText3(photo);
        groups.add(group);

    }

    /**
     *添加本人的群聊列表
     * @param groups 列表值
     */
    public void setGroups(List<Friend> groups) {
        // Clearing before adding the current user keeps exactly one self entry at position 0,
        // however often setGroups runs.
        this.groups.clear();

        addCurrentUser();
        this.groups.addAll(groups);

    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.about_groupchat_item, null);
        iconView = (ImageView) convertView.findViewById(R.id.iv_groupchart_icon);
        nameView = (TextView) convertView.findViewById(R.id.tv_groupchart_name);

        group = groups.get(position);
        photo = group.getText3();
        groupName = group.getText2();
        memberId = group.getText1();
        // A null, empty or literal "null" photo shows the default icon; otherwise the path joins
        // the member id and the photo name.
        if (photo != null && !photo.equals("null") && photo.length() > 0) {
            imageUrl = "http://server.example/VHS-RUN/uploads/member/" + memberId + "/" + photo;
            App.getInstance().displayImage(imageUrl, iconView, imageOptions);
        } else {
            iconView.setImageResource(R.drawable.hear_sex_man);
        }
        nameView.setText(groupName);
        return convertView;

    }

}
