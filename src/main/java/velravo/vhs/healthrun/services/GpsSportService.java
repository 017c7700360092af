package velravo.vhs.healthrun.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.LatLng;
import com.taltator.vhealth.company.coodoo.AccelerometerService;

import java.util.ArrayList;
import java.util.Date;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.InMotionActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.util.DateFormatter;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.util.LocationCache;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.SportFinisher;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.entity.GpsPoint;

/**
 * 用于采集GPS数据的Service
 */
public class GpsSportService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AMapLocationListener, LocationSource {

    /**
     * Shared logger; the infoIfEnabled and errorIfEnabled calls below report service start and
     * stop and the calorie and step values of each fix that reaches the common tail of
     * onLocationChanged.
     */
    private static final TagLogger	logger = LoggerProvider.getLogger();

    /**
     * Position of the last GpsPoint stored by the tail of onLocationChanged. A new point is stored
     * only when the fix is more than 50 m from it, and it is reset to null when the first fix of a
     * session is taken.
     */
    private LatLng mLastlatlng;								// 上一个记录点的经纬度
    /**
     * Read in onCreate and on every PlayText call, for the voice setting and for the distance
     * figure used by the remaining-distance prompts.
     */
    private SummaryDao summaryDao;							// 运动总和记录
    /**
     * Raw coordinates of the newest fix on the non-first path, compared with app.totalDistance and
     * app.calorieDistance so that a repeated position is dropped.
     */
    private double lastlatitude 	= 0.00; 				// 当前点纬度
    private double lastlongitude 	= 0.00; 				// 当前点经度
    /**
     * Checked before the three-hour clip is queued in checkSportTimeLimit.
     */
    private boolean threeHourAlerted = false;				// 轨迹大于一定程度的报警
    /**
     * Queue of raw resource ids for the current announcement. PlayText and checkSportTimeLimit
     * replace it wholesale, so a new announcement cuts off whatever was still queued.
     */
    private ArrayList<Integer> mPendingVibra; 				// 待播放的语音队列
    /**
     * Index into mPendingVibra of the clip being played; onCompletion advances it, and PlayVioce
     * does nothing once it reaches the list size.
     */
    private int mQueueIndex = 0; 							// 当前播放的语音序号
    /**
     * Set when a target-rule announcement is queued, so each session plays it at most once; the
     * first fix of a session clears it.
     */
    private boolean mRuleChecked = false;					// 运动规则只播放一次变量
    /**
     * Next whole kilometre that triggers the per-kilometre announcement; starting at 1 means
     * nothing plays before the first full kilometre.
     */
    private int last_play_km = 1;							// 当前第几公里
    /**
     * Value of app.sportTime, in seconds, at the last kilometre announcement; subtracting it from
     * the current time gives the split spoken for the latest kilometre.
     */
    private int last_play_minute = 0;						// 上一次播报时的运动时间（秒）
    /**
     * The six play_ flags make each remaining-distance prompt play once per session; the first fix
     * of a session resets all of them.
     */
    private boolean play_1600m = false;						// 剩余1600米时播放的变量
    private boolean play_800m = false;						// 剩余800米时播放的变量
    private boolean play_400m = false;						// 剩余400米时播放的变量
    private boolean play_200m = false;						// 剩余200米时播放的变量
    private boolean play_100m = false;						// 剩余100米时播放的变量
    private boolean play_50m = false;						// 剩余50米时播放的变量
    /**
     * Set after the 15 percent battery prompt so that it plays once per service instance; onCreate
     * clears it, but the first fix of a session does not.
     */
    private boolean battery_warn = false;					// 低电量警报
    /**
     * Same rule for the 8 percent prompt.
     */
    private boolean low_power_and_closed = false;			// 严重低电量警报
    /**
     * Battery percentage kept current by BatteryReceiver; starting at 100 means no battery prompt
     * or low-battery stop happens before the first battery broadcast.
     */
    private int level = 100;								// 手机当前电量
    private boolean show_floating_self = false;				// 是否展示异常数据对话框
    /**
     * Static, so it outlives the instance; set to true when the service ends the session itself
     * (time limit or low battery) and cleared in onCreate.
     */
    public static boolean sport_finish = false;				// 运动是否已结束
    /**
     * Set to 1 when the session ends on the three-hour limit and to 0 when it ends on low battery.
     */
    public static int sport_semi = 0;
    /**
     * Set to the current time when the low-accuracy alert is armed; while it is non-zero,
     * onLocationChanged does not arm the alert again.
     */
    public static long alertStartTime = 0;
    /**
     * Compared with the fix time: the alert is armed only when more than ten minutes (600000 ms)
     * have passed since this value.
     */
    public static long alertLastTime = 0;

    // 窗口移动判断
    private float windowSpeed = 0;							// 移动的距离
    /**
     * Seconds added from app.timeInterval for each fix that reaches the window test. Once the
     * total passes 60 the window closes, and windowSpeed briefly holds the straight-line metres
     * between the window's first point and this fix.
     */
    private float windowTime = 0;							// 移动的时间
    /**
     * Metres per second of the last closed window, compared with App.jogPace or App.runPace. It is
     * kept between windows, so one fast window affects every fix until the next window closes.
     */
    private float windowAverageSpeed = 0; 					// 移动的平均速度
    /**
     * Point that opens the current window; it stays null until the first fix reaches the window
     * test.
     */
    private LatLng lastWindowLatLng;						// 窗口中最后一个点的坐标
    /**
     * True while fixes are being excluded by the window speed test; together with app.running it
     * limits the SHOW_SPEED_ALERT broadcast to the moment of entry.
     */
    private boolean hasTimeRobbing = false;					// 是否处于超速状态

    /**
     * Receives each stored GpsPoint; myReceiver clears it.
     */
    private LocationCache 		mLocationCache;				//  位置信息缓存类对象

    /**
     * A single player reused for every clip: PlayVioce resets it before each one, and onDestroy
     * releases it.
     */
    private MediaPlayer 		mPlayer;					// 后台播报声音所需要的
    /**
     * The user_info preferences supply member_id plus the birth, weight, height and sex used for
     * the basal metabolism value.
     */
    private SharedPreferences 	userInfo; 					// 用于记录用户的基本信息
    /**
     * onCreate writes the member id here and clears is_add_database; each fix that reaches the
     * tail of onLocationChanged writes the session figures.
     */
    private SharedPreferences 	action_cache; 				// 用于缓存运动数据
    private String 				member_id;					// 用户ID
    private AMapLocationClient locationClient 	= null;		//定位服务
    private AMapLocationClientOption locationOption = null;	//定位参数

    /**
     * Computed in onCreate from the voice setting; PlayText reads the setting again itself rather
     * than using this field.
     */
    private boolean play_voice; // 是否播放语音
    /**
     * Singleton holding the session state shared with the activities: coordinates, distance, time,
     * track lists, and the mode and target settings.
     */
    private App app;
    /**
     * Registered in onCreate for the "com.velravo.delete_file" action; on that broadcast it
     * empties the location cache.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            mLocationCache.clear();
        }
    };

    // 显示电池电量的
    private final BroadcastReceiver BatteryReceiver = new BroadcastReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so this receiver gets the current value as
        // soon as onCreate registers it.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int nLevel = intent.getIntExtra("level", 0);
                // The scale default of 100 keeps the raw level as the percentage when the extra is
                // missing. Example: level 45 on scale 50 gives 4500 / 50 = 90; integer division
                // truncates any fraction.
                int nScale = intent.getIntExtra("scale", 100);
                // 转变成当前电量的整数百分比
                level = (nLevel * 100) / nScale;
            }
        }
    };

    /**
     * Started only; returning null means clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**注释：onCreate<br>
     * 功    能：首次创建时调用。创建后台播放音乐程序，获得本地存储的用户ID，获得当前手机电量等一些初始化操作<br>
     * 参    数：无
     */
    @Override
    public void onCreate() {
        super.onCreate();
        logger.infoIfEnabled("已开启服务");
        // The accelerometer service is stopped while GPS records; onDestroy starts it again if it
        // is not running.
        stopService(new Intent(this, AccelerometerService.class));//停止加速度服务
        IntentFilter filter=new IntentFilter("android.intent.action.SCREEN_ON");//屏幕被点亮
        // Screen-on receiver, so that a pending low-accuracy alert is shown when the user next
        // lights the screen.
        registerReceiver(screenReceiver, filter);
        app = velravo.vhs.healthrun.app.App.getInstance();
        // 获取当前数据库中的关于用户的运动总和记录的
        summaryDao = SummaryDao.getInstance(this);
        userInfo 	= getSharedPreferences("user_info", 0);
        // member_id is the empty string when no user is stored, and that value is still used as
        // the key for summary lookups.
        member_id 	= userInfo.getString("member_id", "");
        action_cache = getSharedPreferences("action_cache", 0);
        // commit() writes synchronously, so these values are stored before any fix can arrive.
        action_cache.edit().putBoolean("is_add_database", false).commit();
        action_cache.edit().putString("member_id", member_id).commit();//保存当前登录用户的ID
        play_voice = false;
        // A null or empty voice setting counts as "1" (announcements on); any other value turns
        // them off.
        Summary sport_summary = summaryDao.getSummary(member_id);
        String p_voice = sport_summary.getVoice();
        if (p_voice == null || p_voice.equals("")) {
            p_voice = "1";
        }
        if (p_voice.equals("1")) {
            play_voice = true;
        }

        /*************************************************** 运动数据的初始化 *****************************************************/
        battery_warn = false;
        // sport_finish is static and keeps its value across instances, so it must be cleared for
        // each new service; the battery flags are reset only here.
        low_power_and_closed = false;
        mLastlatlng	= null;
        sport_finish = false;

        // 窗口速度的数据初始化
        windowSpeed 	= 0;
        windowTime 		= 0;
        lastWindowLatLng = null;
        windowAverageSpeed = 0;
        hasTimeRobbing 	= false;
        mLocationCache = new LocationCache();

        // The service itself is the completion and error listener, which is how the announcement
        // queue advances clip by clip.
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        registerReceiver(myReceiver, new IntentFilter(
                "com.velravo.delete_file"));
        // Kept as a field; onDestroy unregisters BatteryReceiver only when this is non-null,
        // meaning onCreate got this far.
        batteryFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(BatteryReceiver, batteryFilter);
    }

    private IntentFilter batteryFilter;
    @Override
    public void onDestroy() {
        // The session is handed to SportFinisher with the member id first, before the receivers,
        // player and location client are torn down.
        SportFinisher.finishSport(this, member_id);
        super.onDestroy();
        NotificationManager mNotificationManager= (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 10111 matches the one posted in onStartCommand, so the ongoing notification is
        // removed.
        mNotificationManager.cancel(10111);

        logger.errorIfEnabled("GPS SportService onDestroy");
        // gpsStatus 0 marks GPS recording as stopped; each fix that reaches the tail of
        // onLocationChanged sets it back to 1.
        app.gpsStatus=0;
        if (batteryFilter != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; swallowing it lets the rest of the teardown run.
            try{
                unregisterReceiver(this.BatteryReceiver);
            }catch(IllegalArgumentException s){
            }

        }
        if (myReceiver != null) {
            try{
                unregisterReceiver(this.myReceiver);
            }catch(IllegalArgumentException s){
            }
        }

        if (this.mPlayer != null) {
            // If a clip is still playing, such as the three-hour clip queued just before
            // stopService, the completion listener is swapped. The queue then stops advancing, and
            // the player releases itself when that clip ends.
            if (this.mPlayer.isPlaying()) {
                // 结束前的提示语音（如运动满三小时）播完再释放
                this.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            } else {
                this.mPlayer.release();
            }
            // Cleared in both cases, so a later PlayVioce call plays nothing.
            this.mPlayer = null;
        }
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // 重新启动加速度服务
        if (!AppConfig.isServiceRunning(this,
                AccelerometerService.class.getName())) {
            // 启动自定义服务
            Intent intent_ing_data = new Intent(this,
                    AccelerometerService.class);
            // 启动服务
            startService(intent_ing_data);
        }
        // Stopping and destroying the location client last ends the stream of fixes into
        // onLocationChanged.
        deactivate();
    }

    /**注释：onStartCommand<br>
     * 功    能：startService的回调函数<br>
     * 参    数：flags:Intent flags.<br>
     * 参    数：startId:A unique integer representing this specific request to start.<br>
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // activate does nothing when a client already exists, so repeated start commands never
        // create a second client.
        activate(null);
        Context context = GpsSportService.this;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The back stack is built from InMotionActivity's declared parents, so tapping the
        // notification opens it with normal back navigation.
        stackBuilder.addParentStack(InMotionActivity.class);

        Intent mIntent = new Intent(context, InMotionActivity.class);
        stackBuilder.addNextIntent(mIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across start commands.
        PendingIntent pi = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        String ntTitle =  "健走中" ;
        // mapType 3 gets the cycling title; every other value gets the walking title.
        if(app.mapType==3){
            ntTitle = "骑行中" ;
        }
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        // setAutoCancel(false) keeps the notification after it is tapped.
        Notification n = new NotificationCompat.Builder(GpsSportService.this)
                .setLargeIcon(bmp)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("云步")
                .setContentTitle(ntTitle)
                .setContentText("“云步”正在记录您的轨迹").setContentIntent(pi).setAutoCancel(false).build();
        NotificationManager notificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(10111, n);// 通知一下才会生效
        // With START_STICKY the system recreates the service after killing it and calls this
        // method again, possibly with a null intent, which this method never reads.
        return  Service.START_STICKY ;
    }

    /**
     * 注释：数字转化为语音播放识别识别<br>
     * 功    能：根据播放的数字，把其转变为语音的播放<br>
     * 参    数：play_int 播放的数字<br>
     * 返 回 值：语音资源ID列表
     */
    private ArrayList<Integer> numtoaudio(int play_int) {
        // Builds the clips that speak a number in Chinese order: a digit clip plus a place clip
        // for ten-thousands (R.raw.million), thousands and hundreds, then tens and units. Zero
        // returns an empty list, so callers that need a spoken zero add R.raw.zero themselves.
        ArrayList<Integer> wan_list = new ArrayList<Integer>();
        int one, two, three, four;
        // Digit clips are indexed by digit value, so each digit must be 0 to 9; the ten-thousands
        // digit stays in range only for inputs below 100000.
        int[] array = { R.raw.zero, R.raw.one, R.raw.two, R.raw.three,
                R.raw.four, R.raw.five, R.raw.six, R.raw.seven, R.raw.eight,
                R.raw.nine };
        // Successive subtraction splits the value into five digits. Example: 2305 gives one 0, two
        // 2, three 3, four 0, five 5, which speaks two, thousand, three, hundred, zero, five.
        one = play_int / 10000;
        two = (play_int - one * 10000) / 1000;
        three = (play_int - one * 10000 - two * 1000) / 100;
        four = (play_int - one * 10000 - two * 1000 - three * 100) / 10;
        int five = play_int - one * 10000 - two * 1000 - three * 100 - four * 10;
        if (one > 0) {
            wan_list.add(array[one]);
            wan_list.add(R.raw.million);
        }
        if (two > 0) {
            wan_list.add(array[two]);
            wan_list.add(R.raw.thousand);
        }
        if (three > 0) {
            wan_list.add(array[three]);
            wan_list.add(R.raw.hundred);
        }
        if (four > 0) {
            // A tens digit of 1 is spoken as "ten" alone: 15 gives ten, five, while 25 gives two,
            // ten, five.
            if (four > 1)
                wan_list.add(array[four]);
            wan_list.add(R.raw.ten);
        }
        if (five > 0) {
            // A zero clip fills a missing tens digit only from 100 upward and only when a unit
            // follows. For example, 105 speaks one, hundred, zero, five, while 230 ends on "ten"
            // with no trailing zero.
            if (play_int >= 100 && four == 0) {
                wan_list.add(array[0]);
            }
            wan_list.add(array[five]);
        }

        return wan_list;
    }


    //如果已经运动了超过一定程度，就把服务关闭了。
    private void 	checkSportTimeLimit(){
        // app.sportTime is in seconds, so the limit is 10800 s. Because this runs at the start of
        // each fix, it sees the time from the previous accepted fix.
        if (app.sportTime > 60 * 60 * 3) {
            sport_finish = true;
            sport_semi = 1;
            if(!threeHourAlerted){
                mPendingVibra = new ArrayList<Integer>();
                mPendingVibra.add(R.raw.alread_three_hours);
                mQueueIndex = 0;
                // The clip replaces any queued announcement; onDestroy lets it finish before
                // releasing the player.
                PlayVioce();
            }
            Intent intent = new Intent(this,GpsSportService.class);
            // Stopping its own class leads to onDestroy. This method returns no flag, so
            // onLocationChanged goes on handling the current fix after the stop is requested.
            this.stopService(intent);
            app.finishSportActivities();
        }
    }

    //判断APP是否在前台
    private boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Compares the package of the top activity in the most recent task with this app's
        // package.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        }

        return false;
    }

    /**注释：播报声音<br>
     * 功    能：判断是否为运动规则播报，或者运动1km播放一次，同时判断距离是否为1公里，200米，100米，等需要播放的时间<br>
     * 功    能：播放的语音为：运动的公里数、运动时间、最近一段的用时、剩余路程、电量等<br>
     * 参    数：无<br>
     */
    private void 	PlayText(){

        // The voice setting is read again on every call, so a change takes effect mid-session;
        // only "1", or a null or empty value, builds any announcement.
        Summary sport_summary = summaryDao.getSummary(member_id);
        String p_voice = sport_summary.getVoice();
        if (p_voice == null || p_voice.equals("")) {
            p_voice = "1";
        }
        if(p_voice.equals("1")){
            // 运动遵循运动规则的
            int int_met 		= (int) (app.sportDistance / 1000);

            // Collects rule, kilometre, remaining-distance and battery clips in that order, all
            // played as one queue at the end.
            ArrayList<Integer> need_play_text = new ArrayList<Integer>();
            ArrayList<Integer> num_data;
            //只播放一次规则
            if(!mRuleChecked){
                // For actionMode 0 the rule check has an empty body, so nothing is queued and
                // mRuleChecked stays false.
                if (app.actionMode == 0) {
                    if (app.targetSteps + app.calorie >= app.maxSpeed) {
                    }
                }else{
                    int int_met1=0;
                    // The app fields are truncated to int. The distance rule compares int_met2
                    // plus completed kilometres with int_met1; the time rule compares int_heart_2
                    // plus sportTime in seconds with int_heart_1.
                    int_met1 = Float.valueOf(app.minSpeed).intValue();

                    int int_met2=0;
                    int_met2 = Float.valueOf(app.targetDistance).intValue();

                    int int_heart_1 = app.maxHeartRate;

                    int int_heart_2 = app.targetCalorie;


                    int int_met3=0;
                    int_met3 = Float.valueOf(app.sportDistance / 1000).intValue();

                    int sport_type = app.sportType;

                    if(sport_type == 1){
                        // 运动规则是距离的

                        if(int_met2<int_met1 && int_met2+int_met3 >= int_met1){
                            // Example: int_met1 5, int_met2 2 and 3 km covered give 2 + 3 >= 5, so
                            // the rule fires once and speaks the kilometre count, 3.
                            mRuleChecked = true;
                            need_play_text.add(R.raw.rule1_prefix);
                            num_data = numtoaudio(int_met);
                            for (int i = 0; i < num_data.size(); i++) {
                                need_play_text.add(num_data.get(i));
                            }
                            need_play_text.add(R.raw.rule1_suffix);
                        }
                    }else if(sport_type == 2){
                        // 运动规则是时间的
                        if((int_heart_2<int_heart_1)&&(((int_heart_2+app.sportTime) >= int_heart_1))){
                            // Example: int_heart_1 1800, int_heart_2 600 and sportTime 1200 give
                            // 1800 >= 1800, so the rule fires and speaks 20 minutes and zero
                            // seconds.
                            mRuleChecked = true;
                            need_play_text.add(R.raw.rule2_prefix);
                            num_data = numtoaudio(app.sportTime/60);
                            for (int i = 0; i < num_data.size(); i++) {
                                need_play_text.add(num_data.get(i));
                            }
                            need_play_text.add(R.raw.rule2_middle);
                            // numtoaudio returns nothing for 0, so a zero seconds value gets the
                            // zero clip explicitly.
                            float second = app.sportTime % 60;
                            if(second == 0){
                                need_play_text.add(R.raw.zero);
                            }else{
                                num_data = numtoaudio((int)second);
                                for (int i = 0; i < num_data.size(); i++) {
                                    need_play_text.add(num_data.get(i));
                                }
                            }

                            need_play_text.add(R.raw.rule2_suffix);
                        }
                    }else if(sport_type == 3){
                        // 运动规则是完成目标公里数或目标时间即算完成
                        if(int_met2 < int_met1 && int_met2+int_met3 >= int_met1){
                            // 路程数达到目标设置
                            mRuleChecked = true;
                            // Type 3 tests the distance condition first, so when both conditions
                            // hold only the distance wording plays.
                            need_play_text.add(R.raw.rule3yes_prefix); // 路程开始的
                            num_data = numtoaudio(app.sportTime/60);
                            for (int i = 0; i < num_data.size(); i++) {
                                need_play_text.add(num_data.get(i));
                            }
                            // 位于中间部分的
                            need_play_text.add(R.raw.rule3yes_middle);
                            float second = app.sportTime % 60;
                            if(second == 0){
                                need_play_text.add(R.raw.zero);
                            }else{
                                num_data = numtoaudio((int)second);
                                for (int i = 0; i < num_data.size(); i++) {
                                    need_play_text.add(num_data.get(i));
                                }
                            }
                            need_play_text.add(R.raw.rule3yes_suffix); // 后缀部分

                        }else if(int_heart_2<int_heart_1 && (int_heart_2+app.sportTime >= int_heart_1)){
                            // 时间满足目标设置
                            mRuleChecked = true;
                            // The time-reached branch speaks int_met1 - int_met3 - int_met2
                            // between its prefix and suffix, with no middle clip.
                            need_play_text.add(R.raw.rule3no_prefix); // 前缀部分
                            num_data = numtoaudio(int_met1-int_met3-int_met2);
                            for (int i = 0; i < num_data.size(); i++) {
                                need_play_text.add(num_data.get(i));
                            }

                            // 不播放中间
                            need_play_text.add(R.raw.rule3no_suffix); // 后缀部分
                        }
                    }
                }
            }

            // 是否满足整公里播报
            if(int_met >= last_play_km){
                // last_play_km jumps to int_met + 1: if whole kilometres go from 1 to 3 between
                // calls, one announcement for 3 plays and the next comes at 4.
                last_play_km = int_met+1;
                // The kilometre announcement plays only when no rule text was queued in this call.
                // last_play_minute is still updated below, so that kilometre's split is folded
                // into the next one.
                if(need_play_text.size()==0){
                    // Kilometres 1 to 16 have dedicated prefix and suffix clips; above 16, a
                    // generic prefix, the spoken number and a middle clip are used instead.
                    if (int_met > 16) {
                        need_play_text.add(R.raw.ingprefix);
                        num_data = numtoaudio(int_met);
                        for (int i = 0; i < num_data.size(); i++) {
                            need_play_text.add(num_data.get(i));
                        }
                        need_play_text.add(R.raw.ingmiddle);
                    } else {
                        if (int_met == 1) {
                            need_play_text.add(R.raw.ingprefix1);
                        } else if (int_met == 2) {
                            need_play_text.add(R.raw.ingprefix2);
                        } else if (int_met == 3) {
                            need_play_text.add(R.raw.ingprefix3);
                        } else if (int_met == 4) {
                            need_play_text.add(R.raw.ingprefix4);
                        } else if (int_met == 5) {
                            need_play_text.add(R.raw.ingprefix5);
                        } else if (int_met == 6) {
                            need_play_text.add(R.raw.ingprefix6);
                        } else if (int_met == 7) {
                            need_play_text.add(R.raw.ingprefix7);
                        } else if (int_met == 8) {
                            need_play_text.add(R.raw.ingprefix8);
                        } else if (int_met == 9) {
                            need_play_text.add(R.raw.ingprefix9);
                        } else if (int_met == 10) {
                            need_play_text.add(R.raw.ingprefix10);
                        } else if (int_met == 11) {
                            need_play_text.add(R.raw.ingprefix11);
                        } else if (int_met == 12) {
                            need_play_text.add(R.raw.ingprefix12);
                        } else if (int_met == 13) {
                            need_play_text.add(R.raw.ingprefix13);
                        } else if (int_met == 14) {
                            need_play_text.add(R.raw.ingprefix14);
                        } else if (int_met == 15) {
                            need_play_text.add(R.raw.ingprefix15);
                        } else if (int_met == 16) {
                            need_play_text.add(R.raw.ingprefix16);
                        }
                    }
                    // Total elapsed time as minutes, the minute clip, then seconds. Example:
                    // sportTime 754 speaks 12, minute, 34.
                    num_data = numtoaudio(app.sportTime/60);
                    for (int i = 0; i < num_data.size(); i++) {
                        need_play_text.add(num_data.get(i));
                    }
                    need_play_text.add(R.raw.ingminute);
                    float second = app.sportTime % 60;
                    if(second == 0){
                        need_play_text.add(R.raw.zero);
                    }else{
                        num_data = numtoaudio((int)second);
                        for (int i = 0; i < num_data.size(); i++) {
                            need_play_text.add(num_data.get(i));
                        }
                    }

                    if (int_met > 16) {
                        need_play_text.add(R.raw.ingsuffix);
                    } else {
                        if (int_met == 1) {
                            need_play_text.add(R.raw.ingsuffix1);
                        } else if (int_met == 2) {
                            need_play_text.add(R.raw.ingsuffix2);
                        } else if (int_met == 3) {
                            need_play_text.add(R.raw.ingsuffix3);
                        } else if (int_met == 4) {
                            need_play_text.add(R.raw.ingsuffix4);
                        } else if (int_met == 5) {
                            need_play_text.add(R.raw.ingsuffix5);
                        } else if (int_met == 6) {
                            need_play_text.add(R.raw.ingsuffix6);
                        } else if (int_met == 7) {
                            need_play_text.add(R.raw.ingsuffix7);
                        } else if (int_met == 8) {
                            need_play_text.add(R.raw.ingsuffix8);
                        } else if (int_met == 9) {
                            need_play_text.add(R.raw.ingsuffix9);
                        } else if (int_met == 10) {
                            need_play_text.add(R.raw.ingsuffix10);
                        } else if (int_met == 11) {
                            need_play_text.add(R.raw.ingsuffix11);
                        } else if (int_met == 12) {
                            need_play_text.add(R.raw.ingsuffix12);
                        } else if (int_met == 13) {
                            need_play_text.add(R.raw.ingsuffix13);
                        } else if (int_met == 14) {
                            need_play_text.add(R.raw.ingsuffix14);
                        } else if (int_met == 15) {
                            need_play_text.add(R.raw.ingsuffix15);
                        } else if (int_met == 16) {
                            need_play_text.add(R.raw.ingsuffix16);
                        }
                    }
                    // 播报最近一段的用时
                    if (int_met > 1) {
                        // Split since the previous kilometre announcement. Example: sportTime 754
                        // and last_play_minute 360 give 394 s, spoken as 6 minutes 34 seconds. It
                        // is skipped at 1 km, where the split equals the total.
                        need_play_text.add(R.raw.ingprefixrecent);
                        num_data = numtoaudio((app.sportTime - last_play_minute) / 60);
                        for (int i = 0; i < num_data.size(); i++) {
                            need_play_text.add(num_data.get(i));
                        }
                        need_play_text.add(R.raw.ingminute);
                        int recentSecond = (app.sportTime - last_play_minute) % 60;
                        if (recentSecond == 0) {
                            need_play_text.add(R.raw.zero);
                        } else {
                            num_data = numtoaudio(recentSecond);
                            for (int i = 0; i < num_data.size(); i++) {
                                need_play_text.add(num_data.get(i));
                            }
                        }
                        need_play_text.add(R.raw.ingsecond);
                    }
                }
                // 設置上一次播報的時間
                last_play_minute = app.sportTime;
            }

            // The summary distance is truncated to int, and int_met (whole kilometres) is added to
            // it for the threshold tests. The else-if chain queues at most one of the 1600, 800,
            // 400, 200, 100 and 50 prompts per call, and each flag keeps its prompt to once.
            int r_m = Float.valueOf(sport_summary.getDistance()).intValue();

            if (!play_1600m && r_m < 1600 && r_m+int_met>=1600) {
                play_1600m = true;
                need_play_text.add(R.raw.ing1600); // 添加剩余1600米
            }else if(!play_800m && (r_m < 800 && r_m+int_met>=800)){
                play_800m = true;
                need_play_text.add(R.raw.ing800); // 添加剩余800米
            }
            else if(!play_400m && (r_m < 400 && r_m+int_met>=400)){
                play_400m = true;
                need_play_text.add(R.raw.ing400); // 添加剩余400米
            }
            else if(!play_200m && (r_m < 200 && r_m+int_met>=200)){
                play_200m = true;
                need_play_text.add(R.raw.ing200); // 添加剩余200米
            }
            else if(!play_100m && (r_m < 100 && r_m+int_met>=100)){
                play_100m = true;
                need_play_text.add(R.raw.ing100); // 添加剩余100米
            }
            else if(!play_50m && (r_m < 50  && r_m+int_met>=50)){
                play_50m = true;
                need_play_text.add(R.raw.ing50); // 添加剩余50米
            }
            //播放电量
            if(!battery_warn){
                // The 15 and 8 percent prompts are checked separately, so a first reading of 8 or
                // less queues both in the same call.
                if(level <= 15){
                    need_play_text.add(R.raw.battery);
                    battery_warn = true;
                }
            }
            if(!low_power_and_closed){
                if(level <= 8){
                    need_play_text.add(R.raw.low_power_and_closed);
                    low_power_and_closed = true;
                }
            }
            // At 5 percent or less while the app is not in the foreground, the session ends:
            // sport_semi 0, sport_finish true, and the service stopped. Clips already collected
            // are still queued below.
            if(level<=5&& !isAppInForeground(GpsSportService.this)){
                sport_semi = 0;
                sport_finish = true;
                Intent intent = new Intent(this,GpsSportService.class);
                this.stopService(intent);
                app.finishSportActivities();
            }


            // A 1000 ms vibration marks the announcement, then the queue is replaced with this
            // call's clips and playback starts at index 0.
            if(need_play_text.size() > 0)
            {
                Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
                mPendingVibra = new ArrayList<Integer>();
                mPendingVibra.addAll(need_play_text);
                need_play_text.clear();
                mQueueIndex = 0;
                PlayVioce();
            }
        }
    }

    private void PlayVioce(){
        // Plays the clip at mQueueIndex. It is called with index 0 by PlayText and
        // checkSportTimeLimit and with later indexes by onCompletion, and returns on an empty
        // queue or an index past the end.
        if(mPendingVibra==null||mPendingVibra.size()==0){
            return;
        }
        if(mQueueIndex>=mPendingVibra.size()){
            return;
        }
        int raw_id = mPendingVibra.get(mQueueIndex);
        AssetFileDescriptor fileDescriptor = GpsSportService.this.getResources()
                .openRawResourceFd(raw_id);
        try {
            if(mPlayer!=null){
                // reset returns the reused player to idle, stopping any clip still playing, which
                // setDataSource requires.
                mPlayer.reset();
                // The start offset and declared length select this clip's bytes within the package
                // file.
                mPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
                // prepare is synchronous, so start follows at once on the calling thread.
                mPlayer.prepare();
                mPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 当前语音加载失败时继续播放下一个
            onCompletion(mPlayer);
        } finally {
            try {
                // The descriptor is closed on every path once the data source has been set or has
                // failed.
                fileDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Plays the next clip while the index is in range; after the last clip the index equals
        // the list size and the list stays as it is until PlayText replaces it.
        mQueueIndex++;
        if(mPendingVibra!=null && mPendingVibra.size()>0 && mQueueIndex<mPendingVibra.size()){
            if(mQueueIndex<mPendingVibra.size()){
                // 播放下一个的
                PlayVioce();
            }else{
                mPendingVibra.clear();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call the OnCompletionListener after an error, so a
        // failing clip still advances the queue.
        return false;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Creates the client only when none exists, in high-accuracy mode with this service as
        // listener; the OnLocationChangedListener argument is ignored.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();

            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }
    @Override
    public void deactivate() {
        // Stop, then destroy; nulling the field lets a later activate build a fresh client.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }


    /**
     * accuracy0 to accuracy6 count fixes by reported accuracy in the bands below 5, 10, 20, 30, 40
     * and 50 m and 50 m or more; times counts all non-null fixes and maxaccuracy keeps the largest
     * value seen.
     */
    private int accuracy0 = 0;
    private int accuracy1 = 0;
    private int accuracy2 = 0;
    private int accuracy3 = 0;
    private int accuracy4 = 0;
    private int accuracy5 = 0;
    private int accuracy6 = 0;
    private int times = 0;
    private float maxaccuracy = 0;

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            checkSportTimeLimit();
            // Wall-clock milliseconds, used for the gap since the last accepted fix, for sportTime
            // and for pauseTime.
            long timestamp = new Date().getTime();
            // app.accuracy is updated from every fix, including fixes rejected later.
            app.accuracy = aLocation.getAccuracy();
            times ++;
            if(app.accuracy>maxaccuracy)
                maxaccuracy = app.accuracy;
            if(app.accuracy<5)
                accuracy0++;
            else if(app.accuracy<10)
                accuracy1++;
            else if(app.accuracy<20)
                accuracy2++;
            else if(app.accuracy<30)
                accuracy3++;
            else if(app.accuracy<40)
                accuracy4++;
            else if(app.accuracy<50)
                accuracy5++;
            else
                accuracy6++;
            // app.pauseTime is the time of the last accepted fix, so timeInterval is the gap in
            // seconds, or 0 before any. Example: a pauseTime 10000 ms earlier gives 10.0.
            if (app.pauseTime == 0)
                app.timeInterval = 0;
            else
                app.timeInterval = (timestamp - app.pauseTime) / 1000f;
            // Created lazily; an empty list means no usable first fix has been taken in this
            // session yet.
            if (app.records == null) {
                app.records = new ArrayList<GpsPoint>();
            }
            // The first fix needs non-zero coordinates and an accuracy of 35 m or better;
            // otherwise the method returns and waits for the next fix.
            if (app.records.size() == 0) {
                // 第一个点需要在精度足够时才记录
                mLastlatlng = null;
                // From here on app.totalDistance holds the latest latitude and app.calorieDistance
                // the latest longitude; both are written into every GpsPoint.
                app.totalDistance = aLocation.getLatitude();
                app.calorieDistance = aLocation.getLongitude();
                if (app.totalDistance == 0 || app.calorieDistance == 0 || app.accuracy > 35) {
                    return;
                }
                app.lastLatLng = new LatLng(app.totalDistance ,
                        app.calorieDistance);
                app.currentSpeed = 0;
                app.sportSpeed = 0;
                app.sportDistance = 0;
                app.maxSpeedKmh = 0;
                // Base for app.sportTime, which counts wall-clock seconds from this fix.
                app.sportStartTime = timestamp;
                app.sportTime = 0;
                // 合成实例所需的数据初始化
                last_play_km = 1;// 当前第几公里
                last_play_minute = 0;
                mRuleChecked = false;
                play_1600m = false;
                play_800m = false;
                play_400m = false;
                play_200m = false;
                play_100m = false;
                play_50m = false;
                // NOTIFY with location_success 1 reports that a usable first fix was found. Flow
                // then continues to the common tail, which stores this fix as the first GpsPoint.
                Intent intent = new Intent("NOTIFY");
                intent.putExtra("location_success", 1);
                sendBroadcast(intent);
            } else {
                lastlatitude = aLocation.getLatitude();
                lastlongitude = aLocation.getLongitude();
                // A zero latitude or longitude is treated as no fix.
                if (lastlatitude == 0 || lastlongitude == 0) {
                    return;
                }

                // A fix at exactly the previous coordinates is dropped with nothing updated.
                if (app.totalDistance == lastlatitude && app.calorieDistance == lastlongitude) {
                    return;
                }

                // Coordinates and app.lastLatLng are updated before the accuracy checks, so a fix
                // rejected below still moves the current position but not app.startLatLng or
                // pauseTime.
                app.totalDistance = lastlatitude;
                app.calorieDistance = lastlongitude;
                app.lastLatLng = new LatLng(
                        app.totalDistance , app.calorieDistance);

                // Hard ceiling: fixes worse than 45 m are never used for distance.
                if (app.accuracy > 45) {
                    return;
                }
                // Arms the low-accuracy alert when accuracy is strictly between 30 and 45 m, more
                // than ten minutes have passed since alertLastTime, and no alert has started;
                // screenReceiver reads alertAvailable.
                if (timestamp - GpsSportService.alertLastTime > 1000 * 60 * 10 && app.accuracy < 45 && app.accuracy > 30 && GpsSportService.alertStartTime == 0 ) {
                    GpsSportService.alertStartTime = System.currentTimeMillis();
                    GpsSportService.alertAvailable = true;
                }

                // Fixes less than one second after the last accepted fix are ignored.
                if (app.timeInterval < 1) {
                    return;
                }
                // The accuracy limit loosens as the gap grows: under 10 s it must be 25 m or
                // better, under 30 s 35 m or better, and after that 45 m. Example: 30 m passes 12
                // s after the last fix but is rejected at 8 s.
                if (app.timeInterval < 10 && app.accuracy > 25) {
                    return;
                }
                //超过10秒后，精度不能超过35米；
                if (app.timeInterval < 30 && app.accuracy > 35) {
                    return;
                }
                // Despite its name, app.currentSpeed here holds the straight-line metres from the
                // last accepted point, app.startLatLng, to this fix.
                app.currentSpeed = AMapUtils.calculateLineDistance(app.lastLatLng, app.startLatLng);
                // A gap of more than 300 s adds zero metres, so a long loss of signal contributes
                // no distance.
                if (app.timeInterval>300) {
                    app.currentSpeed = 0;
                }
                app.addTrackPoint(app.lastLatLng, app.currentSpeed);
                // app.maxSpeedKmh sums these metres for every fix that passes the filters,
                // including fixes the window test then excludes.
                app.maxSpeedKmh+=app.currentSpeed;

                // Threshold in metres per second: App.jogPace, or App.runPace when mapType is 3.
                double speed1 = 0 + App.jogPace;

                if (app.mapType == 3) {
                    speed1 = 0 + velravo.vhs.healthrun.app.App.runPace;
                }
                if(lastWindowLatLng == null)
                    lastWindowLatLng = app.lastLatLng;
                // Once the window passes 60 s, its average is straight-line metres from its first
                // point divided by its seconds; for example, 420 m over 62 s gives about 6.77 m/s.
                // The window then restarts at this fix.
                windowTime += app.timeInterval;
                if(windowTime>60){
                    windowSpeed = AMapUtils.calculateLineDistance(app.lastLatLng, lastWindowLatLng);
                    windowAverageSpeed = windowSpeed / windowTime;
                    windowSpeed = 0;
                    windowTime = 0 ;
                    lastWindowLatLng = app.lastLatLng;
                }
                if(windowTime>300) {
                    windowSpeed = 0;
                    windowTime = 0;
                    lastWindowLatLng = app.lastLatLng;
                    windowAverageSpeed = 0;
                    hasTimeRobbing = false;
                }
                // When the last closed window was faster than the threshold, the fix adds no
                // distance or time. Moving the start point and pauseTime here makes the next
                // segment begin from this fix.
                if (windowAverageSpeed > speed1) {
                    // The alert is broadcast only on entry, while app.running is false and no
                    // exclusion is already in progress.
                    if(!app.running && !hasTimeRobbing) {
                        app.running = true;
                        Intent alertIntent = new Intent("SHOW_SPEED_ALERT");
                        sendBroadcast(alertIntent);
                    }
                    hasTimeRobbing = true;
                    app.startLatLng = app.lastLatLng;
                    app.pauseTime = timestamp;
                    float point_speed = 0;
                    // 和上一个点的距离
                    if (mLastlatlng != null && app.lastLatLng != null) {
                        point_speed = AMapUtils.calculateLineDistance(app.lastLatLng, mLastlatlng);// 两个点之间的位置
                    }
                    // A GpsPoint is still stored when records holds at most one entry or the fix
                    // is more than 50 m from mLastlatlng, which this branch does not move.
                    if (app.records.size() <= 1 || point_speed > 50) {
                        // 记录下来每秒的位置信息
                        GpsPoint record = new GpsPoint();
                        record.setTime(
                                DateFormatter.formatDate(System.currentTimeMillis()));
                        record.setLongitude(app.calorieDistance);
                        record.setLatitude(app.totalDistance);
                        app.records.add(record);
                        mLocationCache.append(record);
                    }
                    // The point joins trackPoints, and returning skips the calorie, preference and
                    // announcement steps.
                    app.trackPoints.add(app.lastLatLng);
                    return;
                }
                hasTimeRobbing = false;
                app.addOldPoint(app.lastLatLng, app.currentSpeed);
                // The previous total is held in app.sportSpeed, so the new total is that plus this
                // segment's metres, then copied back for the next fix. Example: 1200 + 35 gives
                // 1235.
                app.sportDistance = app.currentSpeed+app.sportSpeed;

                // Wall-clock seconds since sportStartTime, so periods excluded by the filters
                // still count as time.
                app.sportTime = (int) ((timestamp - app.sportStartTime) / 1000);
                app.sportSpeed = app.sportDistance;
            }
            // On both the first-fix and normal paths, the accepted fix becomes the start of the
            // next segment and the reference time for timeInterval.
            app.startLatLng = app.lastLatLng;
            app.pauseTime = timestamp;
            // The basal value is computed from user_info, with defaults, whenever it or app.height
            // is still 0.
            if (app.basalMetabolism == 0 || app.height == 0) {
                String
                        edit_birth = userInfo
                        .getString("birth", "1980");
                String
                        edit_weight = userInfo
                        .getString("weight", "70.0");
                String
                        edit_height = userInfo
                        .getString("height", "170");
                String
                        edit_sex = userInfo
                        .getString("sex", "1");

                logger.infoIfEnabled("birth"+ edit_birth);

                // Age is the current year minus the first four characters of birth; any result
                // outside 10 to 60 becomes 30.
                int age = Integer.valueOf(DateUtils
                        .getCurrentYear())
                        - Integer.valueOf(edit_birth
                        .substring(0, 4));

                if (age < 10 || age > 60) {
                    age = 30;
                }
                float weight = Float
                        .valueOf(edit_weight);
                int height = Integer.valueOf(edit_height);
                app.height = height;
                // Sex "1" uses the first formula. With 70 kg, 170 cm and age 30 it gives 959 + 850
                // - 204 + 66 = 1671; the other formula gives 672 + 306 - 141 + 655 = 1492.
                if (edit_sex.equals("1")) {
                    app.basalMetabolism = (int) (13.7 * weight + 5 * height - age * 6.8 + 66);
                } else {
                    app.basalMetabolism = (int) (9.6 * weight + 1.8 * height - age * 4.7 + 655);
                }
            }
            double px = 0.042;
            // 根据公里数来算
            double burn_all = app.sportDistance * app.basalMetabolism;
            // Calories are metres times the basal value times 0.042 / 1000. Example: 2000 m with
            // 1671 gives 140.364, truncated to 140.
            burn_all = burn_all*px/1000;
            logger.infoIfEnabled("burn_all"+
                            "为" + burn_all);
            app.calorie = Double.valueOf(burn_all)
                    .intValue();
            logger.infoIfEnabled("app.calorie"+
                            "为" + app.calorie);

            // 计算健走中实时步数
            float frequency = app.sportDistance * 230.00f / app.height;
            // Steps are metres times 230 divided by height in cm. Example: 2000 x 230 / 170 =
            // 2705.9, truncated to 2705.
            app.stepNumber = Float.valueOf(frequency)
                    .intValue();
            logger.infoIfEnabled("app.step_number"+
                            "为" + app.stepNumber);

            float point_speed = 0;
            // 和上一个点的距离
            if (mLastlatlng != null && app.lastLatLng != null) {
                point_speed = AMapUtils.calculateLineDistance(app.lastLatLng, mLastlatlng);// 两个点之间的位置
            }
            // mLastlatlng moves only when a point is stored, so the 50 m spacing is measured from
            // the last stored point, not from the last fix.
            if (app.records.size() <= 1 || point_speed > 50) {
                // 记录下来每秒的位置信息
                GpsPoint record = new GpsPoint();
                record.setTime(
                        DateFormatter.formatDate(System.currentTimeMillis()));
                record.setLongitude(app.calorieDistance);
                record.setLatitude(app.totalDistance);
                app.records.add(record);
                mLocationCache.append(record);
                mLastlatlng = app.lastLatLng;
            }
            // Each apply() is a separate asynchronous write of one session figure: action id,
            // mode, distance, calories and steps.
            action_cache.edit()
                    .putLong("action_id", app.actionId).apply();
            action_cache
                    .edit()
                    .putInt("action_mode", app.actionMode).apply();
            action_cache.edit()
                    .putFloat("sport_distance", app.sportDistance).apply();
            // "S" is always the constant 300.00 x 100 / 6000 = 5.0, stored as "5.0".
            action_cache
                    .edit()
                    .putString("S",
                            Double.toString(300.00 * 100 / 6000)).apply();
            action_cache
                    .edit()
                    .putInt("calorie", app.calorie).apply();
            action_cache.edit()
                    .putInt("step_number", app.stepNumber).apply();
            // 用于记录实时运动轨迹
            app.trackPoints.add(app.lastLatLng);
            // gpsStatus 1 marks GPS recording as active; onDestroy sets it back to 0.
            app.gpsStatus = 1;
            // Announcements are evaluated only after all figures for this fix have been updated.
            PlayText();
        }
    }
    /**
     * On screen-on it broadcasts SHOW_LOW_ACC_ALERT while alertAvailable is true; this class never
     * clears the flag, so every screen-on sends it again.
     */
    private  BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                /** 屏幕点亮时的操作 */
                if (alertAvailable) {
                    Intent intentAlert = new Intent("SHOW_LOW_ACC_ALERT");
                    GpsSportService.this.sendBroadcast(intentAlert);
                }
            }
        }
    };

    /**
     * Static flag set when onLocationChanged arms the low-accuracy alert and read by
     * screenReceiver.
     */
    public static boolean alertAvailable = false;
}
