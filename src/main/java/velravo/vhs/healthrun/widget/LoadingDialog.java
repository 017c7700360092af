/*
 * Shows a non-cancelable dialog with a loading layout and a message; the message is stored at
 * construction and placed into the layout when onCreate runs.
 */
package velravo.vhs.healthrun.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import velravo.vhs.healthrun.R;

public class LoadingDialog extends AlertDialog {
	private String message = null;
	private TextView messageView;

	public LoadingDialog(Context context, String msg) {
		super(context);
		message = msg;
		// The back key cannot close it, so the caller must dismiss it.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tips_loading);
		messageView = (TextView) findViewById(R.id.tips_loading_msg);
		messageView.setText(message);
	}
}
