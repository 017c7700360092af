/*
 * Shows a title-less alert dialog when an alarm fires: on creation it plays a chime once and
 * vibrates once, shows the "title" extra as the message, and closes when the confirm view is
 * tapped.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import velravo.vhs.healthrun.R;

public class AlarmAlertActivity extends Activity {

	TextView contentText;
	TextView confirmButton;

	private void playAlertSound(Context context) {
		// MediaPlayer.create already returns a prepared player
		MediaPlayer mp = MediaPlayer.create(context, R.raw.chime);
        try {
            mp.setLooping(false);
            mp.setVolume(1.0f, 1.0f);
            // The player releases itself when playback ends, since no field keeps a reference to
            // it; with looping off, that happens after a single play.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits 400 ms and then vibrates for 1000 ms, and the repeat index -1 makes it
		// run once.
		vibrator.vibrate(new long[] { 400, 1000 }, -1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmalertactivity_dialog);

		playAlertSound(this);
		vibrate(this);
        
		contentText = (TextView) findViewById(R.id.tv_alarm_deloag_context);
		Bundle bundle = getIntent().getExtras();
		// Without extras, the message keeps the layout's own text.
		if(bundle!=null){
			contentText.setText(bundle.getString("title"));
		}

		confirmButton = (TextView) findViewById(R.id.tv_alarm_deloag_queding);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
