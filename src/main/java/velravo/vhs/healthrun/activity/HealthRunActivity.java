/*
 * Hosts three tabs (health walk, campaigns, ranking) in a FragmentTabHost whose title text follows
 * the selected tab, and opens on the tab named by an optional "tag" extra. On each creation it
 * moves a counter in the sound_info preferences forward and plays a welcome clip on the first
 * visit and a login-again clip on the second. The activity registers with App on creation and
 * unregisters on destroy, releasing any player still held.
 */
package velravo.vhs.healthrun.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;

public class HealthRunActivity extends FragmentActivity {
	
	private FragmentTabHost tabHost;
	private TextView titleTV;
	private Button homeButton;
	private String tag;
	private SharedPreferences soundSp;
	private MediaPlayer player;

    /**
     * "welcome" goes "0" to "1" (welcome clip), then "1" to "2" (login-again clip); from "2" or
     * any other value no sound plays and "2" is rewritten.
     */
    private void playWelcomeSound() {
    	soundSp = getSharedPreferences("sound_info", Context.MODE_PRIVATE);
    	
    	String welcome = soundSp.getString("welcome", "0");
    	if(welcome.equals("0")) {
    		// Playback runs on a new thread, and the preference write below does not wait for it.
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    				player = new MediaPlayer();
    				player.release();
    				// create() returns a player that is already prepared, so start() can follow
    				// directly. The instance from the line above is released.
    				player = MediaPlayer.create(HealthRunActivity.this, R.raw.welcome);
    				releaseOnCompletion(player);
    				player.start();
    			}
    		}).start();
    		
    		soundSp.edit().putString("welcome", "1").commit();
    	} else if(welcome.equals("1")) {
    		soundSp.edit().putString("welcome", "2").commit();
    		this.playLoginAgainSound();
    	} else {
    		soundSp.edit().putString("welcome", "2").commit();
    	}
    }
    
    private void playLoginAgainSound() {
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			player = new MediaPlayer();
    			player.release();
    			player = MediaPlayer.create(HealthRunActivity.this, R.raw.loginagain);
    			releaseOnCompletion(player);
    			player.start();
    		}
    	}).start();   		
    }

    /**
     * Releases each player when its clip ends and clears the field only if it still points to that
     * player, so a newer player is not dropped.
     */
    private void releaseOnCompletion(MediaPlayer mp) {
    	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    		@Override
    		public void onCompletion(MediaPlayer done) {
    			done.release();
    			if (player == done) {
    				player = null;
    			}
    		}
    	});
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Optional "tag" extra naming the tab to open: "health_race", "campaign" or "ranking".
	    Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tag = bundle.getString("tag");
        }

		setContentView(R.layout.activity_health_run);
		// Paired with removeActivity in onDestroy.
		App.getInstance().addActivity(this);
		
		tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		titleTV = (TextView) findViewById(R.id.tv_title);
		homeButton = (Button) findViewById(R.id.btn_home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The tab fragments are placed in R.id.realtabcontent, and their state is managed by this
		// activity's support fragment manager.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		//健康行
		LayoutInflater inflater = LayoutInflater.from(this);
		View viewHealthRace = inflater.inflate(R.layout.tab_main, null);
		TextView tvTab1 = (TextView)viewHealthRace.findViewById(R.id.tv_tab);
		tvTab1.setText("健康行");
		// These tab tags are the ids matched in onTabChanged and the values accepted for the "tag"
		// extra.
		tabHost.addTab(tabHost.newTabSpec("health_race").setIndicator(viewHealthRace), HealthRaceFragment.class, null);
		//活动
		View viewCampaign = inflater.inflate(R.layout.tab_main, null);
		TextView tvTab2 = (TextView)viewCampaign.findViewById(R.id.tv_tab);
		tvTab2.setText("活动");
		tabHost.addTab(tabHost.newTabSpec("campaign").setIndicator(viewCampaign), AboutCampaignFragment.class, null);
		//排行榜
		View viewRanking = inflater.inflate(R.layout.tab_main, null);
		TextView tvTab3 = (TextView)viewRanking.findViewById(R.id.tv_tab);
		tvTab3.setText("排行榜");
		tabHost.addTab(tabHost.newTabSpec("ranking").setIndicator(viewRanking), AboutRankingFragment.class, null);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if("health_race".equals(tabId)) {
					titleTV.setText("健康行");
				} else if("campaign".equals(tabId)) {
					titleTV.setText("精彩活动");
				} else if("ranking".equals(tabId)) {
					titleTV.setText("排行榜");
				}
			}
		});
		
		playWelcomeSound();
		
		// Called after the change listener is registered, so switching to the named tab also
		// updates the title.
		if(!TextUtils.isEmpty(tag)) {
			tabHost.setCurrentTabByTag(tag);
		}
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().removeActivity(this);
        // Releases a clip that is still playing when the activity is destroyed, since the
        // completion listener would not run.
        if (player != null) {
            player.release();
            player = null;
        }
    }
	
}
