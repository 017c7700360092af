/*
 * Turns step broadcasts into records for a screen callback and reads stored records.
 * registerListener installs one receiver for the step broadcast action. Each broadcast's
 * CURRENT_STEP extra, or the previous count if absent, becomes a new ActionLst: distance from
 * steps and stored height, calories from that distance, seconds via AppConfig.distanceToSteps. The
 * record is then handed to the callback. stopListening removes the receiver so a new callback can
 * be registered, and queryActions delegates to ActionLstDao.
 */
package com.taltator.vhealth.company.coodoo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.entity.ActionLst;

public class CoolDynamicImapl {

	private Context context;
	private MsgReceiver msgReceiver;
	
	private int currentStep = 0;
	
	private int lastStep = 0;

	private String weight;
	
	private String height;
	
	
	private App app;
	
	private DecimalFormat decimalFormat;
	
	public CoolDynamicImapl(Context context) {
		this.context = context;
		this.app = App.getInstance();
		decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
	}

	public List<ActionLst> queryActions(String memberId, String today) {
		ActionLstDao actionLstDao = ActionLstDao.getInstance(context);
		List<ActionLst> healthActions = actionLstDao.listRecentNonTodayActions(
				memberId, today);

		return healthActions;
	}

	
	public void stopListening() {
		if (this.msgReceiver != null) {
			try {
				// Exceptions are swallowed, and the field is cleared only after a successful
				// unregister.
				context.unregisterReceiver(this.msgReceiver);
				this.msgReceiver = null;
			} catch (Exception e){
			}
		}
	}
	
	/**
	 * 注册动态监听
	 */
	public void registerListener(ActionCallback actionBack) {
		// At most one receiver is held; call stopListening first to replace the callback.
		if (this.msgReceiver == null) {
			this.msgReceiver = new MsgReceiver(actionBack);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.taltator.healthrun.step.RECEIVER");
			context.registerReceiver(this.msgReceiver, filter);
		}
	}
	
	public class MsgReceiver extends BroadcastReceiver {
		
		private ActionCallback callback;
		
		private MsgReceiver(ActionCallback callback) {
			this.callback = callback;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra keeps the previous count, so currentStep carries over between
			// broadcasts.
			currentStep = intent.getIntExtra("CURRENT_STEP", currentStep);
			SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			// Weight and height are reread on every broadcast, with 70.0 and 170 used when none is
			// stored.
			weight = userInfo.getString("weight", "70.0");
			height = userInfo.getString("height", "170");
			ActionLst updatedAction  = new ActionLst();
			updatedAction.setStep(currentStep);
			
			float dis = AppConfig.calcDistance(currentStep, height);
			updatedAction.setCalorie(app.calcCalories(dis, 6f));
			updatedAction.setDistance(dis);
			int secondCount = AppConfig.distanceToSteps(dis);
			updatedAction.setSeconds(secondCount);
			
			this.callback.onAction(updatedAction);
		}
	}
}
