// Stand-in for RongCloud IMKit's conversation fragment (io.rong.imkit.fragment.ConversationFragment),
// which no registry serves. The app's conversation layout hosts it by class name; with no IM server
// here it shows the conversation's title (the title query parameter of the activity's rong:// URI)
// over an empty message area.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConversationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setGravity(Gravity.CENTER);
		Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
		view.setHint(uri == null ? null : uri.getQueryParameter("title"));
		return view;
	}
}
