/*
 * Shows a four-page swipeable user guide in a ScrollViewGroup, with a page indicator bound to it;
 * the back image on the last page closes the activity. The activity registers itself with App in
 * onCreate and unregisters in onDestroy.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.widget.PageControlView;
import velravo.vhs.healthrun.widget.ScrollViewGroup;

public class UserGuideActivity extends Activity{
	private ScrollViewGroup scrollGroup;
	private PageControlView pageControl;
	private ImageView backButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_guide);
		App.getInstance().addActivity(this);
		
		View guide01 = null;
		View guide02 = null;
		View guide03 = null;
		View guide04 = null;
		
		scrollGroup = (ScrollViewGroup) findViewById(R.id.scrollViewGroup_user_guide);
		
		// Pages are added in display order, and index 0 is shown first.
		guide01 = View.inflate(this, R.layout.layout_user_guide01, null);
		scrollGroup.addView(guide01);
		
		guide02 = View.inflate(this, R.layout.layout_user_guide02, null);
		scrollGroup.addView(guide02);
		
		guide03 = View.inflate(this, R.layout.layout_user_guide03, null);
		scrollGroup.addView(guide03);
		
		guide04 = View.inflate(this, R.layout.layout_user_guide04, null);
		scrollGroup.addView(guide04);
		
		scrollGroup.setCurrentScreenIndex(0);
		
		pageControl = (PageControlView) findViewById(R.id.pageControl_user_guide);
		// Bound only after all four pages are added and the start index is set.
		pageControl.bindScrollViewGroup(scrollGroup);
		
		// The back button is part of the fourth page's layout, so it is found through guide04
		// rather than the activity's content view.
		backButton = (ImageView) guide04.findViewById(R.id.ib_back_user_guide);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserGuideActivity.this.finish();
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call made in onCreate.
		App.getInstance().removeActivity(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
