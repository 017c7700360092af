/*
 * Lets the user pick an action type with a radio group and a task scope with one of two buttons,
 * then returns both to the caller as the activity result and closes. The radio listener sets
 * actionType to 2 when runRB is checked and to 3 when cicyRB is checked. Each button sets taskType
 * to 1 or 2, puts both ints in the result Intent under "actionType" and "taskType" with RESULT_OK,
 * and finishes.
 */
package velravo.vhs.healthrun.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import velravo.vhs.healthrun.R;

/**
 * 任务选择
 * 
 */
public class TaskSelectActivity extends Activity {


	public RadioGroup mRadioGroup;

	public RadioButton runRB;
	public RadioButton cicyRB;
	/**
	 * onCreate resets this to 2, so the result carries 2 if the listener never fires.
	 */
	private int actionType = 2;
	private int taskType = 1;

	private RadioGroup.OnCheckedChangeListener radiogpchange = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup radGroup, int checkId) {
			// A checked id that matches neither button leaves actionType unchanged.
			if(checkId == runRB.getId()){
				actionType = 2;
			}else if(checkId == cicyRB.getId()){
				actionType = 3;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionType = 2;
		setContentView(R.layout.task_select_dialog);

		mRadioGroup = (RadioGroup) findViewById(R.id.taskSelectRG);
		runRB = (RadioButton) findViewById(R.id.taskRunRB);
		cicyRB = (RadioButton) findViewById(R.id.taskCyclingRB);
		mRadioGroup.setOnCheckedChangeListener(radiogpchange);

		//每日任务
		findViewById(R.id.taskSelectEverydayBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						taskType = 1;
						Intent Intent = new Intent();
						Bundle bundle = new Bundle();
						// actionType is read at click time, so it carries the latest radio choice.
						bundle.putInt("actionType", actionType);
						bundle.putInt("taskType", taskType);
						Intent.putExtras(bundle);
						/* 将Bundle对象assign给Intent */
						TaskSelectActivity.this.setResult(Activity.RESULT_OK, Intent);
						TaskSelectActivity.this.finish();
					}
				});
		//全部任务
		findViewById(R.id.taskSelectAllTaskBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						taskType = 2;
						Intent Intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("actionType", actionType);
						bundle.putInt("taskType", taskType);
						Intent.putExtras(bundle);
						/* 将Bundle对象assign给Intent */
						TaskSelectActivity.this.setResult(Activity.RESULT_OK, Intent);
						TaskSelectActivity.this.finish();
					}
				});

	}
}
