// Stand-in for RongCloud IMLib (io.rong.imlib.model.UserInfo), which no registry serves.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

	public UserInfo(String userId, String name, Uri portraitUri) {
	}
}
