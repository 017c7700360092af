/*
 * Exercises the sport features end to end under Robolectric: GPS runs and rides, the pedometer,
 * sync, history, ranking, events, sharing and the pickers. Each test starts screens and services
 * the way a user reaches them and checks both the screens and the rows in LocalServer's store.
 * setUp clears the app's static singletons and logs in a fresh member, so each test begins with an
 * empty local database and a unique server member. startedService records each service controller
 * in services, and later steps destroy it through that list. fix feeds simulated GPS fixes, walk
 * feeds accelerometer samples, and the small view helpers read rows and labels back out of lists.
 */
package velravo.vhs.healthrun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.AppTestSupport;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.services.GpsSportService;

/** The sport area's jobs as a user reaches them, against the local server. */
@RunWith(AppTestRunner.class)
public class SportJobsTest extends AppTestSupport {

	/**
	 * Controllers of services this test started, in start order; tests call destroy on index 0 to
	 * end the one service they drove.
	 */
	private final List<ServiceController<?>> services = new ArrayList<>();
	/**
	 * Taken from RuntimeEnvironment in setUp; tests read and write its run state directly, such as
	 * records, sportDistance and actionId.
	 */
	private App app;
	/**
	 * Unique per test ("run" plus System.nanoTime()), so server rows and local rows of one test
	 * never match those of another.
	 */
	private String memberId;

	/**
	 * Order matters: statics are reset before login, because login goes through the DAOs and
	 * settles their singletons against this test's context.
	 */
	@Before
	public void setUp() throws Exception {
		// singletons keep the context (and database) of an earlier test: a new test gets new ones
		for (String name : new String[] {"velravo.vhs.healthrun.dao.ActionDao", "velravo.vhs.healthrun.dao.ActionLstDao",
				"velravo.vhs.healthrun.dao.ActionStepDao", "velravo.vhs.healthrun.dao.GoalDao", "velravo.vhs.healthrun.dao.SummaryDao",
				"velravo.vhs.healthrun.util.ActionUploader", "velravo.vhs.healthrun.step.StepCounter",
				"com.taltator.vhealth.company.coodoo.AccelerometerService"}) {
			// Only static fields that are neither final nor primitive are reset, so primitive
			// counters keep their values. A Boolean-typed field gets Boolean.FALSE rather than
			// null.
			for (Field f : Class.forName(name).getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, f.getType() == Boolean.class ? Boolean.FALSE : null);
				}
			}
		}
		// GpsSportService's alert fields are public statics outside the reflective sweep above, so
		// they are reset by hand; the one-point test later asserts that alertStartTime is back at
		// 0.
		AppConfig.setRunning(false);
		GpsSportService.alertStartTime = 0;
		GpsSportService.alertLastTime = 0;
		GpsSportService.alertAvailable = false;
		app = (App) RuntimeEnvironment.getApplication();
		// Both location permissions are granted before any screen opens, so the GPS start path
		// reaches the service instead of a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// the voice prompts: every clip is a short sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// The name feeds the mobile number below; with a nanoTime suffix, its last eight
		// characters are digits.
		memberId = "run" + System.nanoTime();
		login();
	}

	/** A member of the seed's department, logged in through LoginActivity. */
	private void login() {
		// Copies the seed member 10000001 so the new member shares its department and password,
		// then overrides the identity and body fields. Height 170 and weight 70 are the values the
		// step and calorie checks in the GPS test rely on.
		Map<String, Object> member = new LinkedHashMap<>(LocalServer.store().find("members", "memberId", "10000001"));
		member.put("memberId", memberId);
		// "139" plus the last eight digits of memberId gives an 11-digit number, e.g. run…12345678
		// becomes 13912345678.
		member.put("mobile", "139" + memberId.substring(memberId.length() - 8));
		member.put("nickname", "跑者" + memberId);
		member.put("height", "170");
		member.put("weight", "70");
		member.put("birth", "1980-10-10");
		// Starting at score 0 lets the long-run test read the upload reward straight off the
		// member row.
		member.put("score", 0);
		LocalServer.store().insert("members", member);
		loginAs((String) member.get("mobile"));
	}

	private void loginAs(String mobile) {
		// login comes from AppTestSupport. Success is seen as the login screen starting its next
		// activity, which is taken off the queue so later getNextStartedActivity checks see only
		// what the test caused.
		LoginActivity login = login(mobile, PASSWORD);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(login).getNextStartedActivity();
		// The stored member_id must be this member; the DAOs and uploads in every test read it.
		assertEquals(memberId, app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("member_id", ""));
	}

	/**
	 * Real wall-clock waiting, for code that stamps times with System.currentTimeMillis rather
	 * than the looper's clock.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt becomes an AssertionError, failing the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}

	/** The system's media scanner, which the camera intent's file address goes through: the file keeps its address. */
	public static class MediaScanner extends android.content.ContentProvider {
		/**
		 * Answers a scan call by wrapping the path in arg as a file Uri under EXTRA_STREAM, so the
		 * caller gets back the same address it passed. The other provider methods do nothing and
		 * return null or 0.
		 */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle scanned = new android.os.Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The service the app started, run as the system would. */
	private <T extends Service> T startedService(Class<T> type) {
		// A one-element array so the lambda passed to waitFor can hand the started Intent out.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		// Fails if the app started some other service first, since only the next queued start is
		// checked.
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// create then startCommand(flags 0, startId 1) runs the service with the app's own Intent.
		// The controller is kept so a test can call destroy after the app asks for a stop.
		ServiceController<T> c = Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
		services.add(c);
		return c.get();
	}

	private static void clickDialogButton(int which) {
		// Always the most recent dialog. Callers that answer two dialogs in a row rely on the
		// second one having opened by then.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(dialog.getButton(which));
	}

	/** A GPS fix reported by the device, 5 m accurate. */
	private void fix(double lat, double lng) {
		// 5 m accuracy is the value that later shows as the full signal bars (gps_singel_3).
		fix(lat, lng, 5);
	}

	private void fix(double lat, double lng, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		// Both the wall time and the elapsed-realtime stamp are set, so whichever clock the
		// service compares, fixes taken after sleep and looper advance look a second or more
		// apart.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
		// Runs the queued location callbacks now, so records and the screen are updated before the
		// next assertion.
		ShadowLooper.idleMainLooper();
	}

	// job: a GPS run from the 健康行 tab to the completed page, stored and uploaded
	@Test
	public void gpsRunIsMeasuredStoredAndUploaded() throws Exception {
		// btn_start_health_race on the hub goes to InMotionActivity, and the run's GpsSportService
		// must be started before any fix is sent.
		HealthRunActivity hub = start(HealthRunActivity.class, new Intent());
		click(hub.findViewById(R.id.btn_start_health_race));
		InMotionActivity motion = start(InMotionActivity.class, next(hub, InMotionActivity.class));
		GpsSportService service = startedService(GpsSportService.class);

		// six fixes 0.0018 degrees of latitude apart (200.15 m each), a second or more between them
		for (int i = 0; i <= 5; i++) {
			// Latitude steps of 0.0018° give five gaps of 200.15 m, 1000.76 m in all, which the
			// screen shows as "1" and ".00".
			fix(31.2000 + 0.0018 * i, 121.5000);
			if (i == 0) {
				assertEquals("GPS定位成功", bar(motion));
			}
			// The looper advance fires the service's one-second work; sleep then moves the wall
			// clock past the same second.
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			sleep(1100);
		}
		ShadowLooper.idleMainLooper();
		// The step count is truncated: 1000.76 × 230 = 230174.8, ÷ 170 = 1353.97, which shows as
		// 1353.
		assertEquals("1", text(motion, R.id.distanceIntTV));
		assertEquals(".00", text(motion, R.id.distanceDecTV));
		// steps from the distance and the height: 1000.76 * 230 / 170
		assertEquals("1353", text(motion, R.id.actionDataStepTV));
		// the day's goal (about 380 kcal for 70 kg, 170 cm) is not reached yet
		assertEquals("中　止", text(motion, R.id.btn_finish_stop_in_motion));
		// 5 m fixes: the full GPS bars
		assertEquals(R.drawable.gps_singel_3, shadowOf(((ImageView) motion.findViewById(R.id.gpsSingelIV)).getDrawable()).getCreatedFromResId());

		// a photo on the way: the camera writes where it is told, the run keeps it
		Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
		click(motion.findViewById(R.id.btn_camera_in_motion));
		Intent camera = shadowOf(motion).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xFF33AA33);
		// The file is written where the camera Intent's "output" Uri points, so the run later
		// finds a real JPEG there without any data Intent.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(((android.net.Uri) camera.getParcelableExtra("output")).getPath())) {
			shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries null data: the screen must rely only on the output address it gave.
		shadowOf(motion).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();

		click(motion.findViewById(R.id.btn_finish_stop_in_motion));
		// Two confirmations in a row. The ride test answers the second with NEGATIVE and gets
		// upload "0", so this positive answer lets the run upload.
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// The app asks for the service to stop; destroying it through the controller completes
		// that stop as the system would.
		assertTrue(shadowOf(app).getNextStoppedService() != null);
		services.get(0).destroy();
		Intent completed = next(motion, SportCompletedActivity.class);
		assertTrue(motion.isFinishing());

		ActionLstDao runs = ActionLstDao.getInstance(app);
		String actionId = runs.getLatestActionId(memberId);
		// Upload runs in the background, so the test waits for the row's upload flag to turn "1"
		// before checking the server.
		waitFor(() -> "1".equals(runs.getAction(memberId, actionId).getUpload()));
		ActionLst run = runs.getAction(memberId, actionId);
		assertEquals(1.0f, run.getDistance(), 0.001f);
		assertEquals(1353, run.getStep());
		// The run row holds 50 for one kilometre, while the summary below holds 100; the test pins
		// both values.
		assertEquals(50, run.getScore());
		Map<String, Object> stored = LocalServer.store().find("runs", "action_id", actionId);
		assertEquals(memberId, stored.get("member_id"));
		assertEquals("1.0", stored.get("distance"));
		// The server names the photo photo1.jpg whatever the local file was called, and keeps its
		// bytes in run_photos.
		assertEquals("photo1.jpg", stored.get("photo"));
		assertTrue(((byte[]) LocalServer.store().find("run_photos", "action_id", actionId).get("data")).length > 0);
		Summary summary = SummaryDao.getInstance(app).getSummary(memberId);
		assertEquals(1, summary.getTimes());
		assertEquals(1353, summary.getStep());
		assertEquals(100, summary.getScore());

		SportCompletedActivity page = start(SportCompletedActivity.class, completed);
		waitFor(() -> text(page, R.id.tv_sport_distance_sport_completed).equals("1.00"));
		assertEquals("1353", text(page, R.id.tv_step_number_sport_completed));

		// back on the 健康行 tab: the totals and the last run
		for (ActivityController<?> c : controllers) {
			if (c.get() == hub) {
				c.pause().stop().restart().start().resume();
			}
		}
		ShadowLooper.idleMainLooper();
		assertEquals("1", text(hub, R.id.actionDataAllDistanceIntTV));
		assertEquals(".00", text(hub, R.id.actionDataAllDistanceDecTV));
		assertEquals("1次", text(hub, R.id.actionDataTimesTV));
		// The text is passed as the failure message, so a mismatch shows the whole summary line.
		assertTrue(text(hub, R.id.actionDateRecentInfoTV), text(hub, R.id.actionDateRecentInfoTV).contains("里程1.0，"));
		assertEquals("开始跑步", text(hub, R.id.btn_start_health_race));
	}

	/**
	 * Builds an unsent ("0") local row with calorie 60 and step 1300 fixed. Type "2" is a run
	 * here; the tests use "3" for rides and "4" for step records. Score is round(km × 50): 1.2
	 * gives 60, 5.8 gives 290, 6 gives 300.
	 */
	private static ActionLst localRun(String memberId, String actionId, float km, int seconds, String startTime) {
		ActionLst run = new ActionLst();
		run.setAction_id(actionId);
		run.setMember_id(memberId);
		run.setAction_mode(0);
		run.setAction_type("2");
		run.setTest_method("4");
		run.setDistance(km);
		run.setSeconds(seconds);
		run.setCalorie(60);
		run.setStep(1300);
		run.setStart_time(startTime);
		run.setScore(Math.round(km * 50));
		run.setUpload("0");
		return run;
	}

	/** A run kept on the server, as another phone of the member uploaded it. */
	private Map<String, Object> cloudRun(String actionId, String distance, String startTime) {
		Map<String, Object> row = new LinkedHashMap<>();
		// Flat key/value pairs read two at a time: even index is the column, the next one its
		// value. All values are strings, as in rows the server sends back.
		String[] kv = {"member_id", memberId, "action_id", actionId, "action_mode", "0", "action_type", "2", "test_method", "4",
				"distance", distance, "seconds", "900", "calorie", "80", "step", "2000", "start_time", startTime, "score", "75", "photo", ""};
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1]);
		}
		// Returns the inserted row map. Other tests change it after insert (action_type,
		// member_id) and expect the server to see the change, so they count on this being the
		// stored row itself.
		return LocalServer.store().insert("runs", row);
	}

	// job: cloud sync from the settings: the unsent run goes up, the cloud's runs come down
	@Test
	public void syncUploadsUnsentRunsAndRestoresTheCloudOnes() {
		ActionLstDao runs = ActionLstDao.getInstance(app);
		// One unsent local run, 1.2 km, and one server-only run, 1.5 km, on different days; after
		// sync both sides should have both.
		runs.insertAction(localRun(memberId, "1765000000000", 1.2f, 600, "2026-01-05 07:00:00"));
		cloudRun("1764000000000", "1.5", "2026-01-02 07:00:00");

		velravo.vhs.healthrun.me.SettingActivity settings = start(velravo.vhs.healthrun.me.SettingActivity.class, new Intent());
		click(settings.findViewById(R.id.layout_download_data_setting));
		// Waits for either outcome text, so a failing sync ends the wait and the next assertion
		// shows which one appeared.
		waitFor(() -> "同步成功".equals(bar(settings)) || "同步失败".equals(bar(settings)));
		assertEquals("同步成功", bar(settings));

		assertEquals("1.2", LocalServer.store().find("runs", "action_id", "1765000000000").get("distance"));
		assertEquals("1", runs.getAction(memberId, "1765000000000").getUpload());
		ActionLst restored = runs.getAction(memberId, "1764000000000");
		assertEquals(1.5f, restored.getDistance(), 0.001f);
		assertEquals("2026-01-02 07:00:00", restored.getStart_time());
		assertEquals("1", restored.getUpload());
		Summary summary = SummaryDao.getInstance(app).getSummary(memberId);
		assertEquals(2, summary.getTimes());
		// Both runs are totalled after the download: 1.2 + 1.5 = 2.7 km over 2 times.
		assertEquals(2.7f, summary.getDistance(), 0.001f);
	}

	// job: the history of the month from 我的, its totals, the months before, a run's page
	@Test
	public void historyTotalsTheMonthAndOpensARun() {
		java.time.LocalDate today = java.time.LocalDate.now();
		// "yyyy-MM-dd" cut to "yyyy-MM-", so appending "01 07:00:00" dates a run on the 1st of
		// this month.
		String month = today.toString().substring(0, 8);
		String lastMonth = today.minusMonths(1).toString().substring(0, 8);
		ActionLstDao runs = ActionLstDao.getInstance(app);
		runs.insertAction(localRun(memberId, "1", 1.2f, 600, month + "01 07:00:00"));
		runs.insertAction(localRun(memberId, "2", 2.5f, 1500, month + "01 18:30:00"));
		runs.insertAction(localRun(memberId, "3", 4f, 2000, lastMonth + "15 07:00:00"));
		// A step record (type "4") in the same month; the month totals below leave it out.
		ActionLst steps = localRun(memberId, "4", 3f, 3000, month + "01 20:00:00");
		steps.setAction_type("4");
		runs.insertAction(steps);

		SportHistoryActivity history = start(SportHistoryActivity.class, new Intent().putExtra("isFromStep", false));
		waitFor(() -> history.findViewById(R.id.pb_sport_history).getVisibility() == View.GONE);
		assertEquals(today.getYear() + "年" + today.toString().substring(5, 7) + "月", text(history, R.id.tv_date_sport_history));
		// Only the two runs of this month count: 1.2 + 2.5 = 3.70 km and 600 + 1500 = 2100 s,
		// shown as 0:35:00.
		assertEquals("2", text(history, R.id.tv_sport_times_sport_history));
		assertEquals("3.70", text(history, R.id.tv_sport_distance_sport_history));
		assertEquals("0:35:00", text(history, R.id.tv_seconds_sport_history));

		// Last month holds only run 3, dated the 15th: 1 time, 4.00 km.
		click(history.findViewById(R.id.btn_pre_month_sport_history));
		waitFor(() -> history.findViewById(R.id.pb_sport_history).getVisibility() == View.GONE);
		assertEquals("1", text(history, R.id.tv_sport_times_sport_history));
		assertEquals("4.00", text(history, R.id.tv_sport_distance_sport_history));

		click(history.findViewById(R.id.btn_next_month_sport_history));
		waitFor(() -> history.findViewById(R.id.pb_sport_history).getVisibility() == View.GONE);
		// The switch shows the month as a list. Its first row is the 18:30 run of 2.50 km, listed
		// before the 07:00 one.
		click(history.findViewById(R.id.btn_switch_sport_history));
		android.widget.ListView list = history.findViewById(R.id.lv_graphic_sport_history);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2.50", ((TextView) row.findViewById(R.id.tv_sport_distance_item_sport_history)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent intent = next(history, SportCompletedActivity.class);
		assertEquals("2", intent.getStringExtra("action_id"));
		SportCompletedActivity page = start(SportCompletedActivity.class, intent);
		waitFor(() -> text(page, R.id.tv_sport_distance_sport_completed).equals("2.50"));
		// 1500 s shows as 0:25:00. The back button names the history screen because that is where
		// the page was opened from.
		assertEquals("0:25:00", text(page, R.id.tv_sport_time_sport_completed));
		assertEquals("运动历史", text(page, R.id.btn_back_sport_completed));
	}

	// the upload's reward: a run over 5 km and 30 minutes earns its score through getScoreByRun
	@Test
	public void aLongRunUploadedEarnsItsScore() throws Exception {
		ActionLstDao runs = ActionLstDao.getInstance(app);
		runs.insertAction(localRun(memberId, "21", 5.8f, 1500, "2026-01-03 07:00:00"));
		// Run 21 is 5.8 km but only 1500 s (25 min); run 22 is 6 km in 2400 s (40 min). Only the
		// second clears both the distance and the time bar.
		runs.insertAction(localRun(memberId, "22", 6f, 2400, "2026-01-04 07:00:00"));
		velravo.vhs.healthrun.util.ActionUploader uploader = velravo.vhs.healthrun.util.ActionUploader.getInstance(app, null);
		// Read once and checked after each upload, so the test counts on find returning the live
		// row the server updates.
		Map<String, Object> member = LocalServer.store().find("members", "memberId", memberId);

		// Uploading run 21 returns "8" but leaves the member's score at 0. Run 22 then adds its
		// own score of 300 and is recorded in run_scores.
		assertEquals("8", uploader.uploadActionData(app, "", memberId, "21", false, "1"));
		assertEquals(0, ((Number) member.get("score")).intValue());
		assertEquals("8", uploader.uploadActionData(app, "", memberId, "22", false, "1"));
		assertEquals(300, ((Number) member.get("score")).intValue());
		assertEquals("22", LocalServer.store().find("run_scores", "member_id", memberId).get("action_id"));
	}

	// job: the pedometer counts the steps of a walk from the accelerometer and keeps the day's record
	@Test
	public void pedometerCountsAWalkAndKeepsTheDay() {
		// 35 s of samples every 100 ms, a footfall (12 m/s²) every 500 ms: 70 peaks after the first
		com.taltator.vhealth.company.coodoo.CoolActionActivity cool = walk(350, i -> i % 5 == 0);
		assertEquals("70", text(cool, R.id.tv_wealth));

		// saved after 30 s of walking and again when the sync flushes it: a step record (type 4) of today
		String today = java.time.LocalDate.now().toString();
		ActionLstDao runs = ActionLstDao.getInstance(app);
		// The first wait (≥ 60) catches the save during the walk. flushStepsNow then forces the
		// remaining steps in, up to exactly 70.
		waitFor(() -> runs.getActionOnDay(memberId, today).getStep() >= 60);
		velravo.vhs.healthrun.step.StepCounter.getInstanceFromApp().flushStepsNow();
		waitFor(() -> runs.getActionOnDay(memberId, today).getStep() == 70);
		ActionLst day = runs.getActionOnDay(memberId, today);
		assertEquals("4", day.getAction_type());
		// The step record of the day is kept locally and still unsent.
		assertEquals("0", day.getUpload());
	}

	// job: the pedometer, a 2 s pause after the tenth step: the next footfall counts one step
	@Test
	public void pedometerCountsOneStepAfterAPause() {
		// ten peaks every 500 ms after the first, then one more 2 s later
		com.taltator.vhealth.company.coodoo.CoolActionActivity cool = walk(70, i -> i <= 50 ? i % 5 == 0 : i == 70);
		assertEquals("11", text(cool, R.id.tv_wealth));
	}

	// job: the pedometer's inner ring turned to the time page keeps it when the screen comes back
	@Test
	public void pedometerTimePageStaysAfterResume() {
		ActivityController<com.taltator.vhealth.company.coodoo.CoolActionActivity> c = setUpScreen(com.taltator.vhealth.company.coodoo.CoolActionActivity.class, new Intent());
		ShadowLooper.idleMainLooper();
		// A tap on the inner ring switches it to the time page. After pause and resume the ring
		// must still show a duration such as 0:00:35.
		tap(c.get().findViewById(R.id.ll_wealth_part));
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(text(c.get(), R.id.tv_wealth).matches("\\d:\\d\\d:\\d\\d"));
	}

	/** Starts the pedometer and feeds it a sample every 100 ms, a footfall (12 m/s²) where footfall holds. */
	private com.taltator.vhealth.company.coodoo.CoolActionActivity walk(int samples, java.util.function.IntPredicate footfall) {
		android.hardware.SensorManager sensors = app.getSystemService(android.hardware.SensorManager.class);
		// Robolectric has no accelerometer by default, so one is added before the screen registers
		// its listener.
		android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		com.taltator.vhealth.company.coodoo.CoolActionActivity cool = start(com.taltator.vhealth.company.coodoo.CoolActionActivity.class, new Intent());
		// The screen starts AccelerometerService, and the samples below go to its listeners once
		// it runs.
		startedService(com.taltator.vhealth.company.coodoo.AccelerometerService.class);
		// Sensor timestamps are in nanoseconds: 100 s to start, then 100,000,000 ns (100 ms) per
		// sample. Only the z axis changes, 12 for a footfall and 9.81 otherwise.
		long start = 100_000_000_000L;
		for (int i = 0; i <= samples; i++) {
			float z = footfall.test(i) ? 12f : 9.81f;
			shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {0, 0, z}).setTimestamp(start + i * 100_000_000L).build());
		}
		ShadowLooper.idleMainLooper();
		return cool;
	}

	/** The rank shown for a nickname in the ranking list, or null. */
	private static String rankOf(android.widget.ListView list, String nickname) {
		// Matches a row by its item's third text, the nickname. It returns rank and distance
		// joined by one space, which callers split on.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof velravo.vhs.healthrun.entity.TextSextet && nickname.equals(((velravo.vhs.healthrun.entity.TextSextet) item).getText3())) {
				View row = list.getAdapter().getView(i, null, list);
				return ((TextView) row.findViewById(R.id.tv_rank_no)).getText() + " " + ((TextView) row.findViewById(R.id.tv_rank_kilometre)).getText();
			}
		}
		return null;
	}

	// job: today's ranking of the group from the 排行榜 tab, all sports, then runs only
	@Test
	public void rankingOrdersTheGroupByDistanceAndFiltersRuns() {
		// Every server run here is dated today at 07:00, so all of them fall into today's ranking.
		String today = java.time.LocalDate.now() + " 07:00:00";
		Map<String, Object> mate = new LinkedHashMap<>(LocalServer.store().find("members", "memberId", memberId));
		String mateId = memberId + "b";
		mate.put("memberId", mateId);
		mate.put("nickname", "队友" + memberId);
		LocalServer.store().insert("members", mate);
		// The member has a 3.0 km run and a 40.0 km ride, 43.00 km over all sports. The mate, a
		// copy of the member in the same org, has 41.5 km of runs.
		cloudRun("31" + memberId, "3.0", today);
		Map<String, Object> ride = cloudRun("32" + memberId, "40.0", today);
		// Changed after insert, so the stored row becomes a ride (type "3"), which the runs-only
		// filter below drops.
		ride.put("action_type", "3");
		Map<String, Object> mateRun = cloudRun("33" + memberId, "41.5", today);
		mateRun.put("member_id", mateId);
		Map<String, Object> outsider = new LinkedHashMap<>(mate);
		outsider.put("memberId", memberId + "c");
		outsider.put("nickname", "运营" + memberId);
		// An outsider in another org with the largest distance, 50.0 km: listed in the first view,
		// gone once the member's own department is chosen.
		outsider.put("orgId", "102010201");
		LocalServer.store().insert("members", outsider);
		cloudRun("34" + memberId, "50.0", today).put("member_id", memberId + "c");

		HealthRunActivity hub = start(HealthRunActivity.class, new Intent().putExtra("tag", "ranking"));
		assertEquals("排行榜", text(hub, R.id.tv_title));
		android.widget.ListView list = hub.findViewById(R.id.xListView);
		waitFor(() -> rankOf(list, "跑者" + memberId) != null);
		String me = rankOf(list, "跑者" + memberId);
		String other = rankOf(list, "队友" + memberId);
		assertTrue(me, me.endsWith("43.00公里"));
		// Ranks are compared as numbers, so the member's 43 km must rank above the mate's 41.5 km.
		assertTrue(Integer.parseInt(me.split(" ")[0]) < Integer.parseInt(other.split(" ")[0]));
		assertNotNull(rankOf(list, "运营" + memberId));

		// the member's own department, the last of the orgs getMemberDept lists
		android.widget.AdapterView<?> depts = hub.findViewById(R.id.hlistView);
		// Waits for the five org entries, then picks the last one, position 4.
		waitFor(() -> depts.getAdapter().getCount() == 5);
		depts.performItemClick(null, 4, 4);
		waitFor(() -> rankOf(list, "跑者" + memberId) != null && rankOf(list, "运营" + memberId) == null);
		assertNotNull(rankOf(list, "队友" + memberId));

		click(hub.findViewById(R.id.actionTypeRunTV));
		// With runs only, the member drops to 3.00 km and must rank below the mate's 41.5 km.
		waitFor(() -> rankOf(list, "跑者" + memberId) != null && rankOf(list, "跑者" + memberId).endsWith("3.00公里"));
		assertTrue(Integer.parseInt(rankOf(list, "跑者" + memberId).split(" ")[0]) > Integer.parseInt(rankOf(list, "队友" + memberId).split(" ")[0]));
	}

	/**
	 * Builds each row view to match a label by its text. The matched position is stored in the
	 * row's tag under R.id.tv_title_item, so the caller can click the right position.
	 */
	private static View row(android.widget.ListView list, int title, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View label = row.findViewById(title);
			if (label instanceof TextView && text.equals(((TextView) label).getText().toString())) {
				row.setTag(R.id.tv_title_item, i);
				return row;
			}
		}
		return null;
	}

	// job: the events from the 活动 tab: a run in an event's days joins it; an event opens its page
	@Test
	public void campaignsShowTheJoinedEventAndOpenItsPage() {
		// A 2.0 km run dated today; the test expects it to join the event that covers today.
		cloudRun("41" + memberId, "2.0", java.time.LocalDate.now() + " 07:00:00");
		HealthRunActivity hub = start(HealthRunActivity.class, new Intent().putExtra("tag", "campaign"));
		assertEquals("精彩活动", text(hub, R.id.tv_title));
		android.widget.ListView list = hub.findViewById(R.id.xListView);
		waitFor(() -> list.getAdapter().getCount() > 3);
		// The finished event is picked by its title; the test pins the ended status text shown for
		// it.
		assertEquals("活动已经结束！", ((TextView) row(list, R.id.tv_title_item, "春季长跑").findViewById(R.id.tv_title_stata_item)).getText().toString());
		View joined = row(list, R.id.tv_title_item, "全员健步走");
		assertEquals("活动已经参与！", ((TextView) joined.findViewById(R.id.tv_title_stata_item)).getText().toString());
		int position = (Integer) joined.getTag(R.id.tv_title_item);
		list.performItemClick(joined, position, position);

		Intent intent = next(hub, HealthActivityDetailActivity.class);
		assertEquals("全员健步走", intent.getStringExtra("event_title"));
		HealthActivityDetailActivity page = start(HealthActivityDetailActivity.class, intent);
		assertEquals("全员健步走", text(page, R.id.tv_title_health_activity_detail));
		// The detail page loads the event URL with the member's id added as a query parameter.
		assertEquals("http://app.example/event/1?member_id=" + memberId,
				shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_health_activity_detail)).getLastLoadedUrl());
	}

	/**
	 * Reads only direct TextView children; nested labels are not collected.
	 */
	private static List<String> texts(android.view.ViewGroup group) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof TextView) {
				texts.add(((TextView) group.getChildAt(i)).getText().toString());
			}
		}
		return texts;
	}

	/** A stored run of four minutes with its five track points, as SportFinisher keeps them. */
	private void storedRunWithTrack(String actionId) {
		// 0.8 km in 240 s. The five points are one minute apart with 0.0018° latitude steps, so
		// each minute covers 200.15 m.
		ActionLstDao.getInstance(app).insertAction(localRun(memberId, actionId, 0.8f, 240, "2026-01-06 07:00:00"));
		ArrayList<velravo.vhs.healthrun.entity.GpsPoint> track = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			velravo.vhs.healthrun.entity.GpsPoint p = new velravo.vhs.healthrun.entity.GpsPoint();
			p.setLatitude(31.2 + 0.0018 * i);
			p.setLongitude(121.5);
			p.setTime("2026-01-06 07:0" + i + ":00");
			track.add(p);
		}
		// The track is saved under the same action id the run row uses, which is how the run page
		// finds it.
		velravo.vhs.healthrun.dao.ActionDao.getInstance(app).saveTrack(actionId, track);

	}

	// job: a run's page draws its stored track on the map and its speed over time
	@Test
	public void runPageDrawsTheTrackAndTheSpeed() {
		storedRunWithTrack("51");

		SportCompletedActivity page = start(SportCompletedActivity.class, new Intent().putExtra("action_id", "51"));
		// The map fragment and its map come up asynchronously, so both are waited for before
		// reading overlays.
		waitFor(() -> page.movementFragment != null && page.movementFragment.getMap() != null);
		com.amap.api.maps.AMap map = page.movementFragment.getMap();
		assertEquals(5, map.getPolylines().get(0).getPoints().size());
		assertEquals("起点", map.getMapScreenMarkers().get(0).getTitle());
		// The end marker sits on the last point: 31.2 + 4 × 0.0018 = 31.2072.
		assertEquals(31.2072, map.getMapScreenMarkers().get(1).getPosition().latitude, 1e-9);

		// 200.15 m a minute: 12 km/h all along, over four minutes
		List<String> labels = texts((android.view.ViewGroup) page.findViewById(R.id.chart_view));
		// 200.15 m per minute × 60 = 12.009 km/h, which the speed axis labels as 12; 240 s shows
		// as 0:04:00.
		assertTrue(labels.toString(), labels.contains("12"));
		assertTrue(labels.toString(), labels.contains("0:04:00"));
	}

	// job: sharing a run's page: the screenshot goes to the share record and the score gains 10
	@Test
	public void sharingARunRecordsTheShareAndAddsTen() {
		storedRunWithTrack("61");
		// The score is read before sharing, so the +10 check holds whatever the summary held.
		int score = SummaryDao.getInstance(app).getSummary(memberId).getScore();
		SportCompletedActivity page = start(SportCompletedActivity.class, new Intent().putExtra("action_id", "61"));
		// hasLocus is awaited so the screenshot taken on share includes the drawn track.
		waitFor(() -> page.movementFragment != null && page.movementFragment.hasLocus());
		click(page.findViewById(R.id.iv_btn_share));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		android.widget.ListView platforms = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Picks the first platform in the share dialog's list.
		platforms.performItemClick(platforms.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();

		waitFor(() -> SummaryDao.getInstance(app).getSummary(memberId).getScore() == score + 10);
		Map<String, Object> share = LocalServer.store().find("shares", "share_action_id", "61");
		assertEquals(memberId, share.get("member_id"));
		assertTrue(((byte[]) share.get("share_photo")).length > 0);
	}

	// with GPS off the start asks for it and opens the location settings
	@Test
	public void startWithGpsOffOpensTheLocationSettings() {
		// Only the GPS provider is switched off; the permissions from setUp stay granted.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HealthRunActivity hub = start(HealthRunActivity.class, new Intent());
		click(hub.findViewById(R.id.btn_start_health_race));
		assertEquals("请开启GPS卫星定位", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(hub).getNextStartedActivity().getAction());
		// The refused start leaves the running flag false.
		assertTrue(!AppConfig.isRunning());
	}

	// a member who holds the medal for seven runs keeps it after a run that is the only one of its day
	@Test
	public void aRunKeepsTheMedalsAlreadyEarned() {
		for (int i = 0; i < 7; i++) {
			// Seven one-kilometre runs on seven different days, 2020-01-01 to 2020-01-07.
			ActionLstDao.getInstance(app).insertAction(localRun(memberId, "157780000000" + i, 1f, 600, "2020-01-0" + (i + 1) + " 07:00:00"));
		}
		Summary held = SummaryDao.getInstance(app).getSummary(memberId);
		// The honor flags are set by hand to mark the seven-run medal as held.
		held.setHonor_action_times("01000000");
		SummaryDao.getInstance(app).updateSummary(held);
		// The run state is filled in directly on App, as the GPS service would leave it: a fresh
		// action id, two points about 1 km apart (0.009°) stamped now, and 1000 m.
		app.actionId = System.currentTimeMillis();
		for (int i = 0; i < 2; i++) {
			velravo.vhs.healthrun.entity.GpsPoint p = new velravo.vhs.healthrun.entity.GpsPoint();
			p.setLatitude(31.2 + 0.009 * i);
			p.setLongitude(121.5);
			p.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			app.records.add(p);
		}
		app.sportDistance = 1000f;
		velravo.vhs.healthrun.util.SportFinisher.saveActionRecord(app, memberId);
		// After saving, the flags must still read exactly as set.
		assertEquals("01000000", SummaryDao.getInstance(app).getSummary(memberId).getHonor_action_times());
	}

	// a coarse fix too soon after the first is dropped but told of; a run of one point ends without a page or a record
	@Test
	public void aRunOfOnePointEndsWithoutARecord() {
		HealthRunActivity hub = start(HealthRunActivity.class, new Intent());
		click(hub.findViewById(R.id.btn_start_health_race));
		InMotionActivity motion = start(InMotionActivity.class, next(hub, InMotionActivity.class));
		startedService(GpsSportService.class);
		fix(31.2, 121.5);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		sleep(1100);
		// The second fix is 40 m accurate and 0.01° away, a second after the first. It is not
		// kept: one record and zero distance remain.
		fix(31.21, 121.5, 40);
		assertEquals(1, app.records.size());
		assertEquals(0f, app.sportDistance, 0f);
		// the weak fix is told of when the screen comes on
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("gps信号较弱"));
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Confirming the warning resets GpsSportService.alertStartTime to 0.
		assertEquals(0, GpsSportService.alertStartTime);

		// With a single point, finishing closes the screen with no confirmation dialog and no
		// completed page.
		click(motion.findViewById(R.id.btn_finish_stop_in_motion));
		assertTrue(motion.isFinishing());
		assertEquals(null, shadowOf(motion).getNextStartedActivity());
		assertTrue(shadowOf(app).getNextStoppedService() != null);
		services.get(0).destroy();
		// No row is kept for a run of one point.
		assertEquals(0, ActionLstDao.getInstance(app).countActions(memberId));
		assertTrue(!AppConfig.isRunning());
	}

	private static boolean marked(android.widget.ListView list, int position) {
		// Builds the row view at that position and reports whether its select mark is visible.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.iv_select_mark).getVisibility() == View.VISIBLE;
	}

	// the pickers: the given choice is marked, a tap returns its label, back returns the last one picked
	@Test
	public void pickersReturnTheChosenTypeAndMeasurement() {
		// The extra value 1 must mark row 1 only. A tap on row 2 finishes the picker with that
		// row's label.
		SportTypeActivity types = start(SportTypeActivity.class, new Intent().putExtra("sport_type", 1));
		android.widget.ListView typeList = types.findViewById(R.id.lv_sport_type);
		assertTrue(marked(typeList, 1) && !marked(typeList, 0));
		typeList.performItemClick(typeList.getAdapter().getView(2, null, typeList), 2, 2);
		assertTrue(types.isFinishing());
		assertEquals("骑行", shadowOf(types).getResultIntent().getStringExtra("sport_type_back"));
		// A new picker with no extra, closed with back, still returns the label picked before, so
		// the choice outlives the first picker.
		SportTypeActivity again = start(SportTypeActivity.class, new Intent());
		click(again.findViewById(R.id.btn_back_sport_type));
		assertEquals("骑行", shadowOf(again).getResultIntent().getStringExtra("sport_type_back"));

		// The measurement picker marks the row given by the extra and answers a tap with RESULT_OK
		// and the tapped row's label.
		SportMeasurementActivity measurement = start(SportMeasurementActivity.class, new Intent().putExtra("sport_measurement", 2));
		android.widget.ListView options = measurement.findViewById(R.id.lv_sport_measurement);
		assertTrue(marked(options, 2));
		options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(measurement).getResultCode());
		assertEquals("蓝牙设备1", shadowOf(measurement).getResultIntent().getStringExtra("sport_measurement_back"));
	}

	// a friend's picture: the sex's portrait for "女", and a tap closes it
	@Test
	public void pictureShowsThePortraitAndClosesOnTap() {
		// The "女" value in place of a file path makes the screen show the girl portrait resource.
		ShowRunningPictureActivity picture = start(ShowRunningPictureActivity.class, new Intent().putExtra("picture_path", "女"));
		uk.co.senab.photoview.PhotoView view = picture.findViewById(R.id.iv_runninginfo_picture);
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(R.drawable.head_sex_girl, shadowOf(shown).getCreatedFromResId());
		tap(view);
		assertTrue(picture.isFinishing());
	}

	// job: on a new phone the sync restores the member's runs, their photos and totals into an empty database
	@Test
	public void syncRestoresRunsAndPhotosOnANewPhone() throws Exception {
		ActionLstDao.getInstance(app).insertAction(localRun(memberId, "1766000000000", 2.4f, 900, "2026-01-07 07:00:00"));
		// The photo directory is HealthRun/<memberId>/<actionId> on external storage, where the
		// upload reads the run's photos from.
		java.io.File photos = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "HealthRun/" + memberId + "/1766000000000");
		photos.mkdirs();
		byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
		java.nio.file.Files.write(new java.io.File(photos, "1766000000100.jpg").toPath(), jpeg);
		// Uploaded with the flag true, so both the run and its photo reach the server before the
		// local copies are wiped.
		assertEquals("8", velravo.vhs.healthrun.util.ActionUploader.getInstance(app, null)
				.uploadActionData(app, "", memberId, "1766000000000", true, "1"));

		// the new phone: no database, no prefs, no photos; the member logs in
		String mobile = app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("mobile", "");
		for (String prefs : new String[] {"user_info", "login_info"}) {
			app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
		}
		// Deleting the database, the prefs and the photo file means anything found after sync can
		// only have come from the server.
		app.deleteDatabase("HealthRunUser.db");
		java.nio.file.Files.delete(new java.io.File(photos, "1766000000100.jpg").toPath());
		loginAs(mobile);
		assertEquals(0, ActionLstDao.getInstance(app).countActions(memberId));

		velravo.vhs.healthrun.me.SettingActivity settings = start(velravo.vhs.healthrun.me.SettingActivity.class, new Intent());
		click(settings.findViewById(R.id.layout_download_data_setting));
		waitFor(() -> "同步成功".equals(bar(settings)) || "同步失败".equals(bar(settings)));
		assertEquals("同步成功", bar(settings));
		ActionLst restored = ActionLstDao.getInstance(app).getAction(memberId, "1766000000000");
		assertEquals(2.4f, restored.getDistance(), 0.001f);
		assertEquals("1", restored.getUpload());
		assertEquals(1, SummaryDao.getInstance(app).getSummary(memberId).getTimes());
		// The photo comes back under the server's name, photo1.jpg, in the same directory.
		java.io.File photo = new java.io.File(photos, "photo1.jpg");
		waitFor(photo::isFile);
		// Waits for the full byte length, since the file can exist before it is completely
		// written.
		waitFor(() -> photo.length() == jpeg.length);
		assertTrue(java.util.Arrays.equals(jpeg, java.nio.file.Files.readAllBytes(photo.toPath())));
	}

	// a ride: the notification says so, the screen shows the pace, a kilometre scores 30, and the upload can be declined
	@Test
	public void aRideScoresThirtyAKilometreAndMayStayLocal() {
		HealthRunActivity hub = start(HealthRunActivity.class, new Intent());
		// Tapping the ride icon changes the start button's label before the start.
		click(hub.findViewById(R.id.actionTypeBycleIV));
		assertEquals("开始骑行", text(hub, R.id.btn_start_health_race));
		click(hub.findViewById(R.id.btn_start_health_race));
		InMotionActivity motion = start(InMotionActivity.class, next(hub, InMotionActivity.class));
		startedService(GpsSportService.class);
		// The service posts its ongoing notification with id 10111. It must name the ride and
		// carry a tap target.
		android.app.Notification notice = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(10111);
		assertEquals("骑行中", shadowOf(notice).getContentTitle().toString());
		assertNotNull(notice.contentIntent);

		// Three fixes, two 200.15 m gaps, about 400.3 m.
		for (int i = 0; i <= 2; i++) {
			fix(31.2000 + 0.0018 * i, 121.5000);
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			sleep(1100);
		}
		ShadowLooper.idleMainLooper();
		// For a ride, the step field shows a pace in minutes and seconds per kilometre.
		assertTrue(text(motion, R.id.actionDataStepTV), text(motion, R.id.actionDataStepTV).matches("\\d+′\\d+″/km"));

		click(motion.findViewById(R.id.btn_finish_stop_in_motion));
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// NEGATIVE on the second dialog declines the upload, so the row below stays "0".
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		services.get(0).destroy();
		SportCompletedActivity page = start(SportCompletedActivity.class, next(motion, SportCompletedActivity.class));

		// 400.3 m kept as 400 m: 0.4 km at 30 a kilometre
		ActionLstDao runs = ActionLstDao.getInstance(app);
		ActionLst ride = runs.getAction(memberId, runs.getLatestActionId(memberId));
		assertEquals("3", ride.getAction_type());
		// 0.4 km × 30 = 12 points.
		assertEquals(12, ride.getScore());
		assertEquals("0", ride.getUpload());
		waitFor(() -> text(page, R.id.tv_sport_distance_sport_completed).equals("0.40"));
		// The completed page's second figure is labelled as speed in km/h for a ride.
		assertEquals("时速(公里/时)", text(page, R.id.text_step_number_sport_completed));
	}

	// after a boot the pedometer starts again for a saved login, not without one
	@Test
	public void bootStartsThePedometerOnlyForASavedLogin() {
		// Clears the service starts made during setUp's login, so only the boot broadcast's start
		// is seen.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(com.taltator.vhealth.company.coodoo.AccelerometerService.class.getName(), started.getComponent().getClassName());

		// With user_info cleared there is no saved login, and a second boot starts nothing.
		app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	// a tapped push notification opens the home tabs for a logged-in member
	@Test
	public void aTappedNotificationOpensTheHomeTabs() {
		shadowOf(app).clearNextStartedActivities();
		// The broadcast carries the app package as its category and a notification id, as JPush
		// sends it when a notification is opened.
		app.sendBroadcast(new Intent(cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_NOTIFICATION_ID, 1));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(velravo.vhs.healthrun.fragment.TabHomeActivity.class.getName(), started.getComponent().getClassName());
	}

	// offline the sync only says to check the network; the unsent run stays unsent
	@Test
	public void syncOfflineAsksForTheNetwork() {
		ActionLstDao.getInstance(app).insertAction(localRun(memberId, "71", 1.2f, 600, "2026-01-08 07:00:00"));
		// A null active network makes the app see no connection.
		shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		velravo.vhs.healthrun.me.SettingActivity settings = start(velravo.vhs.healthrun.me.SettingActivity.class, new Intent());
		click(settings.findViewById(R.id.layout_download_data_setting));
		// The message is shown at once, during the click.
		assertEquals("请检查网络连接", bar(settings));
		// One real second plus an idle gives any background upload a chance to happen; the run
		// must still be unsent and absent from the server.
		sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals("0", ActionLstDao.getInstance(app).getAction(memberId, "71").getUpload());
		assertEquals(null, LocalServer.store().find("runs", "action_id", "71"));
	}
}
