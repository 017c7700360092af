// Stand-in for RongCloud IMKit (io.rong.imkit.widget.provider.CameraInputProvider), which no registry serves: the
// conversation panel entry for taking a photo.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {

	public CameraInputProvider(RongContext context) {
		super(context);
	}
}
