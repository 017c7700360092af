/*
 * Process-wide singleton that shows a cancelable progress dialog and records cancellation in a
 * static flag. show resets the flag and attaches message 1 as the dialog's cancel message. When
 * the user cancels, the handler receives that message and sets cancelled. dismiss closes the
 * current dialog and forgets it.
 */
package velravo.vhs.healthrun.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ProgressHelper {
	private Context context;
	private static ProgressHelper instance;
	public static boolean cancelled = false;
	private static ProgressDialog progressDialog;
	/**
	 * Message 1 is the cancel message attached in show. Receiving it sets the static flag that
	 * callers read.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				cancelled = true;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private ProgressHelper(Context context){
		this.context = context;
	}
	/**
	 * Only the first caller's context is stored. Later calls get the same instance whatever
	 * context they pass.
	 */
	public synchronized static ProgressHelper getInstance(Context context){
		if (instance == null) {
			instance = new ProgressHelper(context);
		}
		return instance;
	}
	public void dismiss() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				// The reference is cleared even when dismiss throws, so the next show starts from
				// a fresh dialog.
				progressDialog = null;
			}
		}
	}

	public void show(Context context, String title, String message) {
		try {
			cancelled = false;
			Message msg = Message.obtain(handler, 1);
			// Builds the dialog with the context passed to this call, not the one stored in the
			// singleton.
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(true);
			progressDialog.setCancelMessage(msg);
			progressDialog.show();
		} catch (Exception e) {

		}
	}
}
