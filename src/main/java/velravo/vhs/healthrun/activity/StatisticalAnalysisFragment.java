/*
 * Builds a speed-over-time chart for the latest workout from the records held by App, plus an
 * h:mm:ss label for its total length. onCreateView inflates the layout into rootView.
 * onActivityCreated, which the fragment lifecycle calls afterwards, reads the records and the
 * user's height from the "user_info" preferences, then fills the chart. Heart-rate records are
 * used whenever any exist, with distance estimated from heart rate and height. Otherwise location
 * records are used, summing GPS segment distances. With neither, only a 0:00:00 label and the left
 * label adapter are set.
 */
package velravo.vhs.healthrun.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.ChartTextLabelAdapter;
import velravo.vhs.healthrun.adapter.ChartRoundedLabelAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.chartview.ChartSeries;
import velravo.vhs.healthrun.chartview.ChartView;
import velravo.vhs.healthrun.entity.MixedCounter;
import velravo.vhs.healthrun.entity.MixedRecord;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;

public class StatisticalAnalysisFragment extends Fragment {
	private static final TagLogger logger = LoggerProvider.getLogger();
	
	/**
	 * Distance in metres that the speed is computed from; the heart-rate branch recomputes it for
	 * each sample, the location branch keeps it as the running total.
	 */
	private float estimatedDistance = 0;// 估算距离
	private float segmentDistance = 0;// 本次距离
	private float accumulatedDistance = 0;// 总距离
	private double latitude = 0.0;	// 纬度
	private double longitude = 0.0;	// 经度
	private float currentSpeed = (float) 0.0;	// 当前速度
	private float previousSpeed = (float) 0.0;	// 上一个速度
	
	private float maxSpeed = (float) 0.0;	// 最大速度
	private long maxSpeedTime;	// 最大速度时间
	private long durationSeconds;	// 总时长
	private long segmentSeconds;	// 两组数据间的总时差
	private long elapsedSeconds;	// 　时间差（单位：s）
	private int heartRate = 0;	// 心率
	/**
	 * Minimum gap in seconds between plotted points: one thirtieth of the whole duration, which
	 * keeps the chart to about 30 intermediate points.
	 */
	private int timeStep;
	
	private ArrayList<MixedRecord> locationRecords;	// 位置信息
	private ArrayList<MixedCounter> heartRateRecords;// 心率信息
	private SharedPreferences userPrefs;
	
	private LatLng currentLatLng;	// 当前位置经纬度
	private LatLng previousLatLng;	// 之前位置经纬度
	
	private String heightText;
	private Integer height;
	private Date endTime;
	private Date startTime;
	private SimpleDateFormat dateFormat;
	
	private View rootView;
	
	/**
	 * chartX is the current sample's seconds since the first record; lastPlottedX is the x of the
	 * last point added to the series and is used to thin the points.
	 */
	private float chartX;
	private float lastPlottedX;
	private int heartRateCount;
	private int locationCount;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Copies the current contents of App's lists into fresh ArrayLists, so the loops below
		// work on this snapshot.
		locationRecords = new ArrayList<MixedRecord>();
		locationRecords.addAll(App.getInstance().getSportInfos());
		heartRateRecords = new ArrayList<MixedCounter>();
		heartRateRecords.addAll(App.getInstance().getActionInfos());
		
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		userPrefs = getActivity().getSharedPreferences("user_info", android.content.Context.MODE_PRIVATE);
		// Height is stored as a string and defaults to 170; only the heart-rate distance estimate
		// uses it.
		heightText = userPrefs.getString("height", "170");
		height = Integer.valueOf(heightText);
		
		// find graph control
		ChartView ChartView = (ChartView) rootView.findViewById(R.id.chart_view);
		
		// The one series that either branch fills; the FF alpha byte makes the colour opaque.
		ChartSeries SpeedSeries = new ChartSeries();
		SpeedSeries.setColor(0xFF00B4FF);
		SpeedSeries.setLineWidth(2.0f);
		
		heartRateCount = heartRateRecords.size();
		locationCount = locationRecords.size();
		
		// Heart-rate data takes priority: location records are charted only when there are no
		// heart-rate records.
		if (heartRateCount > 0) {
			try {
				endTime = dateFormat.parse(heartRateRecords.get(heartRateCount - 1).getTime());
				startTime = dateFormat.parse(heartRateRecords.get(0).getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			logger.infoIfEnabled("num为" + heartRateCount);
			logger.infoIfEnabled("last_time为" + endTime);
			logger.infoIfEnabled("start_time为" + startTime);
			// Whole-workout length in seconds, from the first to the last record's timestamp;
			// integer division drops the milliseconds.
			durationSeconds = (endTime.getTime() - startTime.getTime())/1000;
			
			// Example: a 900 s workout gives timeStep 30; a workout under 30 s gives 0, so every
			// sample whose x grows is plotted.
			timeStep = (int) (durationSeconds / 30);
			
			// The series always starts at the origin, before any sample.
			SpeedSeries
					.addPoint(new ChartSeries.DataPoint(0, 0));
			
			for (int i=0; i<heartRateCount; i++) {
				try {
					if (i==0) {
						elapsedSeconds = 0;
						chartX = (float)0.0;
						lastPlottedX = chartX;
					} else {
						// Seconds since the first record, not since the previous one, so the
						// speeds below are averages from the start.
						elapsedSeconds = (dateFormat.parse(heartRateRecords.get(i).getTime()).getTime()
								- dateFormat.parse(heartRateRecords.get(0).getTime()).getTime())/1000;
						
						chartX = (float)elapsedSeconds;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				if (i == 0) {
					heartRate = heartRateRecords.get(0).getLevel();
					estimatedDistance=0;
				} else {
					heartRate = heartRateRecords.get(i).getLevel();
					// Integer arithmetic: heartRate 120 and height 170 give 20400/400 = 51 metres,
					// truncated before the float assignment. This estimate belongs to one sample
					// and is not accumulated.
					estimatedDistance = heartRate * height /400;
				}
				if (i==0) {
					currentSpeed = (float)0.0;
				} else {
					// Converts m/s to km/h: 51 m over 30 s is 1.7 m/s, times 3.6 gives 6.12 km/h.
					// Sample 0 is set to 0 so that elapsedSeconds 0 is never a divisor there.
					currentSpeed = (estimatedDistance/ elapsedSeconds) * 3600 / 1000;
				}
				// maxSpeed takes the larger of this sample's and the previous sample's speed, and
				// maxSpeedTime takes the current sample's time in either branch.
				if (currentSpeed >= previousSpeed) {
					maxSpeed = currentSpeed;
					maxSpeedTime = elapsedSeconds;
				} else {
					maxSpeed = previousSpeed;
					maxSpeedTime = elapsedSeconds;
				}
				previousSpeed = currentSpeed;
				
				// Strictly greater than: with timeStep 30, samples at 20, 31, 50 and 62 s plot
				// only 31 (31 > 30) and 62 (62 − 31 = 31 > 30).
				if (chartX - lastPlottedX > timeStep) {
					lastPlottedX = chartX;
					SpeedSeries.addPoint(new ChartSeries.DataPoint(chartX,
							currentSpeed));
				}
			}
			// Closes the series at the full duration with the last computed speed, so the line
			// reaches the end even when the final samples were thinned out.
			SpeedSeries
					.addPoint(new ChartSeries.DataPoint(durationSeconds, currentSpeed));

			ChartView.addSeries(SpeedSeries);
			
			// Splits durationSeconds into h:mm:ss: 3725 s gives minute 62 and second 5, then hour
			// 1 and minute 2, which is formatted as 1:02:05.
			int hour=0,minute,second;
			second=(int)durationSeconds;
			minute=second/60;
			second=second%60;
			if (minute >= 60){
				hour=minute/60;
				minute=minute%60;
			}
			// Hours are not padded, while minutes and seconds are padded to two digits.
			ChartTextLabelAdapter bottomLabel = new ChartTextLabelAdapter(getActivity(), String.format("%1$01d:%2$02d:%3$02d", 
					hour,minute,second));
			ChartView.setBottomLabelAdapter(bottomLabel);
			ChartRoundedLabelAdapter leftLabel = new ChartRoundedLabelAdapter(getActivity());
			ChartView.setLeftLabelAdapter(leftLabel);
		} else if(locationCount > 0) {
			try {
				endTime = dateFormat.parse(locationRecords.get(locationCount - 1).getTime());
				startTime = dateFormat.parse(locationRecords.get(0).getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			durationSeconds = (endTime.getTime() - startTime.getTime())/1000;
			
			timeStep = (int) (durationSeconds / 30);
			
			SpeedSeries.addPoint(new ChartSeries.DataPoint(0, 0));
			
			for (int i=0; i<locationCount; i++) {
				try {
					if (i==0) {
						elapsedSeconds = 0;
						chartX = (float)0.0;
						lastPlottedX = chartX;
					} else {
						elapsedSeconds = (dateFormat.parse(locationRecords.get(i).getTime()).getTime()
								- dateFormat.parse(locationRecords.get(0).getTime()).getTime())/1000;
						
						chartX = (float)elapsedSeconds;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				if (i == 0) {
					// The first fix only seeds previousLatLng and resets all distances to 0.
					latitude = locationRecords.get(i).getLatitude();// 获取纬度
					longitude = locationRecords.get(i).getLongitude();// 获取经度
					currentLatLng = new LatLng(latitude, longitude);
					segmentDistance = 0;
					accumulatedDistance = 0;
					estimatedDistance = 0;
				} else {
					latitude = locationRecords.get(i).getLatitude();// 获取纬度
					longitude = locationRecords.get(i).getLongitude();// 获取经度
					currentLatLng = new LatLng(latitude, longitude);
					// Straight-line distance in metres between this fix and the previous one,
					// computed by the AMap SDK.
					segmentDistance = AMapUtils.calculateLineDistance(
							currentLatLng, previousLatLng);
					
					try {
						// Gap to the previous record, not to the first; if parsing fails, the
						// field keeps its value from the previous sample.
						segmentSeconds = (dateFormat.parse(locationRecords.get(i).getTime()).getTime()
								- dateFormat.parse(locationRecords.get(i - 1).getTime()).getTime())/1000;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// Segments with a zero time gap, or an implied speed of 10 m/s (36 km/h) or
					// more, are left out of the total. So a 50 m jump in 2 s (25 m/s) is dropped,
					// while 20 m in 5 s (4 m/s) is added. When a segment is dropped,
					// estimatedDistance keeps the previous total.
					if (segmentSeconds != 0 && segmentDistance / segmentSeconds <10) {
						estimatedDistance = segmentDistance + accumulatedDistance;
						accumulatedDistance = estimatedDistance;
					}
				}
				// Runs after the segment distance is taken, so that the next sample measures from
				// this fix.
				previousLatLng = currentLatLng;
				if (i==0) {
					currentSpeed = (float)0.0;
				} else {
					// Average km/h since the start, using the accumulated distance over the time
					// since the first record.
					currentSpeed = (estimatedDistance/ elapsedSeconds) * 3600 / 1000;
				}
				if (currentSpeed >= previousSpeed) {
					maxSpeed = currentSpeed;
					maxSpeedTime = elapsedSeconds;
				} else {
					maxSpeed = previousSpeed;
					maxSpeedTime = elapsedSeconds;
				}
				
				previousSpeed = currentSpeed;
				
				if (chartX - lastPlottedX > timeStep) {
					lastPlottedX = chartX;
					SpeedSeries.addPoint(new ChartSeries.DataPoint(chartX, currentSpeed));
				}
			}
			// Ends the series at the full duration, as in the heart-rate branch.
			SpeedSeries.addPoint(new ChartSeries.DataPoint(durationSeconds, currentSpeed));

			ChartView.addSeries(SpeedSeries);
			
			int hour=0,minute,second;
			second=(int)durationSeconds;
			minute=second/60;
			second=second%60;
			if (minute >= 60){
				hour=minute/60;
				minute=minute%60;
			}
			ChartTextLabelAdapter bottomLabel = new ChartTextLabelAdapter(getActivity(), String.format("%1$01d:%2$02d:%3$02d", 
					hour,minute,second));
			ChartView.setBottomLabelAdapter(bottomLabel);
			ChartRoundedLabelAdapter leftLabel = new ChartRoundedLabelAdapter(getActivity());
			ChartView.setLeftLabelAdapter(leftLabel);
		}else{
			ChartTextLabelAdapter bottomLabel = new ChartTextLabelAdapter(getActivity(), String.format("%1$01d:%2$02d:%3$02d", 
					0,0,0));
			ChartView.setBottomLabelAdapter(bottomLabel);
			ChartRoundedLabelAdapter leftLabel = new ChartRoundedLabelAdapter(getActivity());
			ChartView.setLeftLabelAdapter(leftLabel);
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Kept in a field because onActivityCreated, which runs after this method, looks up the
		// chart inside it.
		rootView = inflater.inflate(R.layout.fragment_statistical_analysis, container, false);

		return rootView;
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
