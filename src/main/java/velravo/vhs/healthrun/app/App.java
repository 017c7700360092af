/*
 * Holds the process-wide state of the running app. It tracks open activities, owns the Volley
 * queue and the image loader, and keeps the live numbers of the current run (distance, speed,
 * calories, track points) in public fields that other classes read and write directly. onCreate
 * wires everything up in order, restores an unsaved run from the "action_cache" preferences, and
 * works out the user's basal metabolism from the saved profile, which calcCalories then uses.
 * addTrackPoint and addOldPoint feed two sets of parallel lists that resetSportData clears between
 * runs. There are two separate activity lists: startActivityClearTop, the finish methods and
 * showUndoBar use one, and switchActivity uses the other.
 */
package velravo.vhs.healthrun.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.HealthRunActivity;
import velravo.vhs.healthrun.activity.InMotionActivity;
import velravo.vhs.healthrun.dao.DatabaseHolder;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.PreferenceStore;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.util.LocationCache;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.SportFinisher;
import velravo.vhs.healthrun.entity.Friend;
import velravo.vhs.healthrun.entity.MixedRecord;
import velravo.vhs.healthrun.entity.MixedCounter;
import velravo.vhs.healthrun.entity.GpsPoint;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.services.GpsSportService;

public class App extends Application {

	/**
	 * Built in onCreate from the application context, so it is null until onCreate has run.
	 */
	private static RequestQueue requestQueue;
	
	private static final TagLogger logger = LoggerProvider.getLogger();

	/**
	 * Assigned at the start of onCreate, so getInstance returns null until then.
	 */
	static App instance = null;
        /*min/km*/
	public static double jogPace = 4.5;
        /*min/km*/
	public static double runPace = 6;

	public static App getInstance() {
		return instance;
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public int mapType = 1;
	public String sportTypeCode = "4";
	public int gpsStatus = 0;// 标识GPS状态
	public int actionMode = 0;// 标识运动模式
        public int actionType = 0;
 	public long actionId;// 健跑活动ID
	public String actionTitle;// 健跑活动标题
	public long actionStartTime;// 健跑活动开始时间
	public String userName;
	public LatLng startLatLng;//健跑起点坐标
	public long sportStartTime = 0; //开始跑步的时间

	public long pauseTime = 0;//暂停的时间

	public double totalDistance = 0;//结合gps轨迹计算出来的跑的距离
	public double calorieDistance = 0;//用于计算消耗热量的距离

	public float sportDistance=0;//过程中使用的距离
	public float maxSpeedKmh=0;//最大速度

	public float segmentDistance = 0;//分段距离平滑

	public float sumSpeed = 0;//分段每段支付点速度的和

	public String memberId = "";//当前的MemberId
	public int sportTime;//过程中时间（秒）
	public float sportSpeed;//过程中使用的速度
	public int calorie;//过程中使用的热量
	public int stepNumber;//过程中使用的步数
	public int lapCount = 0;//过程中使用的圈数

	public float currentSpeed;
	public float lastSpeed;
	public float accuracy;//最近一次定位的精度（米）
	public float timeInterval;//距上一个采用点的秒数
	public LatLng lastLatLng;//轨迹点的最后一个点

	public int maxHeartRate;
	public String userNickname;
	public String userSex;

	public int height;//身高
	
	public int targetSteps = 0;

	public float targetDistance;

	public int targetCalorie;

	public float avgSpeed;
	
	public int sportType;//跑步类型
	
	public int maxSpeed;//最大数度
	
	public float minSpeed;//最小数度


	/**
	 * 軌跡查看
	 */
	public ArrayList<Polyline> polylines = new ArrayList<Polyline>();//用于显示轨迹点
	public ArrayList<GpsPoint> records = new ArrayList<GpsPoint>();//过程中轨迹点，包括采点拟合的点的信息
	public ArrayList<LatLng> trackPoints = new ArrayList<LatLng>();//过程中轨迹点
	public ArrayList<Object> extras = new ArrayList<Object>();//表达重点标记点信息
	public ArrayList<Object> tempList = new ArrayList<Object>();//表达GPS点测试中的中值
	public int basalMetabolism;//每日代谢
	private File cacheDir;// 缓存目录
	private int age;
	public final double walkFactor = 0.042;// 步行
	public final double minDistance = 5.0D;

	public boolean running = false;



    /**
     * Activities registered by addActivity, oldest first. startActivityClearTop, findActivity, the
     * finish methods and showUndoBar read this list, while switchActivity uses activityQueue
     * instead.
     */
    private List<Activity> activityStack = new ArrayList<Activity>();

	/**
	 * Walks activityStack from oldest to newest. Once an activity of class to is met, every later
	 * one is finished, but each stays in the list until removeActivity takes it out. If no
	 * activity is of class to, one is started with NEW_TASK, which a start from the Application
	 * context needs. from is finished in both cases.
	 */
	public void startActivityClearTop(Activity from, Class<?> to) {
		boolean found = false;
		for (Activity activity : activityStack) {
			if (found == false) {
				if (activity.getClass().equals(to))
					found = true;
			} else {
				activity.finish();
			}
		}

		if (found == false) {
			Intent intent = new Intent(from, to);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		from.finish();
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Matches by simple class name, so a class with the same simple name in another package also
	 * matches. Returns the first (oldest) hit, or null.
	 */
	public Activity findActivity(Class<?> cls) {
		if (activityStack != null) {
			for (Activity activity : activityStack) {
				if (activity.getClass().getSimpleName().equals(cls.getSimpleName())) {
					return activity;
				}
			}
		}

		return null;
	}

	/**
	 * Finishes each tracked HealthRunActivity and InMotionActivity but leaves them in
	 * activityStack.
	 */
	public void finishSportActivities() {
		for (Activity activity : activityStack) {
			if (activity instanceof HealthRunActivity) {
				activity.finish();
			}

			if (activity instanceof InMotionActivity) {
				activity.finish();
			}
		}
	}

	/**
	 * Removes each entry through the iterator before finishing it, so the list ends empty.
	 */
	public void finishAllActivities() {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			it.remove();
			activity.finish();
		}
	}

	/**
	 * Does the same clear-top walk as startActivityClearTop, but over activityQueue, and also
	 * removes the later activities from the queue. If to is absent it is started from from with no
	 * flags. from itself is never finished, and the back_in/back_out transition is applied either
	 * way.
	 */
	public void switchActivity(Activity from, Class<?> to) {
		logger.errorIfEnabled(activityQueue.size());

		Iterator<Activity> it = activityQueue.iterator();

		boolean found = false;
		while (it.hasNext()) {
			Activity activity = it.next();
			Class<?> clazz = activity.getClass();
			logger.errorIfEnabled(clazz.getName());
			if (found == false) {
				if (activity.getClass().equals(to))
					found = true;
			} else {
				// finish everything above the target activity
				it.remove();
				activity.finish();
			}
		}

		if (found == false) {
			Intent intent = new Intent(from, to);
			from.startActivity(intent);
		}

		from.overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}

	/**
	 * Filled by enqueueActivity and emptied by dequeueActivity and switchActivity. It is kept
	 * apart from activityStack.
	 */
	private LinkedList<Activity> activityQueue = new LinkedList<Activity>();

	public void enqueueActivity(Activity activity) {
		activityQueue.addLast(activity);
	}

	public void dequeueActivity(Activity activity) {
		activityQueue.remove(activity);
	}

	/**
	 * recentPoints, recentSpeeds and recentTimes are parallel: addTrackPoint adds and removes one
	 * entry in each together, so equal indices describe one sample. addOldPoint pairs oldPoints
	 * and oldSpeeds the same way.
	 */
	public LinkedList<LatLng> recentPoints = new LinkedList<LatLng>(); //most recent points
	public LinkedList<LatLng> oldPoints = new LinkedList<LatLng>();
	public LinkedList<Float> recentSpeeds = new LinkedList<Float>();
	public LinkedList<Long> recentTimes = new LinkedList<Long>();
	public LinkedList<Float> oldSpeeds = new LinkedList<Float>();
	private boolean sportStarted;



	/**
	 * Picks a factor from the speed band (up to 6, up to 8.5, up to 10.5, above) and returns
	 * factor × basalMetabolism × paramDouble, truncated to int. Example: speed 7 gives 0.045, and
	 * with basalMetabolism 1671 and paramDouble 2 that is 0.045 × 3342 = 150.39, so 150. A NaN
	 * speed matches no band and gives 0.
	 */
	public  int calcCalories(double paramDouble, float sportSpeed) {
		float factor = 0.0f;
		if(sportSpeed <=6){
			factor = 0.042f;
		} 
		else if (sportSpeed > 6 && sportSpeed<=8.5)
			factor = 0.045f;
		else if (sportSpeed > 8.5&& sportSpeed<=10.5)
			factor = 0.048f;
		else if (sportSpeed > 10.5)
			factor = 0.046f;

		int i = (int) (factor * (basalMetabolism * paramDouble));
		// The int cast has already dropped fractions, so this only turns zero or negative results
		// into 0.
		if (i < 1) {
			i = 0;
		}
		return i;
	}

	ImageLoader imageLoader=null;
	/**
	 * LIFO order makes the most recently requested image load first. The memory cache is 4 MB, the
	 * disk cache 50 MB, with three worker threads.
	 */
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration configuation = new ImageLoaderConfiguration.Builder(context)
		         .threadPriority(3)
		         .threadPoolSize(3)
		         .denyCacheImageMultipleSizesInMemory()
		         .memoryCacheSize(4 * 1024 * 1024)
		        .diskCacheSize(50 * 1024 * 1024)
		         .tasksProcessingOrder(QueueProcessingType.LIFO)//设置是采用先进先出 还是后进先出
		         .build();
		
        

		ImageLoader.getInstance().init(configuation);
	}
    
	
	/**
	 * Cancels any pending display task for imageView and loads nothing. It needs onCreate to have
	 * set imageLoader.
	 */
	public void loadImage(ImageView imageView){
		imageLoader.cancelDisplayTask(imageView);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		imageLoader.displayImage(uri, imageView, options);
	}
	
    /**
     * Keeps a sliding window of at most 50 samples. When the window is full, the oldest sample is
     * dropped and its speed is added to sumSpeed. If that point and speed equal the head of
     * oldPoints/oldSpeeds, that head pair is popped and its speed is added to segmentDistance.
     * Once the window is full, oldPoints must not be empty, since getFirst on an empty LinkedList
     * throws NoSuchElementException.
     */
    public void addTrackPoint(LatLng lng,float sportSpeed){
    	
    	if (recentPoints.size() < 50) {
			recentPoints.addLast(lng);
			recentSpeeds.addLast(sportSpeed);
    	    recentTimes.addLast(System.currentTimeMillis());
		} else {
			LatLng toFixParkinson = recentPoints.removeFirst();
			float parkSpeed = recentSpeeds.removeFirst();
			recentTimes.removeFirst();
			sumSpeed += parkSpeed;
			
			// The point is compared with LatLng.equals and the speed with exact float equality, so
			// a speed that differs even slightly leaves the oldPoints head in place.
			if (toFixParkinson.equals(oldPoints.getFirst())&& parkSpeed == oldSpeeds.getFirst()) {
				oldPoints.removeFirst();
				segmentDistance+= oldSpeeds.removeFirst();
			}

			recentPoints.addLast(lng);
			recentSpeeds.addLast(sportSpeed);
    	    recentTimes.addLast(System.currentTimeMillis());
		}
    }

    /**
     * Appends one matching pair; addTrackPoint later consumes these pairs from the head in the
     * same order.
     */
    public void addOldPoint(LatLng lng, float sportSpeed) {
    	oldPoints.addLast(lng);
    	oldSpeeds.addLast(sportSpeed);
    }
    
  
    
    @Override
    public void onCreate() {
    	
    	
		
    	// instance is set first so the later steps can reach getInstance. userPrefs must be read
    	// before the profile block below uses it.
    	super.onCreate();
    	instance = this;
    	PreferenceStore.setAppContext(this);
    	requestQueue = Volley.newRequestQueue(getApplicationContext());
		
    	// 缓存目录
		cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),"HealthRun/Cache");
		userPrefs = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		
		imageLoader = ImageLoader.getInstance();
		initImageLoader(getApplicationContext());
		
		SharedPreferences prefs = getSharedPreferences("action_cache",Context.MODE_PRIVATE);
		
		logger.errorIfEnabled("APP onCreate");
		
		//从保存的SharedPreferences从恢复临时轨迹数据
		if(!prefs.getBoolean("is_add_database", true)){
			LocationCache cache =new LocationCache(false);
			records = cache.readAll();
			actionId=prefs.getLong("action_id", 0);
			actionMode=prefs.getInt("action_mode", 0);
			        
			    	sportDistance=prefs.getFloat("sport_distance", 0);
			        calorie=prefs.getInt("calorie", 0);
			        stepNumber=prefs.getInt("step_number", 0);
			       
			        // This local hides the memberId field, which stays "" here. A non-empty id
			        // hands the restored run to SportFinisher.finishSport.
			        String memberId=prefs.getString("member_id", "");
			        if(!TextUtils.isEmpty(memberId)){
			        	SportFinisher.finishSport(this, memberId);
			        }

		}
			
 
		// In a fresh instance both values are 0, so this block runs during every onCreate. Missing
		// or too-short preferences fall back to "1980-10-10", "70", "170" and sex "1".
		if(basalMetabolism==0||height==0){
			String birth=userPrefs.getString("birth", "1980-10-10");
			String weight=userPrefs.getString("weight", "70.0");
			String height=userPrefs.getString("height", "170");
			String sex =userPrefs.getString("sex","1");
			
			if(birth==null||birth.length()<6)
				birth ="1980-10-10";
			
			if(weight==null||weight.length()<1)
				weight ="70";
			
			if(height==null||height.length()<1)
				height ="170";
			
			if(sex==null||sex.length()<1)
				sex ="1";
			
			logger.infoIfEnabled("birth" + birth);

			// If the year cannot be parsed, age keeps its previous value (0 at start), and the
			// range check below turns that into 30.
			try {
				int nowYear = Integer.valueOf(DateUtils.getCurrentYear());
				int birthYear = Integer.valueOf(birth.substring(0, 4));
				age = nowYear - birthYear;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// Any age outside 10 to 60 becomes 30.
			if(age <10 || age>60){
				age =30;
			}


				// These are parsed outside the try, so a non-numeric weight or height string
				// throws here.
				float weightF = Float.valueOf(weight);
			    this.height = Integer.valueOf(height);

				if(age > 80||age < 8){
					age = 24;
				}

				// Example for sex "1", weight 70, height 170, age 30: 13.7×70 + 5×170 − 6.8×30 +
				// 66 = 959 + 850 − 204 + 66 = 1671. Any other sex value uses the second formula,
				// which gives 672 + 306 − 141 + 655 = 1492 for the same inputs.
				if(sex.equals("1"))
					basalMetabolism = 	(int) (13.7*weightF + 5*this.height - 6.8*age + 66);
				else		
					basalMetabolism = 	(int) (9.6*weightF + 1.8*this.height - 4.7*age + 655);
		}
		
		
		JPushInterface.setDebugMode(false); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);            		// 初始化 JPush

        // Opening and closing a writable database here makes the helper create or upgrade it at
        // startup rather than on first use.
        DatabaseHolder holder=new DatabaseHolder(getApplicationContext());
        holder.getHelper().getWritableDatabase().close();

        // Stops GpsSportService if it is running, so each app start begins with that service
        // stopped.
        stopService(new Intent(this,GpsSportService.class));
		// RongIM.init runs before the two chat glue classes below are set up.
		RongIM.init(this);
		// the user-info cache, and the providers and listeners of the chat glue
		com.taltator.vhealth.company.rongcloud.DemoContext.init(this);
		com.taltator.vhealth.company.rongcloud.RongCloudEvent.init(this);
		com.taltator.vhealth.company.rongcloud.RongCloudEvent.getInstance().setOtherListener();
    }
    
   
 
    SharedPreferences userPrefs;

	/**
	 * Reads versionName of this app's own package. On NameNotFoundException, packInfo stays null.
	 */
	public String getAppVersion(){
		  PackageManager packageManager=getPackageManager();
		  PackageInfo packInfo=null;	
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	      
		return packInfo.versionName;
	}
	
	/**
	 * Clears the per-run totals, the timers and every track and window list, and sets running to
	 * false. Action id and mode, targets, profile values, polylines, extras and the speed extremes
	 * are left as they are.
	 */
	public void resetSportData(){
		lastLatLng=null;
		currentSpeed=0;
		sportSpeed =0;
		sportDistance=0;
		maxSpeedKmh=0;
		segmentDistance=0;
		sumSpeed=0.0f;
		sportTime=0;
	    pauseTime=0;
	    sportStartTime=0;
	    lapCount = 0;
	    stepNumber =0;
	    calorie = 0;
	    totalDistance = 0;
	    calorieDistance = 0;
	    tempList.clear();
		records.clear();
		trackPoints.clear();
		recentPoints.clear();
		oldPoints.clear();
		recentSpeeds.clear();
		oldSpeeds.clear();
		recentTimes.clear();
		running = false;
	}
	
	/**
	 * MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
	 * during startup.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

   public void setSportStarted(boolean sportStarted) {
		this.sportStarted = sportStarted;
	}
   
  

	List<Friend> historyList = new ArrayList<Friend>();
    ArrayList<MixedRecord>sportInfos=new ArrayList<MixedRecord>();
    ArrayList<MixedCounter>actionInfos=new ArrayList<MixedCounter>();

    
    
    /**
     * Stores the caller's list itself, so later changes by the caller show through getHistoryList.
     */
    public void setHistoryList(List<Friend> historyList) {
		this.historyList = historyList;
	}
   
    public List<Friend> getHistoryList() {
		return historyList;
	}
    
    /**
     * Copies into the existing list, so a reference taken earlier from getSportInfos sees the new
     * contents. setActionInfos works the same way.
     */
    public void setSportInfos(ArrayList<MixedRecord> sportInfos) {
        
		this.sportInfos.clear();
		this.sportInfos.addAll(sportInfos);
	}
    
    public ArrayList<MixedRecord> getSportInfos() {
		return sportInfos;
	}
    
    public     void setActionInfos(ArrayList<MixedCounter> actionInfos){

    	this.actionInfos.clear();
    	this.actionInfos.addAll(actionInfos);
    }


	public ArrayList<MixedCounter> getActionInfos() {
		return actionInfos;
	}
	
	/**
	 * getLocalClassName gives the name relative to the package, so a full class name ends with it.
	 * Only the first matching activity shows the bar, and nothing is shown when none matches.
	 */
	public void showUndoBar(String className, String msg, int type) {
		for (Activity activity : activityStack) {
			if (className.endsWith(activity.getLocalClassName())) {
				UndoBarController.showUndoBar(activity, msg, type);
				break;
			}
		}
	}

	public boolean isSportStarted() {
		return sportStarted;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
