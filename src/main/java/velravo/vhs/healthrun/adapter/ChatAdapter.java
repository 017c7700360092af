/*
 * Backs a chat conversation list: prepend puts older messages at the top, addUnique appends newer
 * ones while skipping equal messages, and getView draws each one as a right or left bubble. The
 * signed-in member id is read once from the user_info preferences at construction and compared
 * with each message's text2 to choose the side. Messages whose text6 is "2" are voice notes. Their
 * bubble shows no text, and a tap streams the file through VoicePlayer while animating the bubble.
 * stopVoice lets the host stop whatever is playing.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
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
import velravo.vhs.healthrun.activity.HealthFriendDetailActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.ChatMessage;
import velravo.vhs.healthrun.util.VoicePlayer;

/**
 * 聊天消息列表适配器
 */
public class ChatAdapter extends BaseAdapter {
    private SharedPreferences prefs;
    private Context context;
    String memberId;

    List<ChatMessage> messages;
    private LayoutInflater inflater;

    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.portrait_male)
            .showImageOnFail(R.drawable.portrait_male)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
            .build();
    String headUrl;

    /**
     * 构造函数
     * @param context 上下文
     */
    public ChatAdapter(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Read once here, so later preference changes do not reach this adapter. When the key is
        // absent memberId is null, the equals check in getView is always false, and every message
        // uses the left layout.
        this.memberId = prefs.getString("member_id", null);

        inflater = LayoutInflater.from(context);
        this.messages = new ArrayList<>();
    }

    /**
     * 清空列表
     */
    public void clear() {
        messages.clear();
    }

    /**
     * 预写列表
     * @param messages 列表值
     */
    public void prepend(List<ChatMessage> messages) {
        // Null or empty input is ignored; otherwise the batch is inserted at index 0 in its own
        // order, ahead of all current messages.
        if (messages != null && messages.size() > 0) {
            this.messages.addAll(0, messages);
        }
    }

    public void stopVoice() {
        // Stops playback through VoicePlayer. Whether a bubble's playing flag and background are
        // reset depends on VoicePlayer then calling that bubble's onComplete.
        VoicePlayer.stopPlayback();
    }

    /**
     * 新增唯一值
     * @param messages 列表值
     */
    public void addUnique(List<ChatMessage> messages) {

        // Duplicates are detected with ChatMessage.equals through a linear scan. An item
        // repeated inside the argument is added once, because the first copy is already in the
        // list when the second is checked.
        for (ChatMessage message : messages) {
            if (!this.messages.contains(message)) {
                this.messages.add(message);
            }
        }
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessage message = this.messages.get(position);
        View content;

        int side;

        // Own messages, where text2 equals memberId, use the right-hand layout and side 1; all
        // others use the left layout and side 2.
        if (message.getText2().equals(memberId)) {
            content = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
            side = 1;
        } else {
            content = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
            side = 2;
        }

        // The holder is built fresh on each call and never set as a tag; it only gives the click
        // listeners below final references to this row's views.
        final ViewHolder holder = new ViewHolder();
        holder.avatarView = (ImageView) content.findViewById(R.id.iv_userhead);
        holder.sendTimeView = (TextView) content.findViewById(R.id.tv_sendtime);
        holder.userNameView = (TextView) content.findViewById(R.id.tv_username);
        holder.contentView = (TextView) content.findViewById(R.id.tv_chatcontent);

        // Every bubble first gets the animated voice background; text messages replace it further
        // down, so only voice notes keep it.
        if (side == 1) {

            holder.contentView.setBackgroundResource(R.anim.left_voice);
        } else {

            holder.contentView.setBackgroundResource(R.anim.right_voice);
        }


        // A text3 of two characters or fewer counts as no photo and shows the default portrait.
        // Otherwise the avatar path joins the sender id from text2 and the file name from text3.
        if (message.getText3().length()>2){
            headUrl = "http://server.example//VHS-RUN/uploads/member/" + message.getText2() + "/" + message.getText3();
            App.getInstance().displayImage(headUrl, holder.avatarView, avatarOptions);
        }else{
            holder.avatarView.setImageResource(R.drawable.portrait_male);
        }

        holder.sendTimeView.setText(message.getText9());
        holder.userNameView.setText(message.getText4());
        // For voice notes the bubble text is cleared, because text7 holds the audio file name used
        // to build the playback path.
        if (message.getText6().equals("2")) {
            holder.contentView.setText("");
        } else {
            holder.contentView.setText(message.getText7());

            if (side == 1) {
                holder.contentView.setBackgroundResource(R.drawable.chatto_bg);
            } else {
                holder.contentView.setBackgroundResource(R.drawable.chatfrom_bg);
            }
        }
        /**
         * 头像点击事件
         */
        holder.avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the sender's friend detail screen, passing the nickname
                // from text4 and the member id from text2 as runner_id.
                Intent intent = new Intent(context, HealthFriendDetailActivity.class);
                intent.putExtra("nickname", message.getText4());
                intent.putExtra("runner_id", message.getText2());
                context.startActivity(intent);
            }
        });
        /**
         * 播放语音，和动态背景
         */

        final int finalSide = side;
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            // Per-bubble flag, true from onStart until onComplete; it decides whether a tap stops
            // playback or starts it.
            private boolean playing = false;
            @Override
            public void onClick(View v) {
                // Taps on text messages do nothing. The voice path joins text1 as folder and text7
                // as file name and is written to the shared voiceUrl field just before use.
                if (message.getText6().equals("2")) {
                    voiceUrl = "http://server.example/VHS-RUN/uploads/chat/" + message.getText1() + "/" + message.getText7();
                    // A second tap while playing stops playback instead of opening another stream.
                    if (playing) {
                        VoicePlayer.stopPlayback();
                    } else {
                        VoicePlayer.play(voiceUrl, new VoicePlayer.PlayListener() {
                            AnimationDrawable animation;
                            @Override
                            public void onComplete() {
                                playing = false;
                                if (animation != null) {
                                    animation.stop();
                                }
                                if (finalSide == 1) {
                                    holder.contentView.setBackgroundResource(R.drawable.voice_left_3);
                                } else {
                                    holder.contentView.setBackgroundResource(R.drawable.voice_right_3);
                                }
                            }

                            @Override
                            public void onStart() {
                                playing = true;
                                if (finalSide == 1) {
                                    holder.contentView.setBackgroundResource(R.anim.left_voice);
                                } else {
                                    holder.contentView.setBackgroundResource(R.anim.right_voice);
                                }
                                // The cast holds because the background was just set from an
                                // animation resource. onComplete later stops this animation and
                                // sets the static voice frame for the bubble's side.
                                animation = (AnimationDrawable) holder.contentView.getBackground();
                                animation.start();
                            }
                        });
                    }
                }
            }
        });
        return content;
    }

    /**
     * Shared by every bubble's click handler; each tap overwrites it immediately before passing it
     * to VoicePlayer.play.
     */
    private String voiceUrl;

    static class ViewHolder {
        public TextView sendTimeView;
        public TextView userNameView;
        public TextView contentView;
        public ImageView avatarView;
    }
}
