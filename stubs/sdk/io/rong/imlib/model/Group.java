// Stand-in for RongCloud IMLib (io.rong.imlib.model.Group), which no registry serves.
package io.rong.imlib.model;

import android.net.Uri;

public class Group {

	public Group(String id, String name, Uri portraitUri) {
	}
}
