/*
 * Screen for choosing a daily exercise goal in one of three modes: a computed recommendation, a
 * custom calorie value set with the seek bar, or a slimming plan picked on two wheels (months and
 * kilograms). onCreate reads the profile from the "user_info" preferences, derives BMR and the
 * recommended calorie, distance and step figures, then calls loadGoal. loadGoal reads the saved
 * goal on a worker thread and posts message 1 to messageHandler. The handler checks the radio
 * button for the saved mode, and onCheckedChanged then fills the three TextViews. Saving parses
 * those TextViews back and infers the mode from whichever panel is visible.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.dao.GoalDao;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapters.AbstractWheelTextAdapter;
import velravo.vhs.healthrun.wheel.OnWheelChangedListener;

public class SportTargetActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	private static final TagLogger logger = LoggerProvider.getLogger();

	/**
	 * Values of the goal read by loadGoal; they stay 0 or null when no goal is stored for the
	 * member.
	 */
	private int calorie = 0;
	private int step = 0;
	private float distance = 0;
	private int slim_month = 0;
	private int slim_weight = 0;
	/**
	 * Custom-mode figures; the calorie is always clamped to 100..1000 before distance and steps
	 * are derived from it.
	 */
	private int mCalore_custom = 0;
	private float mDistance_custom = 0;
	private int mStep_custom = 0;
	private int recommendCalorie;
	private int mCalore_slim = 0;
	private float mDistance_slim = 0;
	private int mStep_slim = 0;
	/**
	 * Extra daily calories for slimming, slim_weight * 30 / slim_month, added to recommendCalorie.
	 */
	private int mCalore_slim_sync = 0;
	/**
	 * Lets the saved calorie seed the custom value only on the first switch to custom mode.
	 */
	private boolean mSelect_first = true;
	private float recommendDistance;
	private int recommendStep;

	private int bmr;
	private int age;
	private Float weightValue;
	private Integer heightValue;
	/**
	 * True only while custom mode is shown; onProgressChanged ignores progress changes otherwise.
	 */
	private boolean mCustom = false;
	/**
	 * Set around the programmatic check of the slim radio so updateTarget keeps the saved
	 * kilograms instead of reading the weight wheel.
	 */
	private boolean mSlim_sync = false;

	private int savedCalorie;
	private int savedStep;
	private float savedDistance;

	private Button back, save;
	private RadioGroup rg;
	private RadioButton recommendRadio, customRadio, slimRadio;

	private ImageView layout_target;
	private TextView layout_custom_tip;
	private RelativeLayout layout_select_duration;
	private SharedPreferences sp;

	private DecimalFormat df;
	private String mode;
	private int fromPerson;
	private TextView calorie_tv, step_tv, distance_tv;
	private Goal mGoal;
	private GoalDao goalDao;
	private String mMember_id;
	private String birth;
	private String weight;
	private String height;
	private String sex;
	private SeekBar seek_target;
	private WheelView weightView, monthView; // 声明WheelView变量
	private NumberAdapter weightAdapter, monthAdapter; // 声明数字适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_target);
		App app = App.getInstance();
		app.addActivity(this);

		back = (Button) findViewById(R.id.btn_back_sport_target);
		save = (Button) findViewById(R.id.btn_save_sport_target);
		rg = (RadioGroup) findViewById(R.id.rg_sport_target);
		recommendRadio = (RadioButton) findViewById(R.id.rb_recommend_sport_target);
		customRadio = (RadioButton) findViewById(R.id.rb_custom_sport_target);
		slimRadio = (RadioButton) findViewById(R.id.rb_slim_sport_target);
		layout_target = (ImageView) findViewById(R.id.iv_recommend_sport_target);
		layout_custom_tip = (TextView) findViewById(R.id.tv_custom_target_sport_target);
		layout_select_duration = (RelativeLayout) findViewById(R.id.layout_select_duration_target_sport_target);
		calorie_tv = (TextView) findViewById(R.id.tv_calorie_sport_target);
		step_tv = (TextView) findViewById(R.id.tv_step_sport_target);
		distance_tv = (TextView) findViewById(R.id.tv_distance_sport_target);
		seek_target = (SeekBar) findViewById(R.id.seek_sport_target);
		weightView = (WheelView) this.findViewById(R.id.weight_select_sport_target);
		monthView = (WheelView) this.findViewById(R.id.duration_select_sport_target);
		

		// Locale.US keeps a dot as the decimal separator, so Float.parseFloat can read the
		// distance text back on save.
		df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		Intent intent = getIntent();
		// A value of 1 hides the back button and sends the user to TabHomeActivity after saving.
		fromPerson = intent.getIntExtra("isFromPersonalInformation", 0);
		if (fromPerson == 1) {
			back.setText("个人信息");
			back.setVisibility(View.GONE);
		}

		// The defaults give a usable profile when nothing is stored; weight and height must parse
		// as numbers below or onCreate throws.
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		mMember_id = sp.getString("member_id", "");
		birth = sp.getString("birth", "1980");
		weight = sp.getString("weight", "70.0");
		height = sp.getString("height", "170");
		sex = sp.getString("sex", "1");

		// One listener serves both wheels, so turning either one recomputes the whole slimming
		// target.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateTarget(monthView, weightView);
			}
		};

		// 初始化阿拉伯数字适配器 
		
		monthAdapter = new NumberAdapter(this, 1, 6, 1);
		// Wheel items 0..5 show 1..6 months; updateTarget adds 1 to the index to get the value.
		monthAdapter.setLabel("个月"); 
		
		// 设置视图适配器 
		
		monthView.setViewAdapter(monthAdapter);
		
		// Wheels start at item 0, i.e. 1 month and 1 kg, until a saved slim goal repositions them.
		monthView.setCurrentItem(0); 
		monthView.addChangingListener(listener);
		
		// Wheel items 0..9 show 1..10 kilograms.
		weightAdapter = new NumberAdapter(this, 1, 10, 1);
		weightAdapter.setLabel("公斤"); 
		
		weightView.setViewAdapter(weightAdapter); 
		weightView.setCurrentItem(0); 
		weightView.addChangingListener(listener);
		// Progress is in calories, 0..1000; the bar is enabled only in custom mode.
		seek_target.setMax(1000);
		seek_target.setEnabled(false);

		back.setOnClickListener(this);
		save.setOnClickListener(this);
		rg.setOnCheckedChangeListener(this);

		// 计算推荐的运动目标
		logger.infoIfEnabled("birth" + birth);
		
		
		// Age counts calendar years only. An empty birth leaves age at 0.
		if (birth.length() >= 4) {
			age = Integer.valueOf(DateUtils.getCurrentYear()) - Integer.valueOf(birth.substring(0, 4));
		}
		
		// weight and height come in as strings, so a non-numeric stored value throws here.
		weightValue = Float.valueOf(weight);
		heightValue = Integer.valueOf(height);
		
		if (sex.equals("1")) { // 男士
			// Example: a man of 70 kg, 170 cm, aged 40 gives 959 + 850 - 272 + 66 = 1603 after
			// truncation to int.
			bmr = (int) (13.7 * weightValue.floatValue() + 5 * heightValue.intValue() - 6.8 * age + 66);

			logger.infoIfEnabled("TimeUtil.getStringNowYear()为" + DateUtils.getCurrentYear());
			logger.infoIfEnabled("birth为" + birth);
			logger.infoIfEnabled("weight_number为" + weightValue);
			logger.infoIfEnabled("height_number为" + heightValue);
			logger.infoIfEnabled("age为" + age);
			logger.infoIfEnabled("BMR为" + bmr);
		} else {
			bmr = (int) (9.6 * weightValue.floatValue() + 1.8 * heightValue.intValue() - 4.7 * age + 655);

			logger.infoIfEnabled("TimeUtil.getStringNowYear()为" + DateUtils.getCurrentYear());
			logger.infoIfEnabled("birth为" + birth);
			logger.infoIfEnabled("weight_number为" + weightValue);
			logger.infoIfEnabled("height_number为" + heightValue);
			logger.infoIfEnabled("age为" + age);
			logger.infoIfEnabled("BMR为" + bmr);
		}
		
		// Continuing the example: 30 * 70 - 1.1 * 1603 = 336.7, truncated to 336; results under
		// 100 are raised to 100.
		recommendCalorie = (int)(30 * weightValue - 1.1 * bmr);
		if (recommendCalorie < 100) {
			recommendCalorie = 100;
		}
		logger.infoIfEnabled("calorie_recommend为" + recommendCalorie);
		// Distance in the units shown, calories / (0.038 * BMR), rounded half-up to two decimals:
		// 336 / 60.914 = 5.52.
		recommendDistance = new BigDecimal(recommendCalorie / (0.038 * bmr)).setScale(2,
				BigDecimal.ROUND_HALF_UP).floatValue();
		logger.infoIfEnabled("distance_recommend为" + recommendDistance);
		// Steps scale with calories and inversely with BMR and height: 336 * 230000 / (1603 * 170
		// * 0.042) gives 6752. The int product 336 * 230000 stays well inside int range even at
		// 1000 calories.
		recommendStep = (int) (recommendCalorie * 230000 / (bmr * heightValue.intValue() * 0.042));
		logger.infoIfEnabled("step_recommend为" + recommendStep);

		// Must run after the recommendation is computed, because the handler it triggers may
		// select recommend mode and display those values.
		loadGoal();
		seek_target.setOnSeekBarChangeListener(this);
	}

	/**
	 * The database read runs off the main thread; results go back through messageHandler because
	 * views may only be touched on the UI thread. If no goal exists, no message is sent and no
	 * radio is checked.
	 */
	private void loadGoal() {
		new Thread(new Runnable() {
			Message msg = null;

			@Override
			public void run() {
				mGoal = new Goal();
				goalDao = GoalDao.getInstance(SportTargetActivity.this);
				// goalDao is also used by the save button, so it is assigned here on the worker
				// thread before the lookup.
				mGoal = goalDao.getGoal(mMember_id);
				if (mGoal != null) {
					calorie = mGoal.getCalorie();
					step = mGoal.getStep();
					distance = mGoal.getDistance();
					mode = mGoal.getMode();
					slim_month = mGoal.getSlim_month();
					slim_weight = mGoal.getSlim_weight();
					logger.infoIfEnabled("calorie为" + calorie);
					logger.infoIfEnabled("step为" + step);
					logger.infoIfEnabled("distance为" + distance);
					logger.infoIfEnabled("mode为" + mode);
					logger.infoIfEnabled("slim_month为" + slim_month);
					logger.infoIfEnabled("slim_weight为" + slim_weight);
					msg = Message.obtain();
					msg.what = 1;
					messageHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and can update views.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Checking a radio fires onCheckedChanged, which fills the figures for that mode;
				// an unknown mode leaves nothing checked.
				if (mode.equals("1")) {
					recommendRadio.setChecked(true);
				} else if (mode.equals("2")) {
					customRadio.setChecked(true);
				} else if (mode.equals("3")) {
					// The flag is set only for the duration of setChecked, which runs
					// onCheckedChanged synchronously; any wheel callback during that call sees it.
					mSlim_sync = true;
					slimRadio.setChecked(true);
					mSlim_sync = false;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App app = App.getInstance();
		app.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_sport_target:
			finish();
			break;
		case R.id.btn_save_sport_target:
			// A fresh Goal carrying today's date and the displayed figures, saved by replaceGoal
			// for the member.
			mGoal = new Goal();
			mGoal.setYmd(DateUtils.getToday());
			mGoal.setMember_id(mMember_id);
			// The saved numbers are whatever the TextViews show, so they match the last mode
			// rendered.
			savedCalorie = Integer.parseInt(calorie_tv.getText().toString());
			savedStep = Integer.parseInt(step_tv.getText().toString());
			savedDistance = Float.parseFloat(distance_tv.getText().toString());

			mGoal.setCalorie(savedCalorie);
			mGoal.setStep(savedStep);
			mGoal.setDistance(savedDistance);
			// Only one of the three panels is visible at a time (onCheckedChanged sets them), so
			// its visibility identifies the mode. Slimming details are kept only for mode 3.
			if (layout_target.getVisibility() == View.VISIBLE) {
				mGoal.setMode("1");
				mGoal.setSlim_month(0);
				mGoal.setSlim_weight(0);
			} else if (layout_custom_tip.getVisibility() == View.VISIBLE) {
				mGoal.setMode("2");
				mGoal.setSlim_month(0);
				mGoal.setSlim_weight(0);
			} else if (layout_select_duration.getVisibility() == View.VISIBLE) {
				mGoal.setMode("3");
				mGoal.setSlim_month(slim_month);
				mGoal.setSlim_weight(slim_weight);
			}
			goalDao.replaceGoal(mGoal);
		 	// Coming from personal information, the back button is hidden, so this opens the home
		 	// tabs explicitly.
		 	if (fromPerson == 1) {
					Intent intent = new Intent();
					intent.setClass(SportTargetActivity.this, TabHomeActivity.class);
					startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case recolours the radio labels, shows its own panel, hides the other two and
		// rewrites calorie, step and distance.
		switch (checkedId) {
		case R.id.rb_recommend_sport_target:

			// Cleared before setProgress below, because setProgress also calls onProgressChanged
			// and would otherwise overwrite the custom value.
			mCustom = false;
			recommendRadio.setTextColor(getResources().getColor(R.color.white));
			customRadio.setTextColor(getResources().getColor(R.color.gray_sport_target));
			slimRadio.setTextColor(getResources().getColor(R.color.gray_sport_target));

			layout_target.setVisibility(View.VISIBLE);
			layout_custom_tip.setVisibility(View.GONE);
			layout_select_duration.setVisibility(View.GONE);
			logger.infoIfEnabled("calorie_recommend为" + recommendCalorie);
			logger.infoIfEnabled("distance_recommend为" + recommendDistance);
			logger.infoIfEnabled("step_recommend为" + recommendStep);

			calorie_tv.setText("" + recommendCalorie);
			step_tv.setText("" + recommendStep);
			distance_tv.setText(df.format(recommendDistance));
			seek_target.setEnabled(false);
			// Shows the recommended calorie on the disabled bar; values above 1000 are capped by
			// the bar's max.
			seek_target.setProgress(recommendCalorie);
			break;
		case R.id.rb_custom_sport_target:

			mCustom = true;
			recommendRadio.setTextColor(getResources().getColor(R.color.gray_sport_target));
			customRadio.setTextColor(getResources().getColor(R.color.white));
			slimRadio.setTextColor(getResources().getColor(R.color.gray_sport_target));

			layout_target.setVisibility(View.GONE);
			layout_custom_tip.setVisibility(View.VISIBLE);
			layout_select_duration.setVisibility(View.GONE);

			// 第一次选中自定义时沿用已保存的自定义目标
			if (mSelect_first && "2".equals(mode)) {
				// Without a saved custom goal mCalore_custom is still 0 here and is raised to 100
				// below.
				mCalore_custom = calorie;
				mSelect_first = false;
			}

			if (mCalore_custom < 100) {
				mCalore_custom = 100;
			} else if (mCalore_custom > 1000) {
				mCalore_custom = 1000;
			}
			logger.infoIfEnabled("calorie_custom为" + mCalore_custom);

			// Same conversions as the recommendation, applied to the custom calorie value.
			mDistance_custom = new BigDecimal(mCalore_custom / (0.038 * bmr)).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();

			logger.infoIfEnabled("distance_custom为" + mDistance_custom);
			mStep_custom = (int) (mCalore_custom * 230000 / (bmr * heightValue.intValue() * 0.042));
			logger.infoIfEnabled("step_custom为" + mStep_custom);

			calorie_tv.setText("" + mCalore_custom);
			step_tv.setText("" + mStep_custom);
			distance_tv.setText(df.format(mDistance_custom));
			seek_target.setEnabled(true);
			// mCustom is already true, so this setProgress runs onProgressChanged, which
			// recomputes the figures and rounds steps down to hundreds.
			seek_target.setProgress(mCalore_custom);
			break;
		case R.id.rb_slim_sport_target:
 
				mCustom = false;
				seek_target.setEnabled(false);
				recommendRadio.setTextColor(getResources().getColor(R.color.gray_sport_target));
				customRadio.setTextColor(getResources().getColor(R.color.gray_sport_target));
				slimRadio.setTextColor(getResources().getColor(R.color.white));

				layout_target.setVisibility(View.GONE);
				layout_custom_tip.setVisibility(View.GONE);
				layout_select_duration.setVisibility(View.VISIBLE);

				// A goal saved in another mode stores 0 for both, so the wheels and the division
				// below fall back to 1.
				if (slim_month == 0) {
					slim_month = 1;
				}
				if (slim_weight == 0) {
					slim_weight = 1;
				}
				logger.errorIfEnabled("slim_month为" + slim_month);
				logger.errorIfEnabled("slim_weight为" + slim_weight);

				// Month is positioned before weight; if the wheel notifies its listener,
				// updateTarget runs while the weight wheel still shows its old item, which is why
				// mSlim_sync exists.
				monthView.setCurrentItem(slim_month - 1);
				weightView.setCurrentItem(slim_weight - 1);

				// Integer division: 5 kg over 2 months gives 5 * 30 / 2 = 75, so with a
				// recommendation of 336 the target becomes 411, then clamped to 100..1000.
				mCalore_slim_sync = slim_weight * 30 / slim_month;
				mCalore_slim = mCalore_slim_sync + recommendCalorie;
				if (mCalore_slim < 100) {
					mCalore_slim = 100;
				} else if (mCalore_slim > 1000) {
					mCalore_slim = 1000;
				}
				logger.infoIfEnabled("calorie_slim为" + mCalore_slim);

				mDistance_slim = new BigDecimal(mCalore_slim / (0.038 * bmr)).setScale(2,
						BigDecimal.ROUND_HALF_UP).floatValue();

				logger.infoIfEnabled("distance_slim为" + mDistance_slim);
				mStep_slim = (int) (mCalore_slim * 230000 / (bmr * heightValue.intValue() * 0.042));
				logger.infoIfEnabled("step_slim为" + mStep_slim);

				seek_target.setEnabled(false);
				seek_target.setProgress(mCalore_slim);

				calorie_tv.setText("" + mCalore_slim);
				step_tv.setText("" + mStep_slim);
				distance_tv.setText(df.format(mDistance_slim));

			break;
		default:
			break;
		}
	}
	
	/**
	 * Recomputes the slimming target from the wheel positions; it repeats the slim-mode arithmetic
	 * of onCheckedChanged and fills the same TextViews.
	 */
	private void updateTarget(WheelView monthView, WheelView weightView) {
		// Wheel indexes start at 0, so the value is index + 1.
		slim_month = monthView.getCurrentItem() + 1;
		// 从已保存目标同步时保留保存的减重公斤数
		if (mSlim_sync) {
			// The flag is consumed on first use, so later wheel turns read the weight wheel again.
			mSlim_sync = false;
		} else {
			slim_weight = weightView.getCurrentItem() + 1;
		}

		logger.errorIfEnabled("slim_month为" + slim_month);
		logger.errorIfEnabled("slim_weight为" + slim_weight);
		// Both values are at least 1 after the +1 above, so these guards only matter if a wheel
		// reports an index below 0.
		if (slim_month == 0) {
			slim_month = 1;
		}
		if (slim_weight == 0) {
			slim_weight = 1;
		}

		// Same formula as in slim mode: kilograms * 30 spread over the months, plus the
		// recommended calorie.
		mCalore_slim_sync = slim_weight * 30 / slim_month;
		mCalore_slim = mCalore_slim_sync + recommendCalorie;
		if (mCalore_slim < 100) {
			mCalore_slim = 100;
		} else if (mCalore_slim > 1000) {
			mCalore_slim = 1000;
		}
		logger.infoIfEnabled("calorie_slim为" + mCalore_slim);

		mDistance_slim = new BigDecimal(mCalore_slim / (0.038 * bmr)).setScale(2,
				BigDecimal.ROUND_HALF_UP).floatValue();

		mStep_slim = (int) (mCalore_slim * 230000 / (bmr * heightValue.intValue() * 0.042));
		logger.infoIfEnabled("step_slim为" + mStep_slim);

		seek_target.setEnabled(false);
		seek_target.setProgress(mCalore_slim);

		calorie_tv.setText("" + mCalore_slim);
		step_tv.setText("" + mStep_slim);
		// The formatted text contains no format specifiers, so String.format returns it unchanged.
		distance_tv.setText(String.format(df.format(mDistance_slim)));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress changes made by code in the other modes are ignored; only custom mode turns the
		// bar position into a goal.
		if (mCustom) {
			mCalore_custom = progress;

			if (mCalore_custom < 100) {
				mCalore_custom = 100;
			} else if (mCalore_custom > 1000) {
				mCalore_custom = 1000;
			}
			logger.infoIfEnabled("calorie_custom为" + mCalore_custom);

			mDistance_custom = new BigDecimal(mCalore_custom / (0.038 * bmr)).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();

			logger.infoIfEnabled("distance_custom为" + mDistance_custom);
			mStep_custom = (int) (mCalore_custom * 230000 / (bmr * heightValue.intValue() * 0.042));
			// Integer division rounds steps down to a multiple of 100, e.g. 6752 becomes 6700.
			mStep_custom = mStep_custom / 100 * 100;
			logger.infoIfEnabled("step_custom为" + mStep_custom);

			calorie_tv.setText("" + mCalore_custom);
			step_tv.setText("" + mStep_custom);
			distance_tv.setText(df.format(mDistance_custom));

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	
	/** 
	 * 数字适配器 
	 */ 
	
	 
	private class NumberAdapter extends AbstractWheelTextAdapter { 
	
	        /**
	         * Holds the index most recently passed to getItemText.
	         */
	        int lastIndex;
	
	        int step; 
	
	 
	        /** 
	         * 构造器 
	         */ 
	        
	        public NumberAdapter(Context context, int minValue, int maxValue, int step) { 
	                // Range arguments come from the caller, e.g. 1..6 months or 1..10 kilograms.
	                super(context, minValue, maxValue); 
	                this.step = step;
	                this.setTextSize(24); 
	        } 
	
	        @Override 
	        public CharSequence getItemText(int index) { 
	                // Records the requested index and then returns the base class's text
	                // unchanged.
	                lastIndex = index; 
	                CharSequence obj =super.getItemText(index); 
	                return obj; 
	        } 
	
	        @Override 
	        protected void configureTextView(TextView view) { 
	                super.configureTextView(view); 
	                view.setTypeface(Typeface.SANS_SERIF);
	        } 
	}

}
