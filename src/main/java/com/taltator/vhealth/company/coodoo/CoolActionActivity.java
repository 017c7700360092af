/*
 * Shows live walking figures inside a tappable circle, whose center text cycles among steps,
 * elapsed time and calories, above a list of stored records. onCreate binds views and fonts,
 * builds three rotation animators and wires touch handlers that change pageIndex and displayMode
 * through applyDisplayMode. onResume starts AccelerometerService when it is not running, registers
 * a broadcast callback through CoolDynamicImapl that replaces currentAction, and loads the saved
 * record; both paths post message 3 so refreshDisplay redraws on the handler. onPause stops
 * listening. The static resumed flag tracks whether the screen is in front.
 */
package com.taltator.vhealth.company.coodoo;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import velravo.vhs.healthrun.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.SportHistoryActivity;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.step.StepCounter;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;

public class CoolActionActivity extends Activity implements View.OnClickListener{

	/**
	 * Static so other code can read it via isScreenResumed; true after onCreate and onResume,
	 * false after onPause and onDestroy.
	 */
	private static boolean resumed = false; 
	
	public static boolean isScreenResumed() {
		return resumed;
	}

	private static final TagLogger logger = LoggerProvider.getLoggerForTag(CoolActionActivity.class.getSimpleName());  
	
    Button backButton;
    
    TextView valueText;
    LinearLayout aimPart;
    ImageView circleImage;
    ImageButton historyButton;
    
    private RotateAnimation rotateAnimation = null;
    private ObjectAnimator firstAnim = null;
	private ObjectAnimator secondAnim = null;
	private ObjectAnimator thirdAnim = null;
	
	private String memberId;
	
	/**
	 * 对应的模式为
	 * 0: 初始模式，显示发出面部分显示步数
	 * 1: 显示步数模式
	 * 2: 显示时间模式
	 * 3: 显示卡路里模式
	 */
	private int displayMode = 0;

	/**
	 * 表示当前页面显示步数，卡路里啊什么的
	 */
	private ActionLst currentAction = null;
	/**
	 * 转动的次数用来控制显示什么页面
	 */
	private int pageIndex = 0;
	LinearLayout wealthPart;
	ScrollView scrollPart;
	RelativeLayout actUpLayer;
	/**
	 * 显示步数、时间或卡路里
	 */
	TextView wealthText;
	/**
	 * 历史列表
	 */
	ListView recordList;
	/**
	 * 历史列表的文本加载
	 */
	private Typeface[] fonts = null;
	/**
	 * 历史适配器
	 */
	private ActionRecordAdapter adapter = null;

	/**
	 * 就是历史保存的列表
	 */
	private List<ActionLst> actionList = new ArrayList<ActionLst>();

	/**
	 * 动态实现存储端口
	 */
	private CoolDynamicImapl dynamicImpl = null;

	/**
	 * The argument and the resulting displayMode are offset by one: 1 shows formatted seconds and
	 * sets 2, 2 shows calories and sets 3, any other value shows steps and sets 1. For example,
	 * applyDisplayMode(3) returns to steps with displayMode 1. Time and calories use centered text
	 * with weight 2.5 and hide aimPart; steps sit at the bottom with weight 1.5 and show aimPart.
	 * currentAction must be non-null.
	 */
	private void applyDisplayMode(int toMode) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)wealthText.getLayoutParams();
		
		if (toMode == 1) {
			lp.gravity = Gravity.CENTER;
			lp.weight = 2.5f;
			wealthText.setLayoutParams(lp);
			wealthText.setText(DateUtils.formatDuration(currentAction.getSeconds())+"");
			displayMode = 2;
			wealthText.setGravity(Gravity.CENTER);
			aimPart.setVisibility(View.GONE);
			
		} else if (toMode == 2) { //卡路里
			lp.weight = 2.5f;
			lp.gravity = Gravity.CENTER;
			wealthText.setLayoutParams(lp);
			wealthText.setGravity(Gravity.CENTER);
			wealthText.setText(currentAction.getCalorie()+"");
			displayMode = 3;
			aimPart.setVisibility(View.GONE);
			
		} else {
			lp.weight = 1.5f;
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			wealthText.setLayoutParams(lp);
			wealthText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			wealthText.setText(currentAction.getStep()+"");
			displayMode = 1;
			aimPart.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The start is skipped when AppConfig reports the service running, so repeated resumes do not
	 * start it again.
	 */
	private void startStepTracking() {
		if (!AppConfig.isServiceRunning(this, AccelerometerService.class.getName()))
			this.startService(new Intent(this,AccelerometerService.class));
		
		ActionCallback actionBack = new ActionCallback() {
			@Override
			public void onAction(ActionLst actionLst) {
				// Only stores the data and posts message 3; the redraw happens later in
				// handleMessage.
				currentAction = actionLst;
				handler.sendEmptyMessage(3);
			}
		};
		// registerListener does nothing while a receiver is still held, so an existing instance is
		// stopped first to let the new callback take effect.
		if (this.dynamicImpl == null) {
			this.dynamicImpl = new CoolDynamicImapl(this);
		} else {
			this.dynamicImpl.stopListening();
		}
		this.dynamicImpl.registerListener(actionBack);
	}
	
	/**
	 * 更新视图的信息
	 */
	private void refreshDisplay() {
		StepCounter sc = StepCounter.getInstance(this);
		// Guards only against unbound views; currentAction must already be set by reloadActionData
		// or a broadcast.
		if (wealthText != null) {
			if (displayMode == 1 || displayMode == 0) {
				// In step mode (0 before any touch, or 1) a received count lower than the
				// counter's live total is raised to it, so the shown steps never fall below the
				// counter; the target comes from the same counter.
				if (currentAction.getStep() < sc.getCurrentSteps()) {
					currentAction.setStep(sc.getCurrentSteps());
				}
				wealthText.setText(currentAction.getStep() + "");
				valueText.setText(sc.getTargetSteps() + "");
			} else if (displayMode == 2) {
				wealthText.setText(DateUtils.formatDuration(currentAction.getSeconds()) + "");
			} else if (displayMode == 3) {
				wealthText.setText(currentAction.getCalorie() + "");
			}
		}
	}

	/**
	 * Runs refreshDisplay for message 3, posted by the broadcast callback and by reloadActionData;
	 * other codes are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:
				refreshDisplay();
			}
		}

	};
	
	private void openHistory() {
		Intent intent = new Intent();
		intent.putExtra("isFromStep", true);
		intent.setClass(this, SportHistoryActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 载入保存的值
	 */
	private void reloadActionData() {
		StepCounter sc = StepCounter.getInstance(this);
		currentAction = sc.getOrLoadRecord();
		// currentAction ends up holding getRecord's value, read after getOrLoadRecord has run.
		currentAction = sc.getRecord();
		handler.sendEmptyMessage(3);
	}

	/**
	 * Sizes the list to show every row at once: each item is built and measured, the heights are
	 * summed and one divider is added between each pair. Three 80 px rows with a 2 px divider give
	 * 240 + 2 × 2 = 244 px. With no adapter the size is left unchanged; an empty adapter gives
	 * height 0.
	 */
	public void setListHeightToContent(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int index = 0; index < adapter.getCount(); index++) {
			View listItem = adapter.getView(index, null, listView);
			// A spec of 0 is UNSPECIFIED with size 0, so each row reports its natural height.
			listItem.measure(0, 0);
			height += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		layoutParams.height = height
				+ listView.getDividerHeight()
				* Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(layoutParams);
	}
	
	protected Typeface regularFont = null;
	protected  Typeface narrowFont = null;
	protected  Typeface narrowLightFont = null;
	protected  Typeface narrowThinFont = null;
	
	protected void initViews() {
		regularFont = Typeface.createFromAsset(getAssets(),
				"fonts/Contraption-Regular_0.otf");
		narrowFont = Typeface.createFromAsset(getAssets(),
				"fonts/ContraptionNarrow-Regular_1.ttf");
		narrowLightFont = Typeface.createFromAsset(getAssets(),
				"fonts/ContraptionNarrowLight-Regular.ttf");
		narrowThinFont = Typeface.createFromAsset(getAssets(),
				"fonts/ContraptionNarrowThin-Regular_0.ttf");

		// This order is what ActionRecordAdapter receives in setupViews.
		fonts = new Typeface[] { regularFont, narrowFont, narrowLightFont,
				narrowThinFont };
		backButton = (Button) this.findViewById(R.id.backBtn);
		historyButton = (ImageButton) this.findViewById(R.id.jumpToHistory);
		historyButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		valueText = (TextView) this.findViewById(R.id.tv_value);
		
		recordList = (ListView) this.findViewById(R.id.lv_record);
		actUpLayer = (RelativeLayout) this.findViewById(R.id.rl_act_up_layer);
		scrollPart = (ScrollView)this.findViewById(R.id.scroll_part);
		wealthText = (TextView) this.findViewById(R.id.tv_wealth);
		wealthPart = (LinearLayout) this.findViewById(R.id.ll_wealth_part);
		circleImage = (ImageView) this.findViewById(R.id.iv_act_circle);
		aimPart = (LinearLayout) this.findViewById(R.id.ll_aim_part);
		//动画生成控制
		LinearInterpolator liInterpolator = new LinearInterpolator();

		rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, (float) 0.5,
				Animation.RELATIVE_TO_SELF, (float) 0.5);
		rotateAnimation.setInterpolator(liInterpolator);

		// Three 100 ms linear rotations of the circle image, each one third of a turn (0–120,
		// 120–240, 240–360), so starting them in turn brings it round a full revolution in three
		// steps.
		firstAnim = ObjectAnimator.ofFloat(circleImage, "rotation", 0f, 120f);
		firstAnim.setDuration(100);
		firstAnim.setRepeatCount(0);
		firstAnim.setRepeatMode(ObjectAnimator.REVERSE);
		firstAnim.setInterpolator(liInterpolator);

		secondAnim = ObjectAnimator.ofFloat(circleImage, "rotation", 120f,
				240f);
		secondAnim.setDuration(100);
		secondAnim.setRepeatCount(0);
		secondAnim.setRepeatMode(ObjectAnimator.REVERSE);
		secondAnim.setInterpolator(liInterpolator);

		thirdAnim = ObjectAnimator.ofFloat(circleImage, "rotation", 240f, 360f);
		thirdAnim.setDuration(100);
		thirdAnim.setRepeatCount(0);
		thirdAnim.setRepeatMode(ObjectAnimator.REVERSE);
		thirdAnim.setInterpolator(liInterpolator);

	}

	protected void setupViews() {
		SharedPreferences prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// An empty member id is used when none is stored, and is passed unchanged to the record
		// query.
		memberId = prefs.getString("member_id", "");
		wealthText.setTypeface(narrowFont);
		
		actUpLayer.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// displayMode is rebuilt from pageIndex on every event: remainders 0, 1, 2 give 1,
				// 2, 3. Before the first touch this lifts the initial mode 0 to 1.
				int toMode = pageIndex % 3;

				if (toMode == 0) {
					displayMode = 1;
				} else if (toMode == 1) {
					displayMode = 2;
				} else if (toMode == 2) {
					displayMode = 3;
				}
				// Ring bounds: the outer radius is half the layer's height, the inner radius half
				// of wealthPart's width.
				int centerX = actUpLayer.getWidth() / 2;
				int centerY = actUpLayer.getHeight() / 2;
				int innerCircleRadius = wealthPart.getWidth() / 2;
				
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int x = (int) arg1.getX();
					int y = (int) arg1.getY();
					double distance = Math.sqrt((x - centerX) * (x - centerX)
							+ (y - centerY) * (y - centerY));
					float yOffset = centerY - y;
					float xOffset = centerX - x;
					
					//按看有效区域在圆内，且不再内圆内
					if (distance > innerCircleRadius && distance < centerY) {

						// sinFactor below 0.5 means the touch is less than 30 degrees from the
						// horizontal through the center; this limit applies only in the upper
						// half.
						double sin = Math.asin(Math.abs(yOffset) / distance);
						double sinFactor = Math.abs(yOffset) / distance;

						// yOffset > 0 is a touch above the center, xOffset < 0 one right of it.
						// Right-hand touches step backward, left-hand ones forward. From steps
						// (pageIndex 0): right gives calories with pageIndex 2, then time with 1,
						// then steps with 3; left gives time with 1, then calories with 2, then
						// steps with 3.
						if (yOffset > 0) {
							if (xOffset < 0) {
								if (sinFactor > 0 && sinFactor < 0.5) {
									if (displayMode == 1) {
										secondAnim.start();
										applyDisplayMode(2);
										pageIndex = 2;
									} else if (displayMode == 2) {
										thirdAnim.start();
										applyDisplayMode(3);
										pageIndex = 3;
									} else if (displayMode == 3) {
										firstAnim.start();
										applyDisplayMode(1);
										pageIndex = 1;
									}
								}
							} else {
								
								if (sinFactor > 0 && sinFactor < 0.5) {
									if (displayMode == 1) {
										firstAnim.start();
										applyDisplayMode(1);
										
										pageIndex = 1;
									} else if (displayMode == 2) {
										secondAnim.start();
										applyDisplayMode(2);
										pageIndex = 2;
									} else if (displayMode == 3) {
										thirdAnim.start();
										applyDisplayMode(3);
										pageIndex = 3;
									}
								}
							}

						} else {
							// Lower half: the same left and right cycles as above, with no angle
							// limit.
							if (xOffset < 0) {
								if (displayMode == 1) {
									secondAnim.start();
									applyDisplayMode(2);
									pageIndex = 2;
								} else if (displayMode == 2) {
									thirdAnim.start();
									applyDisplayMode(3);
									pageIndex = 3;
								} else if (displayMode == 3) {
									firstAnim.start();
									applyDisplayMode(1);
									pageIndex = 1;
								}
							} else {
								if (displayMode == 1) {
									firstAnim.start();
									applyDisplayMode(1);
									pageIndex = 1;
								} else if (displayMode == 2) {
									secondAnim.start();
									applyDisplayMode(2);
									pageIndex = 2;
								} else if (displayMode == 3) {
									thirdAnim.start();
									applyDisplayMode(3);
									pageIndex = 3;
								}
							}
						}

					}

				}

				// Returns false, leaving the event unconsumed.
				return false;
			}
		});

		//内里层旋转
		wealthPart.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				int centerX = wealthPart.getWidth() / 2;
				int centerY = wealthPart.getHeight() / 2;
				// diameter holds half the width, so a tap counts only when it lies at least 10 px
				// inside that radius.
				final int diameter = wealthPart.getWidth() / 2;
				
				switch (arg1.getAction()) {
					case MotionEvent.ACTION_DOWN:
						int x = (int) arg1.getX();
						int y = (int) arg1.getY();
						double distance = Math.sqrt((x - centerX)*(x - centerX)+(y - centerY)*(y - centerY));
						if ((distance + 10) < diameter) {
							// Each inner tap advances one page: remainder 1 is time, 2 is
							// calories, 0 is steps. applyDisplayMode updates displayMode to
							// match.
							pageIndex++;
							int toMode = pageIndex%3;
							
							// Remainders 1, 2 and 0 start the first, second and third animator, so
							// each tap turns the circle a further 120 degrees.
							if (toMode == 1) {
								firstAnim.start();
							} else if (toMode == 2) {
								secondAnim.start();
							} else {
								thirdAnim.start();
							}
							applyDisplayMode(toMode);
						}
				}
				return false;
			}
		});

		// Today's date as yyyy-MM-dd is passed with the member id to the record query.
		String today = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date(System.currentTimeMillis()));
		// Created here when needed, so startStepTracking later reuses this instance instead of
		// making another.
		if (this.dynamicImpl == null) {
			this.dynamicImpl = new CoolDynamicImapl(this);
		}
		actionList = dynamicImpl.queryActions(memberId, today);
		adapter = new ActionRecordAdapter(actionList, fonts, this);
		recordList.setAdapter(adapter);
		setListHeightToContent(recordList);
		// The list does not take focus, and the scroll view is reset so it starts at its top.
		recordList.setFocusable(false);
		scrollPart.scrollTo(0, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.jumpToHistory:
			this.openHistory();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_cool_action);
		// Cleared here; onResume loads a record before any redraw reads it.
		currentAction = null;
		initViews();
		setupViews();
		resumed = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		resumed = false;
	}

	@Override
	protected void onPause() {
		try {
			// Any exception while stopping is ignored so the pause always completes.
			this.dynamicImpl.stopListening();
		} catch (Exception e) {}
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered before the saved record is loaded; both end in a message-3
		// redraw.
		startStepTracking();
		//如果此时已经跑步的情况下能够直接显示运动状况
		reloadActionData();
		resumed = true;
	}

}
