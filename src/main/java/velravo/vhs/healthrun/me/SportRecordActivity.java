/*
 * Shows the member's best records for duration, distance, calories and speed. onCreate reads
 * member_id from the user_info preferences. On a worker thread it then asks ActionLstDao for four
 * string arrays, whose element 0 is the record value and element 1 goes to the matching finish
 * view. When the duration value is not "0", the thread posts message 1, and handler formats and
 * shows all four on the main thread. Otherwise the views keep their layout text.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.util.DateUtils;

/**
 * Description:运动纪录界面<br/>
 */
public class SportRecordActivity extends Activity {
	private Button backButton;
	private TextView timeView;
	private TextView finishTimeView;
	private TextView distanceView;
	private TextView finishDistanceView;
	private TextView calorieView;
	private TextView finishCalorieView;
	private TextView speedView;
	private TextView finishSpeedView;
	private ActionLstDao dao;
	private SharedPreferences prefs;
	private String memberId;  //会员id
	/**
	 * Element 0 is parsed with Integer.parseInt before DateUtils.formatDuration, so it must be an
	 * integer string.
	 */
	private String[] timeValues;  //时间数组
	private String[] distanceValues;  //距离数组
	private String[] calorieValues;	  //卡路里数组
	private String[] speedValues;	//速度数组

	/**
	 * The pattern "0.00" gives at least one integer digit and exactly two decimals, so 5.2 becomes
	 * "5.20" and 0.5 becomes "0.50".
	 */
	private DecimalFormat formatter;  //格式化数据


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_record);
		App.getInstance().addActivity(this);

		backButton = (Button) findViewById(R.id.btn_back_sport_record);
		timeView = (TextView) findViewById(R.id.tv_time_sport_record);
		finishTimeView = (TextView) findViewById(R.id.tv_finish_time_time_sport_record);
		distanceView = (TextView) findViewById(R.id.tv_distance_sport_record);
		finishDistanceView = (TextView) findViewById(R.id.tv_finish_time_distance_sport_record);
		calorieView = (TextView) findViewById(R.id.tv_calorie_sport_record);
		finishCalorieView = (TextView) findViewById(R.id.tv_finish_time_calorie_sport_record);
		speedView = (TextView) findViewById(R.id.tv_speed_sport_record);
		finishSpeedView = (TextView) findViewById(R.id.tv_finish_time_speed_sport_record);

		formatter = new DecimalFormat("0.00");  //保留两位小数

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        //获取用户信息数据
		prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		memberId = prefs.getString("member_id", "");     //获取会员id

		new Thread(new Runnable() {  //开启线程
			@Override
			public void run() {
				dao = ActionLstDao.getInstance(SportRecordActivity.this);   //单例模式读取行动数据表数据
				timeValues = dao.getMaxSecondsRecord(memberId)	;
				distanceValues = dao.getMaxDistanceRecord(memberId)	;
				calorieValues = dao.getMaxCalorieRecord(memberId);
				speedValues = dao.getBestSpeedRecord(memberId);
				// Only the duration value decides whether anything is shown. The other three
				// arrays are read in the handler whenever it is not "0".
				if (!timeValues[0].equals("0")) {
					Message message = Message.obtain();
					message.what = 1;
					handler.sendMessage(message);
				}

			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	/**
	 * Created at field initialization on the main thread, so handleMessage runs there and may
	 * update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				timeView.setText(DateUtils.formatDuration(Integer.parseInt(timeValues[0])) + "");
				finishTimeView.setText(timeValues[1]);
				// Distance and speed are parsed as floats and shown with two decimals, and a
				// non-numeric value throws here. Calorie text is shown exactly as returned.
				distanceView.setText(formatter.format(Float.parseFloat(distanceValues[0])));
				finishDistanceView.setText(distanceValues[1]);
				calorieView.setText(calorieValues[0]);
				finishCalorieView.setText(calorieValues[1]);
				speedView.setText(formatter.format(Float.parseFloat(speedValues[0])));
				finishSpeedView.setText(speedValues[1]);
				break;
			}
		}
	};



}
