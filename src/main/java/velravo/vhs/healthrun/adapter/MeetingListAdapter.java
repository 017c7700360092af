/*
 * Shows meeting rows built from UserProfile objects, whose fields are read as meeting data.
 * getAvatar fills the title, getAccount and getPassword the host and participant line, getToken
 * the place, and getAddress and getEmail the time range. addMeetings appends rows and sets one
 * mode for every row: mode 1 shows each row's sign-in state, any other value hides it.
 * clearMeetings empties the list. Neither method refreshes the view, so callers notify the adapter
 * themselves.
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
import velravo.vhs.healthrun.entity.UserProfile;

public class MeetingListAdapter extends BaseAdapter
{
    Context context;
    List<UserProfile> meetings;
    /**
     * This field and the view fields below hold the row bound by the latest getView call and are
     * overwritten each time.
     */
    UserProfile meeting;
    /**
     * Defaults to 2, so before any addMeetings call the rows hide the sign-in status.
     */
    int mode = 2;
    ImageView meetingImage;
    ImageView activityImage;
    TextView titleText;
    TextView tv_time_item;
    TextView addressText;
    TextView hostText;
    TextView signStatusText;

    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.layout_bg2)
            .showImageOnFail(R.drawable.layout_bg2)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
            .build();

    public MeetingListAdapter(Context context)
    {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        meetings = new ArrayList<UserProfile>();
    }

    public void clearMeetings()
    {
        meetings.clear();
    }

    /**
     * The mode passed last applies to all rows, including rows added by earlier calls.
     */
    public void addMeetings(List<UserProfile> meetings, int mode)
    {
        this.mode=mode;
        this.meetings.addAll(meetings);
    }

    @Override
    public int getCount()
    {
        return meetings.size();
    }

    @Override
    public Object getItem(int position)
    {
        return meetings.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Each call inflates a fresh row and ignores convertView. That is why the branches below
        // can hide views or change colours without resetting them for other rows.
        convertView = inflater.inflate(R.layout.meeting_list_item, null);
        meetingImage = (ImageView) convertView.findViewById(R.id.meetingImageView);
        activityImage = (ImageView) convertView.findViewById(R.id.iv_huodong);
        titleText = (TextView) convertView.findViewById(R.id.titleTV);
        tv_time_item = (TextView) convertView.findViewById(R.id.tv_time_item);
        addressText = (TextView) convertView.findViewById(R.id.addressTV);
        hostText = (TextView) convertView.findViewById(R.id.hostTV);
        signStatusText = (TextView) convertView.findViewById(R.id.signStatusTV);

        meeting = meetings.get(position);

        if (meeting.getPhone() != null && meeting.getPhone().length() > 0)
        {
        }


        // In mode 1, getCity must be non-null. The value "1" marks the meeting as signed in and
        // picks the ended-activity image; anything else picks the not-joined image and a distinct
        // text colour.
        if(mode==1){
            if (meeting.getCity().equals("1"))
            {
                activityImage.setImageResource(R.drawable.activity_end);
                signStatusText.setText("会议已签到");
            }
            else
            {
                activityImage.setImageResource(R.drawable.activity_not_join);
                signStatusText.setText("会议未签到");
                signStatusText.setTextColor(context.getResources().getColor(R.color.not_sign_text_color));
            }
        }
        else
        {
            activityImage.setVisibility(View.GONE);
            signStatusText.setVisibility(View.GONE);
        }

        hostText.setText("主持人："+meeting.getAccount()+"，参加人员："+meeting.getPassword());
        addressText.setText("会议地点："+meeting.getToken());
        titleText.setText(meeting.getAvatar());
        // The time range runs from getAddress() (the begin date) to getEmail(), joined by a dash.
        tv_time_item.setText("会议时间："+meeting.getAddress()+"—"+meeting.getEmail());
        return convertView;
    }
}
