// Stand-in for PhotoView (uk.co.senab.photoview.PhotoViewAttacher), which no registry serves: only the
// tap listener the app sets.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
