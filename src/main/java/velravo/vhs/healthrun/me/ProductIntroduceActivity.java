/*
 * Shows a five-page swipeable product introduction. onCreate inflates the five page layouts into a
 * ScrollViewGroup in display order, selects page 0, and only then binds a PageControlView to the
 * group. The only exit control inside the pages sits on the fifth page and finishes the activity.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.widget.PageControlView;
import velravo.vhs.healthrun.widget.ScrollViewGroup;

public class ProductIntroduceActivity extends Activity{
	private ScrollViewGroup scrollViewGroup;
	private PageControlView pageControlView;
	private ImageView backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_introduce);
		App.getInstance().addActivity(this);
		
		scrollViewGroup = (ScrollViewGroup) findViewById(R.id.scrollViewGroup_product_introduce);
		scrollViewGroup.addView(View.inflate(this,R.layout.layout_product_introduce01, null));
		scrollViewGroup.addView(View.inflate(this,R.layout.layout_product_introduce02, null));
		scrollViewGroup.addView(View.inflate(this,R.layout.layout_product_introduce03, null));
		scrollViewGroup.addView(View.inflate(this,R.layout.layout_product_introduce04, null));
		
		// The fifth page is kept in a variable because its back button is looked up inside this
		// inflated view rather than through the activity's own findViewById.
		View convertView = View.inflate(this,R.layout.layout_product_introduce05, null);
		scrollViewGroup.addView(convertView);
		// 默认显示
		scrollViewGroup.setCurrentScreenIndex(0);
		
		pageControlView = (PageControlView) findViewById(R.id.pageControl_product_introduce);
		// Bound only after all five pages are added and the start index is set.
		pageControlView.bindScrollViewGroup(scrollViewGroup);
	
		backButton = (ImageView) convertView.findViewById(R.id.ib_back_product_introduce);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
