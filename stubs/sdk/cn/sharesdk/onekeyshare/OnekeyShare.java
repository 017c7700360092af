// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare), which no registry serves.
// show() shares to the platform set with setPlatform, or else first lists the platforms to pick one.
// There are no share services here: of the share's parameters only the image path is kept; it goes
// through the customize callback, and the result comes back on the main thread through the callback
// the code set (onError when the image file to share is missing, else onComplete); without a callback
// this object's own handlers get it.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare implements PlatformActionListener {

	private static final String TAG = "OnekeyShare";

	private String imagePath;
	private String platform;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setUrl(String url) {
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setFilePath(String filePath) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** Silent or not, a share goes out without an edit page here. */
	public void setSilent(boolean silent) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		if (platform != null) {
			share(ShareSDK.getPlatform(platform));
			return;
		}
		final String[] names = ShareSDK.getPlatformNames();
		new AlertDialog.Builder(context)
				.setTitle("分享")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(ShareSDK.getPlatform(names[which]));
					}
				})
				.show();
	}

	private void share(final Platform target) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setImagePath(imagePath);
		if (customizeCallback != null) {
			customizeCallback.onShare(target, params);
		}
		final String image = params.getImagePath();
		final PlatformActionListener listener = callback != null ? callback : this;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (image != null && !"".equals(image) && !new File(image).isFile()) {
					listener.onError(target, Platform.ACTION_SHARE, new FileNotFoundException(image));
				} else {
					listener.onComplete(target, Platform.ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Log.w(TAG, "share to " + platform.getName() + " failed: " + t);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Log.d(TAG, "shared to " + platform.getName());
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Log.d(TAG, "share to " + platform.getName() + " cancelled");
	}
}
