/*
 * Counts steps from the accelerometer for the logged-in member and keeps the day's total in
 * preferences and, through MeterRecordSaver, in the database. One shared instance registers itself
 * as the sensor listener. onSensorChanged throttles events, calibrates out gravity and detects
 * peaks as steps, handing them to addSteps. addSteps saves after every 100 new steps and
 * broadcasts the count while the counter screen is shown. The same handler drops into idle (mode
 * 2) and deep sleep (mode 3) when no steps arrive, ignoring or unregistering the sensor. A
 * one-minute timer forces a save on a date change, after which the saver resets the count.
 */
package velravo.vhs.healthrun.step;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.taltator.vhealth.company.coodoo.CoolActionActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.entity.ActionLst;

public class StepCounter implements SensorEventListener {
	private static SensorManager sensorManager;
	private static Sensor stepSensor;
	/**
	 * This is the gravity-corrected acceleration, in m/s², that a peak must exceed to count as a
	 * step; deep sleep wakes at 60% of it. The value is static, so the constructor's device
	 * override applies to the whole process.
	 */
	private static float stepThreshold = 1.58f;
	private boolean sensorActive;
	private static StepCounter instance;
	private Context context;

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The day, as yyyy-MM-dd, that currentSteps belongs to. It is static so the timer task can
	 * compare it with today.
	 */
	private static String currentDate = DATE_FORMAT.format(new Date());
	private ActionLst currentRecord;
	private int currentSteps;
	/**
	 * The count last persisted by flushSteps. addSteps flushes once currentSteps is 100 or more
	 * ahead of it.
	 */
	private int savedSteps;

	private long lastCheckTime = 0l;        // 上次定时刷新步数的时间戳
	private float gravityOffset = 0.0f;      // 重力值偏移量

	/**
	 * 制定一个平均窗口，保存最近3次的加速度
	 * */
	private float previousAcceleration;
	/**
	 * Raw magnitudes of the last three accepted samples, oldest first, used to detect a still
	 * phone for gravity calibration.
	 */
	private float olderAcceleration;
	private float lastAcceleration;

	/**
	 * Counts how many times the sensor has resumed while in mode 2; above 3 the counter switches
	 * to mode 3.
	 */
	private int idleCount;
	private Long lastStepTime;
	private long lastActiveTime;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences userPrefs;
	private long wakeCount = 0;
	/**
	 * False while a pause is pending, whether it is the 10 s ignore window in onSensorChanged or
	 * pauseSensor's unregistration. The next accepted event or the wake thread sets it back to
	 * true.
	 */
	boolean sensorPaused = true;
	private long lastTimestamp = 0;
	private long stepStreak = 0;
	private long lastMovementTime = 0;
	private long firstTimestamp = 0;
	/**
	 * Minimum gap in nanoseconds between accepted events: 50 ms normally, and 10 s or 25 s while
	 * paused.
	 */
	private long nextCheckInterval = 50000000L;

	private String memberId;
	/**
	 * 1 after a step, 2 idle, 3 deep sleep; a new counter starts in 2.
	 */
	private int mode;

	private Intent broadcastIntent;

	protected StepCounter(Context context) {
		if (AppConfig.testMode)
			Log.i("HealthRun", "StepAccelerometer init......");
		sensorActive = false;
		this.context = context;
		this.lastStepTime = 0L;
		this.lastActiveTime = 0L;

		this.prefs = context.getSharedPreferences("accelerometerStep", Context.MODE_MULTI_PROCESS);
		this.prefsEditor = prefs.edit();

		this.userPrefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		this.memberId = userPrefs.getString("member_id", "");
		if (AppConfig.testMode)
			Log.i("HealthRun", "StepAccelerometer member_id." + this.memberId);

		// 对于不同型号和品牌，设定不同的计步阈值
		String device = Build.DEVICE;
		String brand = Build.BRAND;
		if (AppConfig.testMode)
			Log.i("HealthRun", "StepAccelerometer device " + device + " brand " + brand);
		// Four brand and device pairs get a lower threshold than the 1.58 default, so gentler
		// peaks count as steps there; any other device keeps the default.
		if ("Honor".equalsIgnoreCase(brand) && "hwChe2".equalsIgnoreCase(device))
			StepCounter.stepThreshold = 0.78f;
		if ("Xiaomi".equalsIgnoreCase(brand) && "cancro".equalsIgnoreCase(device))
			StepCounter.stepThreshold = 0.92f;
		if ("samsung".equalsIgnoreCase(brand) && "trltechn".equalsIgnoreCase(device))
			StepCounter.stepThreshold = 1.08f;
		if ("samsung".equalsIgnoreCase(brand) && "t03gctc".equalsIgnoreCase(device))
			StepCounter.stepThreshold = 1.2f;

		// Saved state is reused only when it belongs to today. Otherwise resetCurrent(false)
		// zeroes the count if the static date differs from today.
		String prefDate = this.prefs.getString("currentDate", null);
		if (prefDate != null && prefDate.equals(formatToday()))
			restoreState();
		else
			checkDateReset();
		this.mode = 2;
		this.broadcastIntent = new Intent("com.taltator.healthrun.step.RECEIVER");
	}
	
	/**
	 * 增加步数，更新界面显示.
	 * @param steps 步数.
	 * @param absolute true 绝对值；false 累积.
	 * */
	private int addSteps(int steps, boolean absolute) {
		// Values below 1 are ignored and the shown count is returned. Example: with savedSteps 200
		// and currentSteps 295, adding 10 gives 305, which is 105 ahead, so flushStepsNow persists
		// it. A step also puts the counter back into mode 1 and clears idleCount.
		int displayed = this.currentSteps;
		if (steps < 1) {
			if (AppConfig.testMode)
				Log.i("HealthRun", "Invalid step increment for " + steps + " steps.");
			return displayed;
		}
		this.mode = 1;
		this.idleCount = 0;
		if (absolute) {
			displayed = this.currentSteps = steps;
			if (displayed - this.savedSteps >= 100)
				flushStepsNow();
		} else {
			displayed = this.currentSteps += steps;
			if (displayed - this.savedSteps >= 100)
				this.flushStepsNow();
		}
		if (this.isStepDisplayed()) {
			if (AppConfig.testMode)
				Log.i("HealthRun", "Broadcast current steps as " + displayed);
			this.broadcastIntent.putExtra("CURRENT_STEP", displayed);
			this.context.sendBroadcast(broadcastIntent);
		}
		return displayed;
	}

	/**
	 * 计步组件初始化.
	 * @param ctx 上下文.
	 * */
	public static synchronized StepCounter getInstance(Context ctx) {
		// The instance and its timer are created once. Every 60 s the daemon timer checks for a
		// new day and forces a save even without new steps. The saver then sees the old date and
		// resets the count.
		if (instance == null) {
			instance = new StepCounter(ctx);
			Timer timer = new Timer("StepAccTimer", true);
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					String date = formatToday();
					if (!date.equals(currentDate)) {
						if (AppConfig.testMode)
							Log.i("HealthRun", "有隔天情况，更新数据库");
						// Errors are swallowed because an exception escaping a TimerTask would end
						// the Timer thread and stop the date checks.
						try {
							instance.flushSteps(true);
						} catch (Throwable t) {
						}
					}
				}
			}, 0, 1000 * 60);//here is the period 

		}
		return instance;
	}

	private static String formatToday() {
		// SimpleDateFormat is not thread-safe, and this is called from the timer, the sensor
		// callbacks and the saver's thread.
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.format(new Date());
		}
	}

	public static StepCounter getInstanceFromApp() {
		return StepCounter.getInstance(App.getInstance().getApplicationContext());
	}

	/**
	 * 暂时关闭传感器，经过指定时间后重新开启.
	 * @param suspendNanos 停止传感器的时间.
	 * */
	private void pauseSensor(final long suspendNanos) {
		// Acts only while the listener is registered and no pause is pending. It unregisters the
		// listener, sets the next accepted gap to the pause length, and a background thread sleeps
		// for that time before re-registering.
		if (this.sensorActive && this.sensorPaused) {
			final long millis = suspendNanos / 1000000;
			if (AppConfig.testMode)
				Log.i("HealthRun", "开始关闭传感器 " + millis + " 毫秒");
			this.deactivateSensor();
			this.sensorPaused = false;
			this.nextCheckInterval = suspendNanos;
			Thread thwait = new Thread() {
				@Override
				public void run() {
					if (sensorPaused) return;
					try {
						// 等待指定时间后重启传感器
						Thread.sleep(millis);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						if (AppConfig.testMode)
							Log.i("HealthRun", " 关闭传感器 " + millis + " ms 后重新开启传感器");
						// This runs in finally, so the sensor is re-registered even if the sleep
						// is interrupted.
						sensorPaused = true;
						activateSensor();
					}
				}
			};
			thwait.start();
		}
	}

	/**
	 * 从睡眠模式下重新激活传感器.
	 * */
	private synchronized void wakeSensor() {
		if (AppConfig.testMode)
			Log.i("HealthRun", " 从睡眼模式下激活传感器");
		// Back in mode 1, events go through step detection again. With lastActiveTime at 0, the
		// idle timeout is measured from the next event.
		this.mode = 1;
		this.idleCount = 0;
		this.lastActiveTime = 0L; // 最后一个计步的时间戳置为0
	}

	/**
	 * 依靠缓存以及数据库内存储的数据恢复和刷新状态
	 * */
	private void restoreState() {
		// Preferences and the database row are reconciled, and the larger count wins. Example:
		// with 500 in preferences and 620 in the row, currentSteps becomes 620 and is written
		// back. With 700 in preferences, the row is updated to 700 and marked for upload.
		currentDate = prefs.getString("currentDate", currentDate);
		currentSteps = prefs.getInt("currentSteps", 0);
		// 通过currentDate从数据库读取步数，与当前Steps比较，如果大于currentSteps
		// 更新currentSteps,刷新之
		ActionLstDao action = ActionLstDao.getInstance(context);
		ActionLst record = action.getActionOnDay(this.memberId, currentDate);
		if (record == null) {
			// With no row for the day, the count is saved by a new MeterRecordSaver, and
			// currentRecord stays null.
			this.flushStepsNow();
		} else {
			if (record.getStep() > currentSteps) {
				this.currentSteps = record.getStep();
				this.prefsEditor.putInt("currentSteps", currentSteps).apply();
				if (AppConfig.testMode)
					Log.i("HealthRun", "Update preference as its counting smaller than SQLite.");
			} else {
				record.setStep(this.currentSteps);
				record.setUpload("0");
				action.updateActionByDay(this.memberId, currentDate, record);
				if (AppConfig.testMode)
					Log.i("HealthRun", "Update SQLite as its counting smaller than preference.");
			}
			this.currentRecord = record;
		}
	}

	private boolean isStepDisplayed() {
		return CoolActionActivity.isScreenResumed();
	}

	public void onLogoff() {
		this.resetCurrent(true);
		// The stored date is emptied, so a later constructor does not restore this member's count.
		this.prefsEditor.putInt("currentSteps", 0).putString("currentDate", "").putLong("lastSyncTime", 0l).apply();
		try {
			if (sensorManager == null)
				sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(this);
			this.sensorActive = false;
		} catch (Throwable t) {
			Log.e("HealthRun", " doLogoff error" + t.toString());
		}
	}

	/**
	 * 手动初始化当前步数
	 * @param force true 忽略判断，强制刷新
	 * */
	public void resetCurrent(boolean force) {
		synchronized (this) {
			String date = formatToday();
			// Resets only on a new day unless forced. Zeroing savedSteps and clearing
			// currentRecord makes the next flush save a fresh record.
			if (!date.equals(currentDate) || force) {
				if (AppConfig.testMode)
					Log.i("HealthRun", "Initial current steps to 0.");

				currentDate = formatToday();
				currentSteps = 0;
				savedSteps = 0;
				currentRecord = null;
				prefsEditor.putString("currentDate", currentDate)
						.putInt("currentSteps", currentSteps).apply();
			}
		}
	}

	/**
	 * 使用已生成的数据来发送广播和存储数据.
	 * */
	public void flushSteps(boolean force) {
		boolean persisted = false;
		// Saves only when steps have grown since the last save, or when forced. Example:
		// currentSteps 305 and savedSteps 200 update the preference and start a MeterRecordSaver
		// thread, and savedSteps becomes 305.
		if (this.currentSteps > this.savedSteps || force) {
			persisted = true;
			this.savedSteps = this.currentSteps;
			this.prefsEditor.putInt("currentSteps", this.currentSteps).apply();
			MeterRecordSaver mrs = new MeterRecordSaver(this.context, this.memberId);
			new Thread(mrs).start();
		}
		if (persisted && isStepDisplayed()) {
			// 如果计步器界面处于显示状态，发送广播刷新当期步数
			if (AppConfig.testMode)
				Log.i("HealthRun", "Broadcast current steps as " + this.currentSteps);
			this.broadcastIntent.putExtra("CURRENT_STEP", this.currentSteps);
			this.context.sendBroadcast(broadcastIntent);
		}
	}

	public boolean isSensorRunning() {
		// wakeCount is zeroed on each activation and only grows when onSensorChanged accepts an
		// event, so this stays false until data actually arrives.
		return this.sensorActive && this.wakeCount > 0L;
	}

	public synchronized void activateSensor() {
		this.wakeCount = 0L;
		this.memberId = userPrefs.getString("member_id", "");
		// No listener is registered without a stored member id.
		if (this.memberId == null || this.memberId.length() < 1) {
			Log.i("HealthRun", "用户没有登录，不执行传感器..");
			return;
		}
		if (!this.sensorActive) {
			this.lastActiveTime = 0L;
			this.lastMovementTime = 0L;
			// Each re-registration in mode 2 counts as one more idle period; in mode 1 the count
			// is cleared.
			if (this.mode == 2) {
				this.idleCount += 1;
				if (AppConfig.testMode)
					Log.i("HealthRun", "Keep in idle state for " + idleCount + " times.");
				if (this.idleCount > 3) {
					if (AppConfig.testMode)
						Log.i("HealthRun", "Keep in idle state for 3 times.  Switch into deep sleep mode.");
					this.mode = 3;
				}
			} else {
				this.idleCount = 0;
			}
			try {
				// 注册加速度传感器
				if (sensorManager == null)
					sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				if (stepSensor == null)
					stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				// 开启计步传感器
				this.sensorActive = true;
				// The sampling period argument is in microseconds: 50000 requests a sample every
				// 50 ms.
				sensorManager.registerListener(this, stepSensor, 50000); // 50ms
				if (AppConfig.testMode)
					Log.i("HealthRun", " activeSensor registerListener running...");
			} catch (Throwable t) {
				// 如果取不到运动传感器，则关闭之
				Log.e("HealthRun", t.toString());
				this.sensorActive = false;
			}
		}
	}

	public synchronized void deactivateSensor() {
		if (this.sensorActive) {
			this.sensorActive = false;
			// 获取传感器管理器及加速度传感器
			if (sensorManager == null)
				sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if (stepSensor == null)
				stepSensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			try {
				sensorManager.unregisterListener(this, stepSensor);
				if (AppConfig.testMode)
					Log.i("HealthRun", " deactiveSensor unregisterListener running...");
			} catch (Throwable t) {
				// 注销失败，保持传感器为开启状态
				Log.e("HealthRun", t.toString());
				// If unregistering fails, the flag stays true to match the still-registered
				// listener.
				this.sensorActive = true;
			}
		}
	}

	public ActionLst getRecord() {
		// The member id is re-read so the lookup follows the logged-in user. Without a row for the
		// day, the cached record is returned and may be null.
		this.memberId = userPrefs.getString("member_id", "");
		ActionLstDao action = ActionLstDao.getInstance(context);
		ActionLst record = action.getActionOnDay(this.memberId, currentDate);
		if (record == null) return this.currentRecord;
		// The larger count wins, as in restoreState. A higher database count is adopted and
		// flushed, and a lower one is overwritten and marked for upload.
		if (record.getStep() > currentSteps) {
			currentSteps = record.getStep();
			this.flushStepsNow();
			if (AppConfig.testMode)
				Log.i("HealthRun", "Update preference as its counting smaller than SQLite.");
		} else if (record.getStep() < currentSteps) {
			record.setStep(currentSteps);
			record.setUpload("0");
			action.updateActionByDay(this.memberId, currentDate, record);
			if (AppConfig.testMode)
				Log.i("HealthRun", "Update SQLite as its counting smaller than preference.");
		}
		this.currentRecord = record;
		return this.currentRecord;
	}
	
	public void checkDateReset() {
		this.resetCurrent(false);
	}
	
	public ActionLst getOrLoadRecord() {
		// If the database has no row for the day, this still returns null.
		if(this.currentRecord == null) this.restoreState();
		return this.currentRecord;
	}

	public int getTargetSteps() {
		return 10000;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public int getHealthSteps() {
		return 0;
	}

	public int getCurrentSteps() {
		return currentSteps;
	}

	public void flushStepsNow() {
		this.flushSteps(false);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		return;
	}

	/**
	 * 重力加速度（normal gravity）的标准magnitude 定义为 9.80665 m/s2.
	 * 加速度传感器提供的值是含重力的，此处在判断前对原始加速度进行了重力补偿.
	 *
	 * 算法：
	 * 1. 实时缓存近三次的加速度计的值，如果这三个值在预设的静止波动误差范围内，
	 *    则说明手机很可能处于静止状态，对三个静止样本求均值，
	 *    如果补偿后的值小于计步阈值，则将重力校准值设置为标准重力与均值之差
	 * 2. 补偿后的加速度超过计步阈值，且距上一步超过350毫秒，则记为一步；
	 *    连续10步以后才开始计入步数
	 */

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The first event sets both timestamps, so its gap is 0 and it is dropped by the throttle
		// below.
		if (this.lastTimestamp == 0l) this.lastTimestamp = this.firstTimestamp = event.timestamp;
		long checkTiming = event.timestamp - this.lastTimestamp;
		// Event timestamps are in nanoseconds. Events closer than nextCheckInterval to the last
		// accepted one are ignored, so bursts are thinned to one per 50 ms.
		if (checkTiming < this.nextCheckInterval) return;
		if (this.wakeCount < 5L) this.wakeCount++;
		this.nextCheckInterval = 50000000L;		
		// The first accepted event after a pause clears the idle timers and counts the idle
		// period. The fourth such resume in mode 2 moves the counter to mode 3.
		if (!this.sensorPaused) {
			this.sensorPaused = true;
			if (AppConfig.testMode)
				Log.i("HealthRun", "Reactive sensor once the time duration reached.");
			this.lastActiveTime = 0L;
			this.lastMovementTime = 0L;
			if (this.mode == 2) {
				this.idleCount += 1;
				if (AppConfig.testMode)
					Log.i("HealthRun", "Keep in idle state for " + idleCount + " times.");
				if (this.idleCount > 3) {
					if (AppConfig.testMode)
						Log.i("HealthRun", "Keep in idle state for 3 times.  Switch into deep sleep mode.");
					this.mode = 3;
				}
			} else {
				this.idleCount = 0;
			}
		}
		this.lastTimestamp = event.timestamp;
		// This marks the start of the 5 s no-movement window used in mode 3.
		if (this.lastMovementTime == 0L) this.lastMovementTime = this.lastTimestamp;
		// 获得传感器原始数据
		float magnitude = VectorMath.magnitude(event.values);
		// 补偿重力后的加速度
		float magLatestNoGrav = magnitude + this.gravityOffset - 9.80665f;
		// 如果当前休眠模式，采用最简方式刷新
		if (this.mode == 3) {
			if (Math.abs(magLatestNoGrav) > StepCounter.stepThreshold * 0.6) {
				// 如果激烈运动，重新激活传感器
				if (AppConfig.testMode)
					Log.i("HealthRun", " 震动超过阀值 ，从睡眼中转到 MODE_IDLE ");
				this.wakeSensor();
			} else if (event.timestamp - this.lastMovementTime > 5000000000L) {
				// 如果超过5秒没有摇动，再关闭传感器25秒
				if (AppConfig.testMode)
					Log.i("HealthRun", "MODE_SLEEP模式下，打开传感器 5 秒未发现震动，关闭传感器20秒");
				this.lastMovementTime = event.timestamp;
				this.pauseSensor(25000000000L);
			}
			return;
		}
		if (this.lastStepTime == 0L) this.lastStepTime = this.lastTimestamp;
		if (this.lastActiveTime == 0L) this.lastActiveTime = this.lastTimestamp;
		// Persists new steps at most once every 30 s of sensor time.
		if (this.lastTimestamp - this.lastCheckTime > 30000000000L) {
			this.lastCheckTime = this.lastTimestamp;
			this.flushStepsNow();
		}
		// 一段时间内步数未增加且界面未显示，则暂停计步
		long duration = this.mode == 1 ? 30000000000l : 10000000000l;
		if (this.lastTimestamp - this.lastActiveTime > duration && !this.isStepDisplayed()) {
			if (this.mode == 1)	this.mode = 2;
			if (AppConfig.testMode)
				Log.i("HealthRun", duration/1000000 + " 毫秒步数都没有增加，并且计步器界面未显示，锁屏状态 ，说明暂未运动，注销监听");
			this.sensorPaused = false;
			this.nextCheckInterval = 10000000000l;
			return;
		}
		float curr1 = magnitude;
		this.olderAcceleration = this.previousAcceleration;
		this.previousAcceleration = this.lastAcceleration;
		this.lastAcceleration = curr1;
		// 最近三次的加速度波动都很小时，校准重力偏移量
		if ((this.olderAcceleration - this.previousAcceleration) * (this.olderAcceleration - this.previousAcceleration) < 0.0025000002F &&
			(this.olderAcceleration - curr1) * (this.olderAcceleration - curr1) < 0.0025000002F &&
			(this.previousAcceleration - curr1) * (this.previousAcceleration - curr1) < 0.0025000002F) {
				// 理论标准重力加速度
				float gravityOffset1 = 9.80665F;
				// 标准重力与三次加速度均值之差
				float localGravityOffset = gravityOffset1 - (this.olderAcceleration + this.previousAcceleration
						+ curr1) / 3.0F;
				// 补偿后的值减去理论值小于计步阈值时，才更新重力偏移量
				if((this.previousAcceleration + localGravityOffset) - 9.80665f < StepCounter.stepThreshold) {
					this.gravityOffset = localGravityOffset;					
				}					
			}
		// 经重力补偿后的加速度
		float accelFirstCorrected = magnitude + this.gravityOffset - 9.80665F;
		// 同历史数值比较，判断是否是步数
		long timeOfLastPeakDifference = lastTimestamp - lastStepTime;
		// A step is a corrected peak above the threshold at least 350 ms after the previous step.
		// The previous step time starts at the first event.
		if (accelFirstCorrected > StepCounter.stepThreshold && timeOfLastPeakDifference > 350000000l) {
			if (AppConfig.testMode)
				Log.i("HealthRun", "Detected one step level " +
					accelFirstCorrected + " within " + timeOfLastPeakDifference/1.0e6f + "ms.");
			this.lastActiveTime = lastTimestamp;
			this.lastStepTime = this.lastTimestamp;
			// Example: with gaps of 0.5 s the streak rises one by one. A 2 s gap before the tenth
			// step restarts it at 1. Once ten steps are reached, only a gap over 5 s restarts it.
			if (timeOfLastPeakDifference < 1500000000l) {
				this.stepStreak++;
			} else if (this.stepStreak < 10L) {
				this.stepStreak = 1l;
			} else if (timeOfLastPeakDifference > 5000000000L) {
				this.stepStreak = 1l;
			} else {
				this.stepStreak++;
			}
			// The tenth step in a streak credits all ten at once, and each later step adds one, so
			// isolated jolts under ten are never counted.
			if (this.stepStreak == 10l) {
				// 更新主界面的步数显示，广播到计步部分
				this.addSteps(10, false);
			} else if (this.stepStreak > 10l) {
				// 更新主界面的步数显示，广播到计步部分
				this.addSteps(1, false);
			}
		}
	}
}
