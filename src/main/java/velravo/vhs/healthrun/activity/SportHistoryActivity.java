/*
 * Shows one member's sport records for a calendar month, either as totals with a daily-distance
 * line chart when the data layout is visible, or as a list of records otherwise. The month buttons
 * move the shared displayCalendar, and syncMonthFields copies its month and year into fields and
 * calls loadMonthData. loadMonthData builds the date-range strings, queries ActionLstDao on a
 * worker thread and hands the results to messageHandler on the main thread. The switch button
 * swaps layouts and queries the same range again. loadGeneration lets only the newest
 * loadMonthData result be applied.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.ChartDecimalLabelAdapter;
import velravo.vhs.healthrun.adapter.ChartRoundedLabelAdapter;
import velravo.vhs.healthrun.adapter.SportHistoryAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.chartview.ChartSeries;
import velravo.vhs.healthrun.chartview.ChartSeries.DataPoint;
import velravo.vhs.healthrun.chartview.ChartView;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.ChartViewKilometer;
import velravo.vhs.healthrun.widget.DateWidgetDayCell;

public class SportHistoryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final TagLogger logger = LoggerProvider.getLogger();
    private ActionLstDao sportRepository;
    private Button nextMonthButton, prevMonthButton; 
    private TextView dateLabel, timesText, secondsText, distanceText, stepText, calorieText, titleText;  
    /**
     * Static, so it is shared by every instance of this activity; onCreate overwrites it through
     * resetCalendar, and the month buttons change it in place.
     */
    public static Calendar displayCalendar = Calendar.getInstance();
    private Calendar weekCalendar = Calendar.getInstance();
	private Calendar selectedCalendar = Calendar.getInstance();
	/**
	 * Holds the creation time until a month button sets it to 0 millis; resetCalendar copies it
	 * into displayCalendar, so a new activity opens on the current month.
	 */
	private Calendar anchorCalendar = Calendar.getInstance();
	
	private LinearLayout dataLayout, graphicLayout;
	private SharedPreferences prefs;
	private ChartView chartView;
	private ListView listView;
	
	/**
	 * monthPrefix is "yyyy-MM", monthStart "yyyy-MM-01", and nextMonthStart is the upper bound
	 * passed to the range query; all are rebuilt by loadMonthData from displayCalendar.
	 */
	private String memberId,monthTitle, monthPrefix, monthStart, nextMonthStart;
	private ArrayList<ActionLst> actionList;
	private ArrayList<ChartViewKilometer> kilometerList;
	private SportHistoryAdapter listAdapter;
	private DecimalFormat distanceFormat;
	private ImageButton switchButton;
	private ProgressBar progressBar;
	private Button backButton;
	
    private int firstDayOfWeek = 1;
    private boolean fromStep = false;
    private int displayMonth = 0, displayYear = 0;
    /**
     * Incremented by each loadMonthData call; a posted result whose captured value no longer
     * matches is dropped, so a slow query for an earlier month cannot overwrite a later one.
     */
    private int loadGeneration = 0;
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, the
     * main thread; what 1 applies loaded data, 2 only hides the spinner, 3 shows zeros.
     */
    private Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			int totalSeconds = 0, totalSteps = 0, totalCalories = 0;
			float totalDistance = 0;
			int currentMonthDays;
			switch (message.what) {
			case 1:
				// The visible layout picks the output: summary figures and chart when the data
				// layout is shown, list rows otherwise.
				if(dataLayout.getVisibility() != View.GONE){
					for(int i=0;i<actionList.size();i++){						
						totalSeconds = totalSeconds + actionList.get(i).getSeconds();
						totalDistance = totalDistance + actionList.get(i).getDistance();
						totalSteps = totalSteps + actionList.get(i).getStep();
						totalCalories = totalCalories + actionList.get(i).getCalorie();						
					}
					timesText.setText(actionList.size()+"");
					secondsText.setText(DateUtils.formatDuration(totalSeconds));
					distanceText.setText(distanceFormat.format(totalDistance));
					stepText.setText(totalSteps+"");
					calorieText.setText(totalCalories+"");
					
					chartView.clearSeries();
					
					ChartSeries seriesSimple = new ChartSeries();
					seriesSimple.setColor(0xFF00B4FF);
					seriesSimple.setLineWidth(2.0F);
					// The (0,0) point makes the line start from the origin before day 1.
					seriesSimple.addPoint(new DataPoint(0.0, 0.0));
					// Days in the displayed month, e.g. 30 for a 30-day month; used as the chart's
					// x range and as the fill limit for past months.
					currentMonthDays = displayCalendar.getActualMaximum(Calendar.DATE);
					int day = 0;
					Calendar calendar1 = Calendar.getInstance();					
                    seriesSimple.setMaxX((double) currentMonthDays);
                    logger.debug("max_day为"+currentMonthDays);
                    int num = kilometerList.size();
					ArrayList<Integer> hasHave = new ArrayList<>();
					logger.debug("num为"+num);
					for (int k = 0; k < num; k++) {
						// Characters 8-9 of a "yyyy-MM-dd" start day are the day of month, so "07"
						// parses to 7; each recorded day is kept so the zero fill below can skip
						// it.
						hasHave.add(Integer.parseInt(kilometerList.get(k).getStart_day().substring(8, 10)));
						seriesSimple.addPoint(new DataPoint(Integer.parseInt(kilometerList.get(k).getStart_day().substring(8, 10)), kilometerList.get(k).getDistance_day()));
						logger.debug(Integer.parseInt(kilometerList.get(k).getStart_day().substring(5, 7))+"");
					}
					// Sorted so the last element is the latest recorded day, which the
					// current-month case uses as the fill limit.
					Collections.sort(hasHave);
					// Fill zero points up to the last day to show: the latest recorded day (or today) for the current month, none for future months, all days for past months
					if ((selectedCalendar.get(Calendar.YEAR))==(calendar1.get(Calendar.YEAR))&&(selectedCalendar.get(Calendar.MONTH))==(calendar1.get(Calendar.MONTH))) {
						if (hasHave.size() == 0) {
							day = calendar1.get(Calendar.DATE);
						} else {
							day = hasHave.get(hasHave.size() - 1);
						}    
					}else if(selectedCalendar.after(calendar1)){
						day = 0;
					}else{
						day = currentMonthDays;
					}                  
					// Example: current month with records on days 3 and 5 gives day = 5, so zero
					// points are added for days 1, 2 and 4 only; the recorded days were added
					// first, so points are not in day order.
					for (int i = 0; i < day; i++) {
						if (!hasHave.contains(i + 1)) {
							seriesSimple.addPoint(new DataPoint(i + 1, 0.0));
						}
					}
					chartView.addSeries(seriesSimple);
					chartView.setGridLinesHorizontal(4);
					chartView.setBottomLabelAdapter(new ChartDecimalLabelAdapter(SportHistoryActivity.this));
					chartView.setLeftLabelAdapter(new ChartRoundedLabelAdapter(SportHistoryActivity.this));						
				}else {
					// List mode replaces all rows with the freshly loaded records.
					listAdapter.clearItems();
					listAdapter.addItems(actionList, true);
				}
				progressBar.setVisibility(View.GONE);					
				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				break;
			case 3:
				progressBar.setVisibility(View.GONE);
				if(dataLayout.getVisibility() != View.GONE){
					timesText.setText("0");
					secondsText.setText("0:00:00");
					distanceText.setText("0.00");
					stepText.setText("0");
					calorieText.setText("0");
					
					chartView.clearSeries();
					
					ChartSeries seriesSimple = new ChartSeries();
					seriesSimple.setColor(0xFF00B4FF);
					seriesSimple.setLineWidth(2.0F);
					seriesSimple.addPoint(new DataPoint(0.0, 0.0));
					int max_day = 0;
					max_day = displayCalendar.getActualMaximum(Calendar.DATE);
					Calendar calendar1 = Calendar.getInstance();					
                    seriesSimple.setMaxX((double) max_day);
                    int num = kilometerList.size();
                    // Every day of the month first gets a zero point, then the loaded distances
                    // are added on top.
                    for (int k=0;k<max_day;k++){ 
                    	seriesSimple.addPoint(new DataPoint(k+1, 0.0)); 
                    	} 
                    for (int k = 0; k < num; k++) {   						
						seriesSimple.addPoint(new DataPoint(
									Integer.parseInt(kilometerList.get(k).getStart_day().substring(5, 7)), kilometerList.get(k).getDistance_day()));    					
					}                    
					chartView.addSeries(seriesSimple);
					chartView.setGridLinesHorizontal(4);
					chartView.setBottomLabelAdapter(new ChartDecimalLabelAdapter(SportHistoryActivity.this));
					chartView.setLeftLabelAdapter(new ChartRoundedLabelAdapter(SportHistoryActivity.this));					
				}else {
					listAdapter.clearItems();					
				}					
				break;

			default:
				break;
			}
		}
	};
    
	/**
	 * Points displayCalendar at the anchor time and starts the first load through syncMonthFields;
	 * returns the same static instance.
	 */
	private Calendar resetCalendar() {
		weekCalendar.setTimeInMillis(System.currentTimeMillis());
		weekCalendar.setFirstDayOfWeek(firstDayOfWeek);
		displayCalendar.setTimeInMillis(anchorCalendar.getTimeInMillis());
		displayCalendar.setFirstDayOfWeek(firstDayOfWeek);
		syncMonthFields();
		return displayCalendar;
		
	}

	/**
	 * Must run after every change to displayCalendar: it refreshes displayMonth and displayYear,
	 * which the month buttons step from, and reloads the data.
	 */
	private void syncMonthFields() {
		displayMonth = displayCalendar.get(Calendar.MONTH);
		displayYear = displayCalendar.get(Calendar.YEAR);
		loadMonthData();

	}

	/**
	 * Copies the displayed month into selectedCalendar, which case 1 compares with the current
	 * date; the return value is always null.
	 */
	private DateWidgetDayCell syncSelectedCalendar() {

		selectedCalendar.setTimeInMillis(displayCalendar.getTimeInMillis());
		return null;
	}
    
	/**
	 * A four-digit year followed by month 3 gives a five-character string, so the month is padded:
	 * prefix "yyyy-03", start "yyyy-03-01", bound "yyyy-04-01".
	 */
	private void loadMonthData() {		
		// Length 5 means a single-digit month, which gets a leading zero
		if (("" + displayCalendar.get(Calendar.YEAR) + (displayCalendar.get(Calendar.MONTH) + 1))
				.length() == 5) {
			monthPrefix = displayCalendar.get(Calendar.YEAR) + "-0"
					+ (displayCalendar.get(Calendar.MONTH) + 1);
			monthStart = displayCalendar.get(Calendar.YEAR) + "-0"
					+ (displayCalendar.get(Calendar.MONTH) + 1) + "-01";
			nextMonthStart = displayCalendar.get(Calendar.YEAR) + "-0"
					+ (displayCalendar.get(Calendar.MONTH) + 2) + "-01";
			
			// For September the padded bound would read "-010-01", so it is rebuilt as "-10-01".
			if((displayCalendar.get(Calendar.MONTH) + 2)==10){
				nextMonthStart = displayCalendar.get(Calendar.YEAR) + "-" 
						+ 10 + "-01";
			}
			
			monthTitle = displayCalendar.get(Calendar.YEAR) + "年0"
					+ (displayCalendar.get(Calendar.MONTH) + 1) + "月";
		} else {
			monthPrefix = displayCalendar.get(Calendar.YEAR) + "-"
					+ (displayCalendar.get(Calendar.MONTH) + 1);
			monthStart = displayCalendar.get(Calendar.YEAR) + "-"
					+ (displayCalendar.get(Calendar.MONTH) + 1) + "-01";
			nextMonthStart = displayCalendar.get(Calendar.YEAR) + "-"
					+ (displayCalendar.get(Calendar.MONTH) + 2) + "-01";
			
			// For December, month + 2 is 13, so the bound becomes the last second of the same year
			// instead of a date in the next year.
			if((displayCalendar.get(Calendar.MONTH) + 2)==13){
				nextMonthStart = displayCalendar.get(Calendar.YEAR) + "-" 
						+ 12 + "-31 23:59:59";
			}
			
			monthTitle = displayCalendar.get(Calendar.YEAR) + "年"
					+ (displayCalendar.get(Calendar.MONTH) + 1) + "月";
			System.out.println(monthPrefix);
			System.out.println(monthStart);
			System.out.println(nextMonthStart);
		}
		
		dateLabel.setText(monthTitle);
		progressBar.setVisibility(View.VISIBLE);
		
		// A fresh empty distance list is in place until the background query replaces it; the
		// record list is kept so it still matches the rows shown.
		if (actionList == null) {
			actionList = new ArrayList<>();
		}
		kilometerList = new ArrayList<>();
		// The captured generation and range strings stay fixed for this query, even if a later
		// click changes the fields before it finishes.
		final int generation = ++loadGeneration;
		final String rangeStart = monthStart, rangeEnd = nextMonthStart;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread; fromStep is passed on to the DAO query.
				final ArrayList<ActionLst> actions = sportRepository.queryActionsInRange(memberId, rangeStart, rangeEnd, fromStep);
				// The first seven characters of monthStart are "yyyy-MM", the month key for the
				// per-day distances.
				final ArrayList<ChartViewKilometer> kilometers = sportRepository.getDailyDistances(memberId, rangeStart.substring(0, 7));
				
				// Results are applied on the main thread, and only for the latest load.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						if (generation != loadGeneration) {
							return;
						}
						actionList = actions;
						kilometerList = kilometers;
						// Both outcomes handle message 1. An empty list also goes through case 1
						// and gives zero totals and an all-zero chart.
						if (actionList == null || actionList.size() == 0) {
							// Already on the main thread inside post, so the handler is called
							// directly and applies the data at once instead of queueing a message.
							Message message = Message.obtain();
							message.what = 1;
							messageHandler.handleMessage(message);
						}else{
							Message message = Message.obtain();
							message.what = 1;
							messageHandler.handleMessage(message);
						}
					}
				});
			}
		}).start();
		
											
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_switch_sport_history:
			// Leaving the data layout: show the other layout, then query the same range again and
			// send message 1 so the handler fills the list.
			if(dataLayout.getVisibility() != View.GONE){
				switchButton.setBackgroundResource(R.drawable.btn_graphic);
				dataLayout.setVisibility(View.GONE);
				graphicLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// These queries read the shared range fields and assign actionList and
							// kilometerList from the worker thread; unlike loadMonthData they do
							// not check loadGeneration.
							actionList = sportRepository.queryActionsInRange(memberId, monthStart, nextMonthStart, fromStep);
							kilometerList.clear();
							kilometerList = sportRepository.getDailyDistances(memberId, monthStart.substring(0, 7));
							
							Message message = Message.obtain();
							message.what = 1;
							messageHandler.sendMessage(message);
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				
			}else {
				// Returning to the data layout: the same query runs again so the handler rebuilds
				// totals and chart.
				switchButton.setBackgroundResource(R.drawable.btn_data);
				graphicLayout.setVisibility(View.GONE);
				dataLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							actionList = sportRepository.queryActionsInRange(memberId, monthStart, nextMonthStart, fromStep);
							kilometerList.clear();
							kilometerList = sportRepository.getDailyDistances(memberId, monthStart.substring(0, 7));
							
							Message message = Message.obtain();
							message.what = 1;
							messageHandler.sendMessage(message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				
			}
			break;
		case R.id.btn_back_sport_history:
			finish();
			break;
		case R.id.btn_pre_month_sport_history:
			{
                // The anchor is set to 0 millis on every month change.
                anchorCalendar.setTimeInMillis(0L);

                // January (0) minus one gives -1, which wraps to December (11) of the previous
                // year.
                int i = displayMonth - 1; 
                displayMonth = i;
                if (i == -1)
                {
                  displayMonth = 11;
                  displayYear -= 1;
                }

                // Calendar field numbers: 5 is DATE, 2 MONTH, 1 YEAR, 11 HOUR_OF_DAY, 12 MINUTE,
                // 13 SECOND, 14 MILLISECOND; the day is set to 1 first so a day such as 31 cannot
                // push the new month forward.
                displayCalendar.set(5, 1);
                displayCalendar.set(2, displayMonth);
                displayCalendar.set(1, displayYear);
                displayCalendar.set(11, 0);
                displayCalendar.set(12, 0);
                displayCalendar.set(13, 0);
                displayCalendar.set(14, 0);
               
				// The load starts first, but its result is posted to the main thread and runs
				// after this click returns, so selectedCalendar is already updated when case 1
				// reads it.
				syncMonthFields();
				syncSelectedCalendar();
				break;
			}
		case R.id.btn_next_month_sport_history:
			{
                anchorCalendar.setTimeInMillis(0L);

                // December (11) plus one gives 12; the default lenient Calendar turns that into
                // January of the next year, and syncMonthFields reads back month 0 and the new
                // year.
                int j = 1 + displayMonth;
                displayMonth = j;

                displayCalendar.set(5, 1);
                displayCalendar.set(2, displayMonth);
                displayCalendar.set(1, displayYear);
				
                syncMonthFields();
				syncSelectedCalendar();
				break;
			}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_history);
		App.getInstance().addActivity(this);
		switchButton = (ImageButton) findViewById(R.id.btn_switch_sport_history);
		backButton = (Button) findViewById(R.id.btn_back_sport_history);
		dataLayout = (LinearLayout) findViewById(R.id.layout_data_sport_history);
		graphicLayout = (LinearLayout) findViewById(R.id.layout_graphic_sport_history);
		chartView = (ChartView) findViewById(R.id.chart_view_sport_history);
		progressBar = (ProgressBar) findViewById(R.id.pb_sport_history);
		
		Intent intent = getIntent();
		if (intent != null) {
			// The "isFromStep" extra switches the screen into its step-history mode and is passed
			// to the DAO and the list adapter.
			fromStep = intent.getBooleanExtra("isFromStep", false);
		} else {
			fromStep = false;
		}
		
		dataLayout.setVisibility(View.VISIBLE);
		graphicLayout.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.lv_graphic_sport_history);
		listView.setOnItemClickListener(this);
		
		timesText = (TextView) findViewById(R.id.tv_sport_times_sport_history);
		secondsText = (TextView) findViewById(R.id.tv_seconds_sport_history);
		distanceText = (TextView) findViewById(R.id.tv_sport_distance_sport_history);
		stepText = (TextView) findViewById(R.id.tv_step_sport_history);
		calorieText = (TextView) findViewById(R.id.tv_calorie_sport_history);
		titleText = (TextView) findViewById(R.id.historyTitleTV);
		
		backButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		distanceFormat = new DecimalFormat("0.00");
		dateLabel = (TextView) findViewById(R.id.tv_date_sport_history);
		prevMonthButton = (Button) findViewById(R.id.btn_pre_month_sport_history);
		nextMonthButton = (Button) findViewById(R.id.btn_next_month_sport_history);
		prevMonthButton.setOnClickListener(this);
		nextMonthButton.setOnClickListener(this);
		
		prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		memberId = prefs.getString("member_id", "");
		sportRepository = ActionLstDao.getInstance(this);
		// resetCalendar starts the first load, which uses dateLabel and progressBar, so those
		// lookups must stay above; listAdapter is only touched when the posted result runs after
		// onCreate returns.
		displayCalendar = resetCalendar();		
		listAdapter = new SportHistoryAdapter(this, listView, fromStep);			
		listView.setAdapter(listAdapter);
		
		// In step mode only the list layout is shown, the switch button is hidden, and the title
		// and back texts are changed.
		if (fromStep) {
			switchButton.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			graphicLayout.setVisibility(View.VISIBLE);
			titleText.setText("酷动历史记录");
			backButton.setText("酷动");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The row position indexes actionList, the same list the adapter rows were filled from;
		// rows open the detail screen only outside step mode.
		if(!fromStep){
			Intent intent = new Intent();
			intent.putExtra("title", "运动详细");
			intent.putExtra("back", "运动历史");
			intent.putExtra("action_id", actionList.get(position).getAction_id());
			intent.setClass(SportHistoryActivity.this, SportCompletedActivity.class);
			startActivity(intent);	
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
