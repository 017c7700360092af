// Stand-in for RongCloud IMKit (io.rong.imkit.widget.provider.ImageInputProvider), which no registry serves: the
// conversation panel entry for picking an image from the device.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {

	public ImageInputProvider(RongContext context) {
		super(context);
	}
}
