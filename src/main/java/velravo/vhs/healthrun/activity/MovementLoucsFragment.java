/*
 * Draws a recorded movement track on an AMap map view. When the view is created, points are copied
 * from the App singleton, each giving longitude in value1 and latitude in value2. No points hides
 * the map and shows a placeholder image. One point centres the map on it at zoom 16 with a start
 * marker. More points draw a red polyline with start and end markers and pick a zoom from the
 * straight-line distance between the ends. The fragment forwards its lifecycle calls to the
 * MapView.
 */
package velravo.vhs.healthrun.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.MixedRecord;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;

public class MovementLoucsFragment extends Fragment {
	private static final TagLogger logger = LoggerProvider.getLogger();

	private AMap map;
	private MapView mapView;
	private UiSettings uiSettings;
	private LatLng singlePoint;
	private LatLng currentLatLng;

	private double latitude = 0;
	private double longitude = 0;

	private Marker startMarker;
	private Marker endMarker;

	private ArrayList<MixedRecord> locusPoints;
	private ImageView noLocusView;
	
	/**
	 * Setup runs only while map is null; onDestroyView clears map, so a recreated view gets a
	 * fresh map and settings.
	 */
	private void initMap() {
		if (map == null) {
			map = mapView.getMap();

			uiSettings = map.getUiSettings();
			uiSettings.setScaleControlsEnabled(true);
			uiSettings.setZoomControlsEnabled(true);
			uiSettings.setCompassEnabled(true);
			uiSettings.setScrollGesturesEnabled(true);
			uiSettings.setZoomGesturesEnabled(true);
			uiSettings.setTiltGesturesEnabled(true);
			uiSettings.setRotateGesturesEnabled(true);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setLogoPosition(0);
		}
	}

	public AMap getMap() {
		return map;
	}
	
	/**
	 * Valid only after onCreateView has filled locusPoints; before that the list is null.
	 */
	public boolean hasLocus(){
		return locusPoints.size()>0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_movement_locus, container, false);
		mapView = (MapView) rootView.findViewById(R.id.map_movement_locus);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		noLocusView = (ImageView) rootView.findViewById(R.id.iv_no_locus_movement_locus);
		initMap();

		/*从全局共享类变量中获取轨迹点集合*/
		locusPoints = new ArrayList<MixedRecord>();
		locusPoints.addAll(App.getInstance().getSportInfos());
		logger.errorIfEnabled("onStart actionDetail_lst.size() = "+locusPoints.size());
		
		if (locusPoints.size()==0) { //如果不存在运动轨迹，则显示没有轨迹信息的界面
			mapView.setVisibility(View.GONE);
			noLocusView.setVisibility(View.VISIBLE);
		}else if (locusPoints.size()==1) {
			// A lone point maps value1 to longitude and value2 to latitude, the same as the loop
			// below.
			longitude = locusPoints.get(0).getValue1();
			latitude = locusPoints.get(0).getValue2();
			singlePoint = new LatLng(latitude, longitude);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(singlePoint, 16));
			// Hue 240 gives a blue start marker; the end marker below uses hue 0.
			startMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(singlePoint).title("起点")
					.icon(BitmapDescriptorFactory.defaultMarker(240.0f)).perspective(true).draggable(true));

		}else { //轨迹点多于一个
			//下面获取轨迹集合数据，拼接成折线生成轨迹
			List<LatLng> points = new ArrayList<LatLng>();
			for (int i = 0; i < locusPoints.size(); i++) {
				longitude = locusPoints.get(i).getValue1();
				latitude = locusPoints.get(i).getValue2();
				currentLatLng = new LatLng(latitude, longitude);
				points.add(currentLatLng);
			}
			logger.infoIfEnabled(" first ponit: "+ points.get(0));
			// Centres on the start without changing zoom; the later zoomTo keeps this centre, so
			// the view stays on the start point rather than the middle of the track.
			map.moveCamera(CameraUpdateFactory.changeLatLng(points.get(0))); // 移回到起点

			map.addPolyline(new PolylineOptions().addAll(points).width(10).setDottedLine(false).geodesic(false)
					.color(Color.argb(255, 255, 0, 0)));
			// 最开始那一个点是起点，要绘制一个起点标志
			map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(points.get(0)).title("起点")
					.icon(BitmapDescriptorFactory.defaultMarker(240.0f)).perspective(true).draggable(true));

			// 最后一个点是终点，绘制一个终点标志
			endMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(points.get(points.size() - 1)).title("终点")
					.icon(BitmapDescriptorFactory.defaultMarker(0f)).perspective(true).draggable(true));
			logger.infoIfEnabled(" last ponit: "+ points.get(points.size() - 1));

			// 计算起点到终点的直线距离
			float distance = AMapUtils.calculateLineDistance(points.get(0), points.get(points.size() - 1));
			logger.errorIfEnabled("distance = "+distance);
			
			//根据直线距离调整地图缩放级别
			int lvl = 16;
			int dis = (int) (distance/300);
			logger.errorIfEnabled("dis = "+dis);
			while (true) {
				dis = dis>>1;
				if (dis <= 0) {
					break;
				}
				lvl--;
			}
			map.moveCamera(CameraUpdateFactory.zoomTo(lvl));//修改地图缩放比例		
		}
	
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
	}

	@Override
	public void onDestroyView() {
		// mapView is nulled after destroying it so that the null check in onDestroy skips a second
		// destroy; map is cleared so initMap rebuilds it for a new view.
		super.onDestroyView();
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		map = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs between onCreateView and onDestroyView, while mapView is still set.
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
