/*
 * Foreground service that keeps the step sensor running across screen changes. onCreate turns on
 * StepCounter's sensor and registers a receiver for screen on and off. When the screen goes off,
 * the receiver stops the sensor, takes a wake lock and, through a Handler, checks 1 s later
 * whether the sensor runs; if not, it activates it and checks again every 1.5 s. When the screen
 * comes back on, pending checks are dropped, the lock is released and the sensor restarted.
 * onStartCommand sets isRunning once and posts the ongoing notification; onDestroy undoes the
 * setup.
 */
package com.taltator.vhealth.company.coodoo;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.step.StepCounter;
import velravo.vhs.healthrun.step.WakeLockManager;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;

public class AccelerometerService extends Service {
	
	private final static int serviceId = AccelerometerService.class.hashCode();
	/**
	 * Shared flag: set by the first onStartCommand and cleared in onDestroy, so later starts skip
	 * building the notification again.
	 */
	public static Boolean isRunning = false;
	
	/**
	 * Holds the retry count and the handler that schedules sensor checks, so the screen-on branch
	 * and onDestroy can cancel pending checks.
	 */
	private class ScreenStateReceiver extends BroadcastReceiver {
		/**
		 * Number of reactivation attempts since the last screen event; reset to 0 on every screen
		 * off and screen on.
		 */
		long delayCount = 0;
		Handler handler;
		@Override
		public void onReceive(final Context context, Intent intent) {
			// The sensor is stopped first and a wake lock taken, so the CPU stays awake for the
			// delayed reactivation scheduled below.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				logger.errorIfEnabled("Screen off and acquire wake lock now.");
				AccelerometerService.deactivateSensor();
				
				WakeLockManager.getInstance().acquire(context);
				
				delayCount = 0;
				// Weak reference so pending messages do not keep the receiver reachable; once it
				// is collected, messages are ignored.
				final WeakReference<ScreenStateReceiver> screenRef = new WeakReference<ScreenStateReceiver>(this);
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						ScreenStateReceiver ssr = screenRef.get();
						if (ssr != null) {
							switch (msg.what) {
							case 1:
								// Retries only while the screen is still off and the sensor
								// reports stopped. After each activation another check runs 1500
								// ms later, so the loop ends once the sensor runs or the screen
								// turns on.
								if (!AppConfig.isScreenOn2(context)) { //we are maybe in the sleep state
									if (!StepCounter.getInstanceFromApp().isSensorRunning()) {
										ssr.delayCount = ssr.delayCount + 1;
										logger.errorIfEnabled( "Activate the sensor after wake lock in 1s.");
										activateSensor();
										ssr.handler.sendEmptyMessageDelayed(1, 1500);
									} 
								}
								break;
							}
						}
						
					}

					
				};
				
				// The first check is 1000 ms away and the field is assigned right after, so
				// ssr.handler is already set when the retry uses it.
				handler.sendEmptyMessageDelayed(1, 1000);
				this.handler = handler;
				
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				logger.errorIfEnabled("Screen on and release wake lock now.");
				// Dropping queued checks keeps a reactivation from firing after the screen is back
				// on.
				if (this.handler != null) {
					this.handler.removeMessages(1);
					this.delayCount = 0;
				}
				// The sensor is switched off, the lock released, then the sensor switched on again
				// in that order.
				AccelerometerService.deactivateSensor();
				WakeLockManager.getInstance().release();
				AccelerometerService.activateSensor();
			}
		}
	}
	
	private static final TagLogger logger = LoggerProvider.getLoggerForTag(AccelerometerService.class.getSimpleName());
	
	/**
	 * Static, so the StepCounter obtained in setUp is kept across service instances and fetched
	 * only while the field is null.
	 */
	private static StepCounter stepCounter;
	private ScreenStateReceiver screenReceiver;
	
	static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	/**
	 * Static and synchronized on the class, so activation and deactivation from the receiver, its
	 * handler and onDestroy run one at a time.
	 */
	private static synchronized void activateSensor() {
		StepCounter.getInstanceFromApp().activateSensor();
	}
	
	private static synchronized void deactivateSensor() {
		StepCounter.getInstanceFromApp().deactivateSensor();
	}
	
	/**
	 * Called from onCreate; the counter and receiver are created only while their fields are null,
	 * but activateSensor runs on every call.
	 */
	private void setUp() {
		if (stepCounter == null)
			stepCounter = StepCounter.getInstance(this);
		stepCounter.activateSensor();

		if (screenReceiver == null) {
			screenReceiver = new ScreenStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenReceiver, filter);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setUp();
	}

	@Override
	public void onDestroy() {
		
		// Releases the lock, drops pending checks and unregisters the receiver before stopping the
		// sensor. Exceptions from unregistering are swallowed, so the later steps still run.
		WakeLockManager.getInstance().release();
		
		try {
			if (screenReceiver != null) {
				if (screenReceiver.handler != null) {
					screenReceiver.handler.removeMessages(1);
				}
				unregisterReceiver(screenReceiver);
				screenReceiver = null;
			}
		} catch (Exception e) {}
		
		deactivateSensor();
		synchronized (isRunning) {
			isRunning = false;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Double check: the unlocked test skips the work on repeat starts, and the locked recheck
		// returns early if another start got there first.
		if (!isRunning) {
			synchronized (isRunning) {
				if (isRunning)
					return START_STICKY; // in case of duplicated start
				else{
					isRunning = true;
				}

			}
		
			// A tap on the notification opens CoolActionActivity with its declared parent stack;
			// FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 0.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(CoolActionActivity.class);
	        stackBuilder.addNextIntent(new Intent(this, CoolActionActivity.class));
	        PendingIntent pendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            
			Notification notice = new NotificationCompat.Builder(this).
			        setLargeIcon(bm).setSmallIcon(R.drawable.ic_launcher).setContentText("“悦步”正在记录您的步数")
			        .setContentTitle("悦步").setContentIntent(pendingIntent).setAutoCancel(false)
			        .build();

			logger.debugIfEnabled("Set service running in foreground.");
			startForeground(-1219, notice);
			super.onStartCommand(intent, flags, startId);
		}
		// START_STICKY is returned on every path, so the system recreates the service after
		// killing it.
		return START_STICKY;
	}

}
