/*
 * Runs the health-walk home screen, where the user picks running or cycling, sees stored totals
 * and starts a daily-goal workout. The start button reopens the workout screen if a workout is
 * already running. Otherwise it checks GPS and calls prepareMission. prepareMission makes sure a
 * Goal row exists, built from the stored profile, then adds one daily Mission to missions and
 * posts message 4. The handler copies that mission into App fields, opens InMotionActivity and
 * starts GpsSportService one second later. onStart refreshes the totals and the unread-message
 * dot, and fetchSportSpeed loads max speeds into App statics.
 */
package velravo.vhs.healthrun.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.app.MyReceiver;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.dao.GoalDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.util.BaseAsyncTask;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LocationUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Mission;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.services.GpsSportService;

import org.json.JSONObject;

/**
 * Registered in onCreateView as the click listener for the start button, both type icons, the
 * recent-activity panel and other views; ids without a case in onClick do nothing.
 */
public class HealthRaceFragment extends Fragment implements View.OnClickListener ,UndoBarController.UndoListener {

	private View rootView;
	private Button startButton;	
	private LinearLayout recentLayout;
	private TextView timeTV;
	private TextView distanceIntTV;
	private TextView distanceDecTV;
	private TextView fireTV;
	private TextView recentInfoTV;
	private TextView runTV;
	private TextView bycleTV;
	private ImageView runTypeIV;
	private ImageView bycleTypeIV;

	ImageView runningSdkIV;
	TextView aboutRunningTV;
	private ImageView runAngelIV;
	private ImageView bycleAngelIV;
	private DecimalFormat distanceFormat;

	private TextView timesTV;


	private Button homeButton;
	private String memberId;
	private Summary summary;
	private SummaryDao summaryStore;
	private GoalDao goalStore;
	/**
	 * Latest non-test action, reloaded in onStart and used only to fill the recent-activity text.
	 */
	private ActionLst lastAction;
	private ActionLstDao actionStore;
	/**
	 * Created once in onCreateView and refilled by prepareMission; the handler reads index 0 and
	 * the item listener reads by position.
	 */
	private ArrayList<Mission> missions;
	private PopupWindow popupWindow;
	private ImageView newPointIV;

	/**
	 * True unless the stored action type is 3, read once when the view is first built.
	 */
	private boolean isRunMode;
	private SharedPreferences userSp;
    private ScheduledExecutorService executor;
	private SharedPreferences messageSp;
	
	private static final TagLogger logger = LoggerProvider.getLogger();

	private App app;

	public static String pendingText="";
	
	 // handler	
    private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 4 is handled; prepareMission posts it after clearing missions and
			// adding one mission, so index 0 is today's daily mission.
			switch (msg.what) {
			case 4:
				HealthRaceFragment.this.app.actionTitle="每日任务";	
				HealthRaceFragment.this.app.actionMode=0;
				HealthRaceFragment.this.app.sportType=0;
				// The goal calories go into maxSpeed when above 10, otherwise 260 is used; e.g. a
				// goal of 336 gives 336 and a goal of 8 gives 260.
				if(missions.get(0).getRule_calorie()>10)
					HealthRaceFragment.this.app.maxSpeed=missions.get(0).getRule_calorie();
				else
					HealthRaceFragment.this.app.maxSpeed=260;
				HealthRaceFragment.this.app.minSpeed=0;
				HealthRaceFragment.this.app.maxHeartRate=0;
				HealthRaceFragment.this.app.userSex="0";
				HealthRaceFragment.this.app.userName="0";
				HealthRaceFragment.this.app.userNickname="0";
				// targetSteps receives the calories already summed for today, not a step count.
				HealthRaceFragment.this.app.targetSteps=missions.get(0).getCompleted_calorie();
				HealthRaceFragment.this.app.targetDistance=0;
				HealthRaceFragment.this.app.targetCalorie=0;
				
				Intent intent=new Intent();
				intent.setClass(getActivity(), InMotionActivity.class);
				startActivity(intent);
				// One-shot timer: the service starts 1000 ms after the workout screen is opened,
				// and cancel() inside run ends the timer's thread.
				final Timer timer = new Timer();     //定义一个定时器
				//延时执行一次任务
				timer.schedule(new TimerTask(){

					@Override
					public void run() {
						//启动GPS运动服务
						Intent runService = new Intent(HealthRaceFragment.this.getActivity(), GpsSportService.class);
						HealthRaceFragment.this.getActivity().startService(runService);

						timer.cancel();
					}	            
				}, 1000);  //1秒后进行
				break;

			}
		}
    	
    };	

	/**
	 * Must run after onCreateView, which sets missions, goalStore, actionStore, userSp and
	 * memberId.
	 */
	private void prepareMission(View view){
		// Cleared so the mission added below is the only entry and sits at index 0.
		if(missions!=null)
			missions.clear();

		Goal goal2 = goalStore.getGoal(memberId);
		// A goal is created only when none is stored for memberId or the stored one has a null or
		// empty member id.
		if(goal2==null || goal2.getMember_id()==null || goal2.getMember_id().length()==0){
			//目标表没数据：插入
			logger.infoIfEnabled("goal为空，首先插入目标表数据");
			// Defaults apply when the profile lacks a value; these strings are parsed below
			// without a catch, so a non-numeric weight or height throws NumberFormatException.
			String birth_str = userSp.getString("birth", "1980");
			String weight_str = userSp.getString("weight", "70.0");
			String height_str = userSp.getString("height", "170");
			String sex_str = userSp.getString("sex", "1");

			int current_year = Integer.valueOf(DateUtils.getCurrentYear());
			// Only the first four characters of birth are used as the year; an empty birth leaves age at 0.
			int user_age = birth_str.length() >= 4 ? current_year - Integer.valueOf(birth_str.substring(0, 4)) : 0;
			float user_weight = Float.valueOf(weight_str);
			int user_height = Integer.valueOf(height_str);
			// Sex "1" uses the first formula and any other value the second. With the defaults and
			// age 40: 13.7*70 + 5*170 - 6.8*40 + 66 = 1603, stored in App.basalMetabolism.
			if (sex_str.equals("1")) {
				HealthRaceFragment.this.app.basalMetabolism = (int)(13.7 * user_weight + 5 * user_height - 6.8 * user_age + 66);
			} else {
				HealthRaceFragment.this.app.basalMetabolism = (int)(9.6 * user_weight + 1.8 * user_height - 4.7 * user_age + 655);
			}

			// Continuing the example: 30*70 - 1603*1.10 = 336.7, cast to 336; any result below 100
			// is raised to 100.
			int goal_calorie = (int) (30 * user_weight - HealthRaceFragment.this.app.basalMetabolism * 1.10);
			if (goal_calorie < 100) {
				goal_calorie = 100;
			}

			// Example: 336 / (1603*0.038) = 336 / 60.914 ≈ 5.516, rounded half-up to two places as
			// 5.52.
			float goal_distance = new BigDecimal(goal_calorie/(HealthRaceFragment.this.app.basalMetabolism*0.038)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			// Example: 230000*336 = 77,280,000, divided by 1603*170*0.042 ≈ 11445.42, gives about
			// 6752.05, truncated to 6752.
			int goal_step = (int) (230000 * goal_calorie / (HealthRaceFragment.this.app.basalMetabolism * user_height * 0.042));

			goal2 = new Goal();
			// The new goal is dated today with mode "1" and zero slimming targets.
			goal2.setYmd(DateUtils.getToday());
			goal2.setMember_id(memberId);
			goal2.setMode("1");
			goal2.setCalorie(goal_calorie);
			goal2.setDistance(goal_distance);
			goal2.setStep(goal_step);
			goal2.setSlim_month(0);
			goal2.setSlim_weight(0);
			goalStore.insertGoal(goal2);
		}

		if(goal2!=null){

			int goal_calorie2 = goal2.getCalorie();
			// Refreshes the date field so that a fragment kept across midnight sums the new day.
			date=DateUtils.getToday();
			logger.infoIfEnabled("date为"+date);
			// Sums today's calories for mode 0, using the date taken just above.
			int sum_calories = actionStore.sumCalories(memberId,date,0);

			// Only the calorie rule and today's completed calories carry values; every other rule
			// and progress field is 0 or "0".
			Mission mission=new Mission();
			mission.setMission_name("每日任务");
			mission.setAction_mode(0);
			mission.setRule(0);
			mission.setRule_calorie(goal_calorie2);
			mission.setRule_distance(0);

			mission.setRule_minute(0);

			mission.setRule_week("0");

			mission.setRule_time_start("0");

			mission.setRule_time_end("0");

			mission.setCompleted_calorie(sum_calories);

			mission.setCompleted_distance(0);

			mission.setCompleted_minute(0);

			missions.add(mission);
		}

		// Posting rather than calling directly runs the launch after prepareMission returns, on
		// the handler's thread.
		Message message = Message.obtain();
		message.what = 4;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.btn_start_health_race:

			// While a workout is running the screen is simply reopened; no mission is built and
			// the service is not started again.
			if(AppConfig.isRunning()) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), InMotionActivity.class);
				startActivity(intent);
			} else {
				// With GPS off, a dialog offers the location settings; prepareMission runs only
				// once GPS is on.
				boolean success = LocationUtil.isGpsEnabled(getActivity());
				if(!success) {
					new AlertDialog.Builder(getActivity())
					.setTitle("温馨提示")
					.setMessage("请开启GPS卫星定位")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// NEW_TASK is set on the settings intent, which the fallback below
							// reuses with only its action changed.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException ex) {
								// Location settings not found: show the general settings.
								intent.setAction(Settings.ACTION_SETTINGS);
								// If neither settings screen can be opened, the error is swallowed
								// and nothing happens.
								try {
									startActivity(intent);
								} catch (Exception e) {
								}
							}
						}
					})
					.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

				} else {
					prepareMission(v);
				}
			}
			break;

		// mapType 2 means running and 3 means cycling; tapping the type already selected does
		// nothing.
		case R.id.actionTypeRunIV:
			if(app.mapType != 2) {
				setActionType(true);
			}
			break;

		case R.id.actionTypeBycleIV:
			if(app.mapType != 3) {
				setActionType(false);
			}
			break;

			case R.id.actionDataRecentLL:
				Intent intent=new Intent();
				intent.putExtra("title", "运动详细");
				intent.setClass(getActivity(),SportCompletedActivity.class);
				startActivity(intent);
				break;

		}
	}

	/**
	 * Today's date from DateUtils.getToday, set in onCreateView and refreshed by prepareMission.
	 */
	private String date;

	/**
	 * Handles a mission row tap, copying that position's mission into App fields. The field
	 * mapping and the delayed service start match the handler.
	 */
	AdapterView.OnItemClickListener onMissionClickListener = new AdapterView.OnItemClickListener() {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		executor.shutdown();
    		if(popupWindow !=null && popupWindow.isShowing())
    			popupWindow.dismiss();
    		logger.infoIfEnabled("missionList.size()为"+missions.size());
    		// Mapping: calorie rule to maxSpeed, distance rule to minSpeed, minute rule to
    		// maxHeartRate, week and time rules to the user string fields, completed values to the
    		// targets.
    		HealthRaceFragment.this.app.actionTitle=missions.get(position).getMission_name();	
    		HealthRaceFragment.this.app.actionMode=missions.get(position).getAction_mode();
    		HealthRaceFragment.this.app.sportType=missions.get(position).getRule();
    		HealthRaceFragment.this.app.maxSpeed=missions.get(position).getRule_calorie();
    		HealthRaceFragment.this.app.minSpeed=missions.get(position).getRule_distance();
    		HealthRaceFragment.this.app.maxHeartRate=missions.get(position).getRule_minute();
    		HealthRaceFragment.this.app.userSex=missions.get(position).getRule_week();
    		HealthRaceFragment.this.app.userName=missions.get(position).getRule_time_start();
    		HealthRaceFragment.this.app.userNickname=missions.get(position).getRule_time_end();
    		HealthRaceFragment.this.app.targetSteps=missions.get(position).getCompleted_calorie();
    		HealthRaceFragment.this.app.targetDistance=missions.get(position).getCompleted_distance();
    		HealthRaceFragment.this.app.targetCalorie=missions.get(position).getCompleted_minute();
    		
			Intent intent=new Intent();
			intent.setClass(getActivity(), InMotionActivity.class);
			startActivity(intent);
			
			final Timer timer = new Timer();     //定义一个定时器
			//延时执行一次任务
			timer.schedule(new TimerTask(){

				@Override
				public void run() {
					//启动GPS运动服务
					Intent runService = new Intent(getActivity(), GpsSportService.class);
					getActivity().startService(runService);

					timer.cancel();
				}	            
			}, 1000);  //1秒后进行
    	}
    };

	/**
	 * Sets mapType (2 run, 3 cycling), highlights the chosen icon and text, moves the angle marker
	 * to it, relabels the start button and saves the choice.
	 */
	private void setActionType(boolean isRunType) {
		if(isRunType) {
			app.mapType = 2;
			runTV.setTextColor(getResources().getColor(R.color.healthrun_race_type_text_select_color));
			bycleTV.setTextColor(getResources().getColor(R.color.healthrun_race_type_text_unselect_color));
			runTypeIV.setImageDrawable(getResources().getDrawable(R.drawable.action_type_run_select));
			bycleTypeIV.setImageDrawable(getResources().getDrawable(R.drawable.action_type_bycle_nuselect));
			runAngelIV.setImageDrawable(getResources().getDrawable(R.drawable.action_type_angle));
			bycleAngelIV.setImageDrawable(null);
			
		} else {
			app.mapType = 3;
			runTV.setTextColor(getResources().getColor(R.color.healthrun_race_type_text_unselect_color));
			bycleTV.setTextColor(getResources().getColor(R.color.healthrun_race_type_text_select_color));
			runTypeIV.setImageDrawable(getResources().getDrawable(R.drawable.action_type_run_unselect));
			bycleTypeIV.setImageDrawable(getResources().getDrawable(R.drawable.action_type_bycle_select));
			bycleAngelIV.setImageDrawable(getResources().getDrawable(R.drawable.action_type_angle));
			runAngelIV.setImageDrawable(null);
		}
		// The label is chosen from the mapType set just above, so it always matches the
		// highlighted type.
		String actionName = "";
		if (HealthRaceFragment.this.app.mapType == 3) {
			actionName = getResources().getString(R.string.type_cycling);
		} else {
			actionName = getResources().getString(R.string.type_run);
		}
		// While a workout is running the button reads the type plus "中"; otherwise it reads "开始"
		// plus the type.
		if(AppConfig.isRunning()) {
			startButton.setText(actionName + "中");
		} else {
			startButton.setText("开始" + actionName);
		}
		SharedPreferences.Editor edt = userSp.edit();
		edt.putInt("app_action_type_sp", HealthRaceFragment.this.app.mapType);
		// commit() writes synchronously, so the next onCreateView reads this choice back.
		edt.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView survives view recreation; it is detached from its old parent before being
		// returned again, so the setup below runs only on the first call.
		if (rootView != null) {  
			ViewGroup vg = (ViewGroup) rootView.getParent();
			if (vg != null) {
				vg.removeView(rootView);
			}
		} else { 			
			rootView = inflater.inflate(R.layout.activity_health_race, null);   
			app = App.getInstance();


			runningSdkIV = (ImageView) rootView.findViewById(R.id.iv_running_sdk);
			newPointIV = (ImageView) rootView.findViewById(R.id.iv_new_point);
			bycleTV = (TextView) rootView.findViewById(R.id.actionTypeBycleTV);
			runTV = (TextView) rootView.findViewById(R.id.actionTypeRunTV);
			distanceIntTV = (TextView) rootView.findViewById(R.id.actionDataAllDistanceIntTV);
			distanceDecTV = (TextView) rootView.findViewById(R.id.actionDataAllDistanceDecTV);
			runAngelIV = (ImageView) rootView.findViewById(R.id.actionTypeRunAngelIV);
			bycleAngelIV = (ImageView) rootView.findViewById(R.id.actionTypeBycleAngelIV);
			
			runTV.setTextColor(getResources().getColor(R.color.healthrun_race_type_text_select_color));
			bycleTV.setTextColor(getResources().getColor(R.color.healthrun_race_type_text_unselect_color));
			runningSdkIV.setOnClickListener(this);
			
			aboutRunningTV = (TextView) rootView.findViewById(R.id.ext_distance_health_aboutRuning);
	
			fireTV = (TextView) rootView.findViewById(R.id.actionDataFireTV);
			timeTV = (TextView) rootView.findViewById(R.id.actionDataTimeTV);
			timesTV = (TextView) rootView.findViewById(R.id.actionDataTimesTV);
			recentInfoTV = (TextView) rootView.findViewById(R.id.actionDateRecentInfoTV);
			recentLayout = (LinearLayout) rootView.findViewById(R.id.actionDataRecentLL);
			recentLayout.setOnClickListener(this);
			startButton = (Button) rootView.findViewById(R.id.btn_start_health_race);
			runTypeIV = (ImageView) rootView.findViewById(R.id.actionTypeRunIV);
			bycleTypeIV = (ImageView) rootView.findViewById(R.id.actionTypeBycleIV);

			homeButton = (Button) rootView.findViewById(R.id.btn_home_health_race);
			startButton.setOnClickListener(this);
			runTypeIV.setOnClickListener(this);
			bycleTypeIV.setOnClickListener(this);
			homeButton.setOnClickListener(this);

			date=DateUtils.getToday();

			missions=new ArrayList<Mission>();
			distanceFormat = new DecimalFormat("0.00");
			// Placeholder only: setActionType below overwrites mapType with the stored choice.
			app.mapType = 2;

	        userSp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	        
	        // A stored 3 selects cycling; any other value, including the missing default of 2,
	        // selects running.
	        isRunMode = userSp.getInt("app_action_type_sp", 2) == 3 ? false : true;
	        setActionType(isRunMode);

			// An empty member id is used when none is stored, and every DAO query below then runs
			// with it.
			memberId = userSp.getString("member_id", "");

			summaryStore = SummaryDao.getInstance(getActivity());
			actionStore = ActionLstDao.getInstance(getActivity());

			goalStore = GoalDao.getInstance(getActivity());
			
			messageSp = getActivity().getSharedPreferences("message_notification", Context.MODE_PRIVATE);
		}
		
		// Runs on every view creation, including when the cached rootView is reused.
		fetchSportSpeed();

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page-statistics interval that onResume opens.
		com.baidu.mobstat.StatService.onPageEnd(getActivity(),getString(R.string.healthyRun));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		com.baidu.mobstat.StatService.onPageStart(getActivity(),getString(R.string.healthyRun));
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Placeholder, replaced by the stored summary once an activity is attached, which may be
		// null.
		summary = new Summary();
		if(getActivity() != null) {
			summary = summaryStore.getSummary(memberId);
			if(summaryStore==null){
				summaryStore = SummaryDao.getInstance(getActivity());
			}
			if(actionStore==null){
				actionStore=ActionLstDao.getInstance(getActivity());
			}
			// The recent-activity panel appears only when a summary exists with nonzero total
			// distance.
			if(summary != null && summary.getDistance() !=0) {
				recentLayout.setVisibility(View.VISIBLE);
				lastAction = actionStore.getLatestNonTestAction(memberId);
				if(lastAction != null) {
					// This speed is only logged and is not shown on screen.
					float speed_last_sport = lastAction.getDistance() * 3600
							/ lastAction.getSeconds();
					logger.infoIfEnabled("speed_last_sport为" + speed_last_sport);
				}
				// "0.00" always gives two decimals, e.g. 3.5 becomes "3.50", shown as "3" and
				// ".50". In a locale whose decimal separator is not '.', the check below fails and
				// the distance views keep their previous text.
				String result = ""+distanceFormat.format(summary.getDistance());
				if(result!=null && result.length() >1 && result.contains(".")) {
					// "[.]" matches a literal dot, which split would otherwise read as a regex
					// wildcard.
					String[] distanceStrArray = result.split("[.]");
					logger.info("distanceStrArray " + distanceStrArray + " distanceStr" + result);
					for(String s : distanceStrArray) {
						logger.info("distanceStrArray s" + s);
					}

					if(distanceStrArray.length > 1)
					{

						distanceIntTV.setText(distanceStrArray[0]);
						distanceDecTV.setText("."+distanceStrArray[1]);
					}
					else if(distanceStrArray.length == 1) {
						distanceIntTV.setText(distanceStrArray[0]);
					}
				}

				fireTV.setText(summary.getCalorie() + "千卡");
				timeTV.setText(DateUtils.formatDuration(summary.getSeconds()));
				timesTV.setText(summary.getTimes() + "次");
				// The recent line needs a start time longer than nine characters and uses its
				// first ten.
				if(lastAction != null && lastAction.getStart_time() != null && lastAction.getStart_time().length() > 9)
					recentInfoTV.setText("最近一次运动是在" + lastAction.getStart_time().substring(0, 10) + "\n里程" + lastAction.getDistance() + "，用时" + DateUtils.formatDuration(lastAction.getSeconds()));	
			} else {
				recentLayout.setVisibility(View.GONE);
			}


			startButton.setVisibility(View.VISIBLE);

			String actionName = "";
			if (HealthRaceFragment.this.app.mapType == 3) {
				actionName = getResources().getString(R.string.type_cycling);
			} else {
				actionName = getResources().getString(R.string.type_run);
			}
			if(AppConfig.isRunning()) {
				startButton.setText(actionName + "中");
			} else {
				startButton.setText("开始" + actionName);
			}

			logger.errorIfEnabled("lastTime = " + messageSp.getLong("last_message_time", 0));
			logger.errorIfEnabled("MyReceiver.lastMsgTime = " + MyReceiver.lastNotifyTime);
			// The dot shows when MyReceiver's latest notification time is newer than the last read
			// time saved in message_notification; with nothing saved, the default 0 makes any
			// received message show it.
			if(MyReceiver.lastNotifyTime > messageSp.getLong("last_message_time", 0)){
				//如果收到的最后一条消息时间 大于 已阅读消息的最后时间，就显示红点
				newPointIV.setVisibility(View.VISIBLE);
			}else{//否则隐藏
				newPointIV.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取跑步和骑车的最大速度
	 */
	private void fetchSportSpeed() {
		// doInBackground posts to the server and parses JSON off the main thread. onPostExecute
		// runs on the main thread and stores maxWalkSpeed in App.jogPace and maxBikeSpeed in
		// App.runPace when status is "OK".
		new BaseAsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				String result = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, "http://api.example/japi/system/getSportSpeed", null);
				// A null response or unparsable JSON yields null; the cast in onPostExecute then
				// leads to an exception that is caught and printed, leaving both paces unchanged.
				if (result != null) {
					try {
						logger.infoIfEnabled("return from server is " + result);
						JSONObject jsonObject = new JSONObject(result);
						return jsonObject;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				try {
					JSONObject jsonObject =(JSONObject) result;
					String TAG = jsonObject.getString("status");
					if ("OK".equals(TAG)) {
						JSONObject object = jsonObject.getJSONObject("result");
						App.jogPace = object.getDouble("maxWalkSpeed");
						App.runPace = object.getDouble("maxBikeSpeed");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.execute();
	}
	
	@Override
	public void onUndo(Parcelable token) {


	}
}
