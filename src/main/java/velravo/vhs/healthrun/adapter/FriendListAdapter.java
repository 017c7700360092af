/*
 * Renders friends with a name, a selection checkbox and a photo loaded through Universal Image
 * Loader. setData keeps the given list without notifying, so the caller refreshes after setting or
 * editing it.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.entity.Friend;

/**
 * 约跑好友列表的适配器：text1 会员id，text2 昵称，text3 头像，enabled 是否选中
 */
public class FriendListAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount works before setData is called.
     */
    private List<Friend> friends = new ArrayList<Friend>();
    private LayoutInflater inflater;

    public FriendListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置好友列表
     */
    public void setData(List<Friend> friends) {
        this.friends = friends;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friend_list_item, parent, false);
        }
        ImageView photoView = (ImageView) convertView.findViewById(R.id.iv_friend_photo);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_friend_name);
        CheckBox choice = (CheckBox) convertView.findViewById(R.id.ck_btn_yuepao);

        Friend friend = friends.get(position);
        nameView.setText(friend.getText2());
        // The check state is set on every bind because a recycled row would otherwise show another
        // friend's selection. The checkbox does not write back to the Friend here.
        choice.setChecked(friend.isEnabled());
        String photo = friend.getText3();
        // null, an empty string and the literal text "null" all count as no photo. The path is
        // built from text1 and then the file name; member id 42 with a.jpg ends in
        // /member/42/a.jpg.
        if (photo != null && photo.length() > 0 && !photo.equals("null")) {
            ImageLoader.getInstance().displayImage(
                    "http://server.example/VHS-RUN/uploads/member/" + friend.getText1() + "/" + photo, photoView);
        } else {
            // Clearing the image keeps a recycled row from showing the previous friend's photo.
            photoView.setImageDrawable(null);
        }
        return convertView;
    }
}
