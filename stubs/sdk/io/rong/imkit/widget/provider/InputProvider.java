// Stand-in for RongCloud IMKit (io.rong.imkit.widget.provider.InputProvider), which no registry serves.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

	protected InputProvider(RongContext context) {
	}

	/** An entry of the conversation screen's "more" panel (image, camera...). */
	public abstract static class ExtendProvider extends InputProvider {
		protected ExtendProvider(RongContext context) {
			super(context);
		}
	}
}
