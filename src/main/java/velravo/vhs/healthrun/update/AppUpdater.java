/*
 * Shows an update prompt and, on confirmation, opens the download page in whatever app handles the
 * web link. The caller picks forced or optional mode per call; in forced mode, declining finishes
 * the hosting Activity.
 */
package velravo.vhs.healthrun.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import velravo.vhs.healthrun.R;

/**
 * 版本更新：提示下载新版本，确定后打开应用下载页
 */
public class AppUpdater {
	/** 应用下载页 */
	public static final String DOWNLOAD_URL = "http://download.example/healthrun/download.html";

	/**
	 * Used both to build the dialog and to launch the download intent. It must be an Activity for
	 * forced mode to close anything.
	 */
	private Context context;

	public AppUpdater(Context context) {
		this.context = context;
	}

	/**
	 * 显示更新对话框
	 * 
	 * @param force
	 *            强制更新：不可取消，选“以后再说”即退出
	 */
	public void showUpdateDialog(final boolean force) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.update_title);
		builder.setMessage(R.string.update_message);
		builder.setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_VIEW on an http Uri lets the system choose a browser or other viewer for
				// the page.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL));
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The finish only happens when the Context really is an Activity. With any other
				// Context, declining in forced mode just closes the dialog.
				if (force && context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		// In forced mode, back and outside taps cannot dismiss the dialog, so the user must pick
		// one of the two buttons.
		builder.setCancelable(!force);
		builder.show();
	}
}
