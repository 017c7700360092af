/*
 * Ends a sport session. It clears the running flag, decides from the GPS service's finish flags
 * and the number of recorded points whether to store the session, and resets session data. Storing
 * saves the track and inserts an action row with score, time, calories and steps. It then rebuilds
 * the member's summary: an experience-based rank, two honor flag strings driven by action counts
 * and distances, the honor count and running totals. Both methods read and reset session state
 * kept on App, and the "action_cache" preferences record whether the session reached the database.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import velravo.vhs.healthrun.activity.InMotionActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionDao;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.services.GpsSportService;

public class SportFinisher {
	private static TagLogger logger = LoggerProvider.getLogger();	
	public static void finishSport(Context context, String memberId){
		AppConfig.setRunning(false);
		SharedPreferences actionCachePrefs = context.getSharedPreferences("action_cache", Context.MODE_PRIVATE); 
		App app = App.getInstance();
		// 运动被自动结束时，记录结束原因
		if (GpsSportService.sport_finish) {
			// On an automatic finish, the flag and the service's sport_semi type are written to
			// "user_info" before the records are looked at.
			SharedPreferences userInfoPrefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE); 
			userInfoPrefs.edit().putBoolean("is_auto_stop", true).commit();
			userInfoPrefs.edit().putInt("auto_finish_type", GpsSportService.sport_semi).commit();
			// Both branches apply the same rule of at least two points, so the finish type only
			// affects the value stored in preferences.
			if (GpsSportService.sport_semi == 2) {
				//把点存起来
				if (app.records.size() >= 2) {                //点大于等于2时才存入数据库
					saveActionRecord(context, memberId);
					actionCachePrefs.edit().putBoolean("is_add_database", true).commit();
				}
			}else if (app.records.size() >= 2) {
				saveActionRecord(context, memberId);
				actionCachePrefs.edit().putBoolean("is_add_database", true).commit();
			}
			// After an automatic finish, App data and the cached distance, calorie and step values
			// are reset even when nothing was saved.
			app.resetSportData();
			resetSportPrefs(actionCachePrefs);  //运动相关参数归零
		}else if (app.records.size() >= 2) {
			//没有不满足条件的情况出现，就把数据保存进数据库
			SportFinisher.saveActionRecord(context, memberId);
			// is_add_database is set here even when saveActionRecord returned early because the
			// distance was under 10 m.
			actionCachePrefs.edit().putBoolean("is_add_database", true).commit();
		}
	}
	/**
	 * Zeroes only distance, calorie and step. Each value is committed through its own editor,
	 * synchronously.
	 */
	private static void resetSportPrefs(
			SharedPreferences actionCachePrefs) {
		actionCachePrefs.edit().putFloat("sport_distance", 0f).commit(); //运动里程数
		actionCachePrefs.edit().putInt("calorie", 0).commit();
		actionCachePrefs.edit().putInt("step_number", 0).commit();		
	}
	
	public static void saveActionRecord(Context context, String memberId) {
		App app = App.getInstance();
		/**
		 * 如果本次运动距离小于10米，则不记录到
		 */
		if (app.sportDistance < 10f) {
			// Under 10 m nothing is stored and App data is reset, but the action_cache preferences
			// keep their values.
			app.resetSportData();
			return;
		}
		String today = DateUtils.getToday();
		int pointLstSize = app.records.size();
		new TagLogger().errorIfEnabled("point_lst.size() = " + pointLstSize);
		
		int sportTime;
		
		sportTime = app.sportTime;
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		ActionDao dao = ActionDao.getInstance(context);
	    ActionLstDao actionLstDao = ActionLstDao.getInstance(context);

	    //计算距离
		//每公里50积分，math.round 取整数
		app.sportDistance = new BigDecimal(app.sportDistance).setScale(-1 ,BigDecimal.ROUND_HALF_UP).floatValue();
		// Distance has just been rounded half up to the nearest 10 m, for example 2345 m to 2350
		// m. The score is 50 points per km, so 3000 m gives 150.
		int score = (int) Math.round((app.sportDistance/1000.0f)*10*5.0);
		// Map type 3 earns 30 points per km instead, so 3000 m gives 90.
		if (app.mapType == 3) {
			score = Math.round((app.sportDistance/1000.0f)*10*3);
		}
		// The floor of 1 keeps score positive, so the summary update further down always runs for
		// a stored session.
		if (score <= 0) score = 1;
		
		// The track is keyed by the same actionId string that is written to the action row.
		dao.saveTrack(
				String.valueOf(app.actionId), app.records);
		
		ActionLst action = new ActionLst();
		
		action.setAction_id(""+app.actionId);
		action.setMember_id(memberId);
		action.setAction_mode(app.actionMode);
		action.setAction_type(""+app.mapType);
		action.setTest_method("4");
		// Stored in km, while sportDistance stays in metres.
		action.setDistance(app.sportDistance/1000);
		// Times outside 1..100000 s are replaced as if the pace were 2 m/s, so 3000 m gives 1500
		// s.
		if (sportTime <= 0 || sportTime > 100000) {
			sportTime = (int)(app.sportDistance/2);
		}
		action.setSeconds(sportTime);
		if (app.calorie < 0) app.calorie = 0;
		action.setCalorie(app.calorie);
		// MAX_VALUE stands for an unknown step count, which is estimated as distance*230/170. For
		// example, 1700 m gives 2300 steps.
		if (app.stepNumber == Integer.MAX_VALUE) {
			app.stepNumber = (int) ((app.sportDistance) * 230 / 170);
		}
		action.setStep(app.stepNumber);
		
		/*
		 * 在运动结束时获取开始时间
		 * */
		action.setStart_time(app.records.get(0).getTime());
		
		
		action.setScore(score);
		// "0" places the row in the unuploaded list that the sync controller uploads and then sets
		// to "1".
		action.setUpload("0");

		actionLstDao.insertAction(action);
		Summary summary = new Summary();
		SummaryDao summarydao = SummaryDao.getInstance(context);
		// The Summary built on the line above is replaced by getSummary's result. Null means this
		// is the member's first summary, built from the defaults below.
		summary = summarydao.getSummary(memberId);
		int rank = 1;
		int score_old = 0, experience_old = 0, honor_num_old = 0;
		float distance_old = 0f;
		// Defaults for a new member: 8 action-count honor flags and 9 distance honor flags, all
		// "0", and voice "1".
		String honor_action_times_old = "00000000", honor_action_distance_old = "000000000", voice_old = "1";
		int seconds_old = 0, calorie_old = 0, step_old = 0, times_old = 0;
		if (summary != null) {
			summary.getRank();
			score_old = summary.getScore();
			experience_old = summary.getExperience();
			honor_num_old = summary.getHonor_num();
			honor_action_times_old = summary.getHonor_action_times();
			honor_action_distance_old = summary.getHonor_action_distance();
			// Shorter stored flag strings are right-padded with "0", so the fixed-index substring
			// reads below stay in range.
			if (honor_action_times_old.length() < 8) {
				StringBuffer append = new StringBuffer();
				for (int i = 0; i < 8 - honor_action_times_old.length(); i++) {
					append.append("0");
				}
				honor_action_times_old = honor_action_times_old + append;
			}
			if (honor_action_distance_old.length() < 9) {
				StringBuffer append = new StringBuffer();
				for (int i = 0; i < 9 - honor_action_distance_old.length(); i++) {
					append.append("0");
				}
				honor_action_distance_old = honor_action_distance_old + append;
			}
			distance_old = summary.getDistance();
			seconds_old = summary.getSeconds();
			calorie_old = summary.getCalorie();
			step_old = summary.getStep();
			times_old = summary.getTimes();
			voice_old = summary.getVoice();
		}
		Summary summary_new = new Summary();
		summary_new.setMember_id(memberId);
		// Rank is based on total experience including this session: up to 300 is 1, up to 1000 is
		// 2, and so on up to 10 above 60000. For example, 250 old plus 150 new gives 400, which is
		// rank 2. A negative total keeps the default of 1.
		if((experience_old+score) >= 0 && (experience_old+score) <= 300) 
			rank = 1;
		else if(300 < (experience_old+score) && (experience_old+score) <= 1000)
			rank = 2;
		else if(1000 < (experience_old+score) && (experience_old+score) <= 3000)
		     rank = 3;
		else if(3000 < (experience_old+score) && (experience_old+score) <= 6000)
			 rank = 4;
		else if(6000 < (experience_old+score) && (experience_old+score) <= 12000)
			 rank = 5;
		else if(12000 < (experience_old+score) && (experience_old+score) <= 20000)
			 rank = 6;
		else if(20000 < (experience_old+score) && (experience_old+score) <= 30000)
			 rank = 7;
		else if(30000 < (experience_old+score) && (experience_old+score) <= 45000)
			 rank = 8;
		else if(45000 < (experience_old+score) && (experience_old+score) <= 60000)
			 rank = 9;
		else if ((experience_old+score) > 60000)
			 rank = 10;
		summary_new.setRank(rank);
		summary_new.setScore(score_old+score);
		summary_new.setExperience(experience_old+score);
		// 荣誉奖励
		String new_honor_action_times = honor_action_times_old;
		// The first flag is checked at index 0 and updated through position 1 of insertAt. It is
		// earned when countSince finds more than one action since the date derived from actionId.
		String first_flag = honor_action_times_old.substring(0, 1);
		if (first_flag.equals("0")) {
			int actions = actionLstDao.countSince(memberId,
					DateUtils.formatDate(app.actionId));
			if (actions > 1) {
				new_honor_action_times = InMotionActivity.insertAt(
						honor_action_times_old, 1, "1");
			}
		} else {
			new_honor_action_times = honor_action_times_old;
		}
		// 用户运动总次数
		int totalActionsCount = actionLstDao.countActions(memberId);
		// The other seven flags open at total action counts of 120, 90, 60, 30, 20, 15 and 7. Each
		// reads index k-1 of the old string and passes position k, and a flag that is already set
		// in the old string is not touched.
		String valley_flag = honor_action_times_old.substring(7, 8);
		if (valley_flag.equals("0") && totalActionsCount >= 120) {
			new_honor_action_times = InMotionActivity.insertAt(
					new_honor_action_times, 8, "1");
		}
		String stable_flag = honor_action_times_old.substring(6, 7);
		if (stable_flag.equals("0") && totalActionsCount >= 90) {
			new_honor_action_times = InMotionActivity.insertAt(
					new_honor_action_times, 7, "1");
		}
		String nengshi_flag = honor_action_times_old.substring(5, 6);
		if (nengshi_flag.equals("0") && totalActionsCount >= 60) {
			new_honor_action_times = InMotionActivity.insertAt(
					new_honor_action_times, 6, "1");
		}
		String feng_flag = honor_action_times_old.substring(4, 5);
		if (feng_flag.equals("0") && totalActionsCount >= 30) {
			new_honor_action_times = InMotionActivity.insertAt(
					new_honor_action_times, 5, "1");
		}
		String qiuhai_flag = honor_action_times_old.substring(3, 4);
		if (qiuhai_flag.equals("0") && totalActionsCount >= 20) {
			new_honor_action_times = InMotionActivity.insertAt(
					new_honor_action_times, 4, "1");
		}
		String mengxiangjia_flag = honor_action_times_old.substring(2, 3);
		if (mengxiangjia_flag.equals("0") && totalActionsCount >= 15) {
			new_honor_action_times = InMotionActivity.insertAt(
					new_honor_action_times, 3, "1");
		}
		String xinrenlei_flag = honor_action_times_old.substring(1, 2);
		if (xinrenlei_flag.equals("0") && totalActionsCount >= 7) {
			new_honor_action_times = InMotionActivity.insertAt(
					new_honor_action_times, 2, "1");
		}
		summary_new.setHonor_action_times(new_honor_action_times);
		
		float distance_new = distance_old + app.sportDistance/1000;	
		// Positions 1 to 3 depend on the longest stored action, which is in km: more than 1, 5 or
		// 10 sets one, two or three positions.
		float action_max_distance = actionLstDao.getMaxDistance(memberId);
		String new_honor_action_distance = honor_action_distance_old;
		if (action_max_distance > 10) {
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 1, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 2, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 3, "1");
		}else if (action_max_distance > 5) {
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 1, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 2, "1");
		}else if (action_max_distance > 1) {
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 1, "1");
		}
		// Positions 4 to 9 depend on total km including this session, with one more position per
		// threshold passed (20, 50, 100, 200, 500, 1000). For example, 150 km sets positions 4, 5
		// and 6.
		if (distance_new > 1000) {
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 4, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 5, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 6, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 7, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 8, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 9, "1");
		}else if (distance_new > 500) {
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 4, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 5, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 6, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 7, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 8, "1");
		}else if (distance_new > 200) {
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 4, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 5, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 6, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 7, "1");
		}else if (distance_new > 100) {
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 4, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 5, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 6, "1");
		}else if (distance_new > 50) {
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 4, "1");
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 5, "1");
		}else if (distance_new > 20) {
			new_honor_action_distance = InMotionActivity.insertAt(new_honor_action_distance, 4, "1");
		}
		summary_new.setHonor_action_distance(new_honor_action_distance);
		// honor_num counts every "1" in both new strings, so it is recounted from scratch and
		// honor_num_old is not added.
		int honor_num = 0;
		for (int i=0; i<new_honor_action_times.length(); i++) {
			if (new_honor_action_times.substring(i, i+1).equals("1")) {
				honor_num++;
			}
		}
		for (int i=0; i<new_honor_action_distance.length(); i++) {
			if (new_honor_action_distance.substring(i, i+1).equals("1")) {
				honor_num++;
			}
		}
		summary_new.setHonor_num(honor_num);
		
		// Same sum as distance_new above, now rounded half up to two decimals, so 12.346 km
		// becomes 12.35.
		distance_new = distance_old + app.sportDistance/1000;
		distance_new = new BigDecimal(distance_new).setScale(2 ,BigDecimal.ROUND_HALF_UP).floatValue();
		seconds_old += sportTime;
		calorie_old += app.calorie;
		times_old += 1;		
		summary_new.setDistance(distance_new);
		summary_new.setSeconds(seconds_old);
		summary_new.setCalorie(calorie_old);
		summary_new.setStep(step_old + action.getStep());
		summary_new.setTimes(times_old);
		summary_new.setVoice(voice_old);
		// Always true here because score was raised to at least 1 earlier.
		if (score > 0) {
			summarydao.updateSummary(summary_new);
		}
		
		// Session data and cached values are reset only after everything above has read them.
		app.resetSportData();
		SharedPreferences actionCachePrefs = context.getSharedPreferences("action_cache", Context.MODE_PRIVATE);
		resetSportPrefs(actionCachePrefs);
	}

}
