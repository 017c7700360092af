/*
 * Handles an alarm broadcast that carries a label and a seven-digit repeat mask. formatRepeatWeek
 * turns the mask into Chinese weekday names, and the alarm screen AlarmAlertActivity opens when
 * the alarm repeats every day or today's weekday name appears in that text. The incoming intent
 * itself is redirected to the activity with a "title" extra added, so its other extras travel
 * along.
 */
package velravo.vhs.healthrun.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import velravo.vhs.healthrun.me.AlarmAlertActivity;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;

public class MyAlarmReceiver extends BroadcastReceiver {
	private static final TagLogger logger = LoggerProvider.getLogger();
	
	/**
	 * Reads positions 0 to 6 as Sunday through Saturday and appends the name for each digit equal
	 * to 1; any other digit counts as off. For example, "0100010" gives "星期一星期五" (Monday, Friday),
	 * and "0000000" gives "永不" (never). "1111111" returns "每天" (every day) at once instead of the
	 * seven names. parseInt throws on a non-digit, and substring throws if the mask is shorter
	 * than seven characters.
	 */
	public String formatRepeatWeek(String repeat_week){
		String week = "";
		int iRepeat = 0;
		if(repeat_week.equals("1111111")){
			week ="每天";
		}
		else{
			for(int i=0;i<7;i++){
				if(i==0){
					iRepeat = Integer.parseInt(repeat_week.substring(i, i+1));
					if(iRepeat==1)
						week = week + "星期日";
				}
				else if(i==1){
					iRepeat = Integer.parseInt(repeat_week.substring(i, i+1));
					if(iRepeat==1)
						week = week + "星期一";
				}
				else if(i==2){
					iRepeat = Integer.parseInt(repeat_week.substring(i, i+1));
					if(iRepeat==1)
						week = week + "星期二";
				}
				else if(i==3){
					iRepeat = Integer.parseInt(repeat_week.substring(i, i+1));
					if(iRepeat==1)
						week = week + "星期三";
				}
				else if(i==4){
					iRepeat = Integer.parseInt(repeat_week.substring(i, i+1));
					if(iRepeat==1)
						week = week + "星期四";
				}
				else if(i==5){
					iRepeat = Integer.parseInt(repeat_week.substring(i, i+1));
					if(iRepeat==1)
						week = week + "星期五";
				}
				else if(i==6){
					iRepeat = Integer.parseInt(repeat_week.substring(i, i+1));
					if(iRepeat==1)
						week = week + "星期六";
				}
			}
			if((week.length()==0)||(week==null)){
				week = "永不";
			}
		}
		return week;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String lable_title = intent.getStringExtra("lable_title");
		String Repeat_week = intent.getStringExtra("Repeat_week").toString();
		Repeat_week = formatRepeatWeek(Repeat_week);
		
		Date date = new Date();
		// 星期名称须与 formatRepeatWeek 的中文名称一致
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.CHINA);
		String week = sdf.format(date);
		
		logger.infoIfEnabled("标签:"+lable_title);
		logger.infoIfEnabled("当前星期几:"+week);
		logger.infoIfEnabled("对象参数为:"+Repeat_week);

		// "每天" is tested first because an all-days mask yields that word rather than the weekday
		// names, and the indexOf search below would never find today's name in it.
		if (Repeat_week.equals("每天")) {
			intent.setClass(context, AlarmAlertActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", lable_title);
			context.startActivity(intent);//打开新VIEW			
		}
		else{
			// This is a plain substring search. It matches only when today's name was appended, so
			// "永不" never opens the screen.
			if(Repeat_week.indexOf(week)!=-1){				
				intent.setClass(context, AlarmAlertActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("title", lable_title);
				context.startActivity(intent);//打开新VIEW		
			}
		}
	}
}
