/*
 * Loads the member's feedback conversation from a server and shows it as a chat list. onCreate
 * reads member_id from the user_info preferences and calls getAdviceDataThread. That method signs
 * the request, posts it on a background thread, turns each JSON record into up to two ChatEntity
 * rows, sorts them by time and hands the list to myHandler. The handler hides the progress overlay
 * and then does one of three things: binds a ChatAdapter, leaves the screen as it is on error, or
 * switches to FeedBackActivity when the server answers "-5". Coming back from FeedBackActivity
 * with result code 101 and hasUpdate "s" runs the load again.
 */
package velravo.vhs.healthrun.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.CommonUtils;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.me.FeedBackActivity;
import velravo.vhs.healthrun.msgshow.UndoBarController;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvicePageActivity extends Activity implements UndoBarController.UndoListener
{
    /**
     * The loading overlay is shown while a request is in flight and is hidden by every handler
     * outcome.
     */
    private FrameLayout pb;
    private ListView chatListView = null;
    private List<ChatEntity> chatList = null;
    private ChatAdapter chatAdapter = null;
    /**
     * This pattern is the one the comparator expects for chat times; any time that fails to parse
     * sorts ahead of all valid ones.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private Button btn_back;
    private Button btn_send;
    boolean jianghua;
    private String URL_GET_ADVICE_DATA;
    /**
     * Read once in onCreate and reused for the reload triggered from onActivityResult.
     */
    String username = null;
    /**
     * Message codes sent from the loader thread to myHandler; each load ends by sending one of
     * them.
     */
    private static final int GET_DATA_SUCCSEF = 501;
    private static final int GET_DATA_ERROR = 601;
    private static final int GET_DATA_EMPTY = 701;
    /**
     * The handler is created together with the activity, which Android builds on the main thread,
     * so handleMessage runs there and may touch views.
     */
    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case GET_DATA_SUCCSEF:
                    pb.setVisibility(View.GONE);
                    // This unchecked cast relies on the loader always putting a List<ChatEntity>
                    // in msg.obj for this code.
                    chatList = (List<ChatEntity>) msg.obj;
                    // Every successful load builds a new adapter over the new list instead of
                    // changing the old one.
                    chatAdapter = new ChatAdapter(AdvicePageActivity.this, chatList);
                    chatListView.setAdapter(chatAdapter);
                break;

                case GET_DATA_ERROR:
                    // On error only the overlay is hidden, so any list shown earlier stays
                    // visible.
                    pb.setVisibility(View.GONE);
                break;

                // "-5" means there is no feedback yet, so the user is sent straight to
                // FeedBackActivity and this screen closes. That activity is started without a
                // request code, so no reload follows when it returns.
                case GET_DATA_EMPTY:
                    pb.setVisibility(View.GONE);
                    Intent it = new Intent();
                    it.setClass(AdvicePageActivity.this, FeedBackActivity.class);
                    startActivity(it);
                    AdvicePageActivity.this.finish();
                break;
            }
        }
    };

    /**
     * Every call starts a new thread. There is no cancellation, so the result may arrive after the
     * activity has finished.
     */
    private void getAdviceDataThread(String userName)
    {
        final String commitUrl=URL_GET_ADVICE_DATA;
        final String username = userName;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The timestamp is sent as whole seconds since the epoch, written in decimal.
                    String time = (new Date().getTime() / 1000) + "";
                    // The signature is hashed twice: first over member id, salt and time, then
                    // over the first 8 characters joined to the last 8 characters of that first
                    // hash. A first hash shorter than 8 characters makes substring throw, and the
                    // load ends as GET_DATA_ERROR.
                    String code = CommonUtils.md5(username + "SIGNING_SALT_PLACEHOLDER"
                            + time);
                    code = CommonUtils.md5(code.substring(0, 8)
                            + code.substring(code.length() - 8, code.length()));

                    List<NameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("time", time));
                    pairs.add(new BasicNameValuePair("resource_name", "examplevendor"));
                    pairs.add(new BasicNameValuePair("member_id", username));
                    pairs.add(new BasicNameValuePair("code", code));

                    String result = HttpUtil.post(
                            AppConfig.connectTimeout,
                            AppConfig.connectTimeout,
                            commitUrl,
                            pairs);
                    // Replies longer than 10 characters are parsed as a JSON array, and shorter
                    // ones are treated as status codes. For example, "[]" has length 2 and is not
                    // "-5", so it ends up as GET_DATA_ERROR, not as an empty list.
                    if (result != null && result.length() > 10)
                    {
                        JSONArray array = new JSONArray(result);
                        List<ChatEntity> loaded = new ArrayList<>();
                        int len = array.length();
                        for(int i = 0; i < len; i++)
                        {
                            JSONObject obj = array.getJSONObject(i);
                            if(obj != null)
                            {
                                // getString throws if a key is missing, which fails the whole
                                // load. A JSON null comes back as the text "null", which is why
                                // the checks below test for that text.
                                String feedbackContent = obj.getString("CONTENT");
                                String feedbackMembId = obj.getString("FEEDBACK_MEMBER_ID");
                                String feedbackTime = obj.getString("FEEDBACK_TIME");
                                String contentRepley = obj.getString("REPLY_MEMBER_ID");
                                String replyContent = obj.getString("REPLY_CONTENT");
                                String replyTime = obj.getString("REPLY_TIME");

                                // Each record gives the member's own message only when its member
                                // id is longer than 2 characters and not "null". The same rule
                                // applies to the reply below, so a record produces zero, one or
                                // two rows.
                                if(feedbackMembId != null && feedbackMembId.length() > 2 && !feedbackMembId.equals("null"))
                                {
                                    ChatEntity entityFrom = new ChatEntity();
                                    // false marks a row the member sent, drawn with
                                    // advice_to_item; true marks a reply, drawn with
                                    // advice_from_item.
                                    entityFrom.setComeMsg(false);
                                    entityFrom.setContent(feedbackContent);
                                    entityFrom.setChatTime(feedbackTime);
                                    loaded.add(entityFrom);

                                }
                                if(contentRepley != null && contentRepley.length() > 2 && !contentRepley.equals("null"))
                                {
                                    ChatEntity entityTo = new ChatEntity();
                                    entityTo.setComeMsg(true);
                                    entityTo.setContent(replyContent);
                                    entityTo.setChatTime(replyTime);
                                    loaded.add(entityTo);
                                }
                            }

                        }
                        Comparator<ChatEntity> comparator = new ChatShortComparator();
                        // Collections.sort is stable. Rows with equal timestamps therefore keep
                        // load order, which puts a message before its reply.
                        Collections.sort(loaded, comparator);
                        Message msg = Message.obtain();
                        msg.what = GET_DATA_SUCCSEF;
                        // The whole list is handed to the main thread, and this thread no longer
                        // touches it afterwards.
                        msg.obj = loaded;
                        myHandler.sendMessage(msg);
                    }
                    else if(result != null && result.equals("-5"))
                    {
                        Message msg = Message.obtain();
                        msg.what = GET_DATA_EMPTY;
                        myHandler.sendMessage(msg);
                    }
                    else
                    {
                        Message msg = Message.obtain();
                        msg.what = GET_DATA_ERROR;
                        myHandler.sendMessage(msg);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = GET_DATA_ERROR;
                    myHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the result code is checked, so FeedBackActivity must finish with 101; the request
        // code 101 is ignored here.
        if(101 == resultCode)
        {
            if(data != null)
            {
                String result = data.getExtras().getString("hasUpdate");
                if (result != null && result.equals("s"))
                {
                    // The overlay is shown again until the handler hides it for the reload.
                    pb.setVisibility(View.VISIBLE);
                    getAdviceDataThread(username);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // This call must come before setContentView, because Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.advice_main);

        btn_back = (Button) findViewById(R.id.btn_back_feed_back);
        btn_send = (Button) findViewById(R.id.btn_send_feed_back);
        chatListView = (ListView) findViewById(R.id.adviceListvew);
        pb = (FrameLayout) findViewById(R.id.pb_banner_detail);
        pb.setVisibility(View.VISIBLE);

        SharedPreferences settings = getSharedPreferences("user_info", 0);
        // When no member id is stored this gives "", and the request still goes out with an empty
        // member_id.
        username = settings.getString("member_id", "");

        URL_GET_ADVICE_DATA = "http://healthrun.example/index.php?m=VhsInterface&a=getAdviceData";
        // This starts as an empty placeholder and is not bound to any adapter until a success
        // message arrives.
        chatList = new ArrayList<>();

        getAdviceDataThread(username);

        btn_back.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AdvicePageActivity.this.finish();
            }
        });

        btn_send.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent();
                it.setClass(AdvicePageActivity.this, FeedBackActivity.class);
                // 101 is the request code; onActivityResult compares the result code instead.
                startActivityForResult(it,101);
            }
        });
    }

    /**
     * UndoBarController callbacks are deliberately ignored on this screen.
     */
    @Override
    public void onUndo(Parcelable token)
    {
    }


    /**
     * Two view types keep recycled rows separate, so a reply row is never reused for a sent
     * message.
     */
    private class ChatAdapter extends BaseAdapter
    {
        private Context context = null;
        private List<ChatEntity> chatList = null;
        private LayoutInflater inflater = null;
        /**
         * View type values must lie between 0 and getViewTypeCount() minus 1, which is why they
         * are 0 and 1 with a count of 2.
         */
        private int COME_MSG = 0;
        private int TO_MSG = 1;

        public ChatAdapter(Context context, List<ChatEntity> chatList)
        {
            this.context = context;
            this.chatList = chatList;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount()
        {
            return chatList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return chatList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getItemViewType(int position)
        {
            return chatList.get(position).isComeMsg() ? COME_MSG : TO_MSG;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ChatHolder holder;

            // A layout is inflated only when there is no recycled row. Because recycling respects
            // getItemViewType, a recycled view already has the right layout.
            if (convertView == null)
            {
                holder = new ChatHolder();
                if (chatList.get(position).isComeMsg())
                {
                    convertView = inflater.inflate(R.layout.advice_from_item, null);
                }
                else
                {
                    convertView = inflater.inflate(R.layout.advice_to_item,null);
                }
                holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.userImageView = (ImageView) convertView.findViewById(R.id.iv_user_image);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ChatHolder) convertView.getTag();
            }
            holder.timeTextView.setText(chatList.get(position).getChatTime());
            holder.contentTextView.setText(chatList.get(position).getContent());
            holder.userImageView.setImageResource(chatList.get(position).getUserImage());
            return convertView;
        }

        /**
         * The holder caches a row's three views so findViewById runs once per inflated row, not on
         * every bind.
         */
        private class ChatHolder
        {
            private TextView timeTextView;
            private TextView contentTextView;
            private ImageView userImageView;
        }
    }

    /**
     * Orders chat rows from oldest to newest by their parsed time.
     */
    class ChatShortComparator implements Comparator<ChatEntity>
    {
        @Override
        public int compare(ChatEntity s1, ChatEntity s2)
        {
            String time1 = s1.getChatTime();
            String time2 = s2.getChatTime();

            long t1 = parseTime(time1);
            long t2 = parseTime(time2);
            // The longs are compared explicitly rather than subtracted, because t1 - t2 would
            // overflow when one side is Long.MIN_VALUE from a parse failure.
            if (t1 < t2)
            {
                return -1;
            }
            if (t1 == t2)
            {
                return 0;
            }

            return 1;

        }

        /**
         * An unparseable time becomes Long.MIN_VALUE. For example, "abc" sorts before every valid
         * time instead of aborting the sort.
         */
        private long parseTime(String time)
        {
            try
            {
                return sdf.parse(time).getTime();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                return Long.MIN_VALUE;
            }
        }
    }

}
