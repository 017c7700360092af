/*
 * Displays images loaded by Universal Image Loader as circles by wrapping each bitmap in a
 * CircleDrawable, with cornerRadius passed as that drawable's margin.
 */
package velravo.vhs.healthrun.widget;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

public class RoundedBitmapDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {

	protected final int cornerRadius;

	public RoundedBitmapDisplayer() {
		// A zero margin makes the circle touch the shorter side.
		this(0);
	}
	public RoundedBitmapDisplayer(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	@Override
	public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, LoadedFrom loadedFrom) {
		// Only ImageView targets are accepted; anything else throws IllegalArgumentException.
		if (!(imageAware instanceof com.nostra13.universalimageloader.core.imageaware.ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		imageAware.setImageDrawable(new CircleDrawable(bitmap, cornerRadius));
	}
}
