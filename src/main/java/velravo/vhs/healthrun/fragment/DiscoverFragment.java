/*
 * Discover tab fragment that inflates a layout with two clickable rows and launches a different
 * screen for each. Clicking the friends row also stamps the current time into the
 * message-notification preferences before opening the friends screen. The preferences handle is
 * obtained in onCreateView, so clicks are handled only after the view exists.
 */
package velravo.vhs.healthrun.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.HealthFriendActivity;
import velravo.vhs.healthrun.club.activity.ClubListActivity;

public class DiscoverFragment extends Fragment implements View.OnClickListener{
	private SharedPreferences messagePrefs;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.dateFrendsRunRL:
			// Stores the click time in milliseconds under last_message_time; apply writes
			// asynchronously, so the activity launch below is not delayed by disk I/O.
			messagePrefs.edit().putLong("last_message_time", System.currentTimeMillis()).apply();
			Intent dateFrendsRunIntent = new Intent();
			dateFrendsRunIntent.setClass(getActivity(), HealthFriendActivity.class);
			startActivity(dateFrendsRunIntent);
			break;
		case R.id.groupRL:
			Intent groupIntent = new Intent();
			groupIntent.setClass(getActivity(), ClubListActivity.class);
			startActivity(groupIntent);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_discover, container, false);
		super.onCreate(savedInstanceState);

		//初始化布局与方法
		root.findViewById(R.id.dateFrendsRunRL).setOnClickListener(this);
		root.findViewById(R.id.groupRL).setOnClickListener(this);
		// Kept as a field because onClick needs it; it is loaded here, after the listeners are
		// attached.
		messagePrefs = getActivity().getSharedPreferences("message_notification",Context.MODE_PRIVATE);

		return  root;
	}
}
