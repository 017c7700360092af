/*
 * Shows another runner's profile and most recent run, and lets the user greet that runner, open a
 * chat, or send a score red packet. onCreate reads the user's own id and nickname from preferences
 * and any red-packet extras, builds the views and map, then loadData starts FetchDetailThread.
 * Worker threads store their results in activity fields and post result codes to messageHandler,
 * which updates the views on the main thread. What the action button does depends on fromRedPacket
 * and on the friendFlag returned by the detail request. Lifecycle callbacks are forwarded to the
 * MapView, and the activity registers itself with App.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.TrackPoint;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.score.DesCipher;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.widget.LoadingDialog;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 **<p> 好友详情：资料、最近一次运动、打招呼/发消息/发送积分红包</p>
 */
public class HealthFriendDetailActivity extends Activity implements View.OnClickListener{
	
    private Button btnBack,btnGreet;
    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private ImageView headImage, noGpsImage;
    private TextView nicknameView, sexView, signView, runTimeView, runInfoView;
    /**
     * infoLayout is the loading layout shown while a request runs. nearPerLayout is the retry
     * panel shown after a failed detail fetch, and tapping it refetches. quxianLayout holds the
     * recent-run section and is hidden on failure.
     */
    private RelativeLayout infoLayout, nearPerLayout,quxianLayout;
    
    /**
     * Filled by FetchDetailThread from the detail response. sex holds display text (男, 女 or 未设置性别)
     * rather than the server code, and photoName is only a file name that the handler joins with
     * runnerId to build photoUrl.
     */
    private String nickname, memberId, runnerId,sex,sign,photoName;
    private String  photoUrl;
    private DisplayImageOptions imageOptions;
    
    /**
     * recentDuration is already formatted, either by DateUtils.formatDuration or as "00:00:00"
     * when recent_seconds is empty.
     */
    private String  recentTime,recentDistance,recentDuration;
    private String detailUrl,greetUrl;
    /**
     * Replaced with a new list by each loadData call; FetchDetailThread appends to it and
     * drawTrack reads it.
     */
    private  ArrayList<TrackPoint> trackPoints;
    private SharedPreferences userPrefs;
    private LoadingDialog loadingDialog; 
    
    /**
     * friendFlag "1" makes the button open the chat; any other value is set to "0" by the handler
     * and means greeting. groupId is the chat group passed to FriendChatActivity and to the
     * red-packet message.
     */
    private String  groupId,friendFlag;
    
    private boolean fromRedPacket = false;     //是否通过红包界面进入
    private String scoreNumber = "";			//积分数目
    private String blessing = "";				//祝语
    private String sendMessageUrl = "";         //发送红包信息的url
    private String sendRedPacketUrl = "";		//发送红包的url
    private String redPacketContent = "";       //红包信息
    /**
     * Starts as netBadRetryHint and is replaced by the server's info text when the packet request
     * fails.
     */
    private String errorMessage = "";           //错误信息
    private String myMemberId = "";				//自己的编号
    private String myNickname = "";				//自己的名字
	/**
	 * Used only to encrypt the sender's member id in the red-packet request. It stays null if its
	 * constructor throws.
	 */
	DesCipher scoreEncryptor = null;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_friend_detail);
		
		Bundle extras = this.getIntent().getExtras();
		// Mode 0 equals Context.MODE_PRIVATE, the same "user_info" file that loadData reads
		// memberId from.
		userPrefs = getSharedPreferences("user_info", 0);	
		myNickname = userPrefs.getString("nickname", "");
		myMemberId = userPrefs.getString("member_id", "");
		
		//默认的红包发送失败提示
		errorMessage = AppConfig.netBadRetryHint;
	
		// Without extras, nickname and runnerId stay null and red-packet mode stays off.
		if (extras != null) {
			nickname = extras.getString("nickname");
			runnerId = extras.getString("runner_id");
			
			fromRedPacket = extras.getBoolean("isFromRedPaper", false);
			scoreNumber = extras.getString("scoreNumber");
			blessing = extras.getString("zhuYu");
			
			// For example, a blessing of "加油" gives myNickname + "派送积分红包给您，附语：加油"; a null or empty
			// blessing gives the shorter sentence.
			if((blessing != null) && (!blessing.equals(""))){
				redPacketContent = myNickname + "派送积分红包给您，附语：" + blessing;
			}else{
				redPacketContent = myNickname + "派送积分红包给您。" ;
			}
		}	
		
		//发送消息URL
		sendMessageUrl = "http://api.example/index.php?m=Interface&a=sendMessage";
		//发送积分红包的URL
		sendRedPacketUrl = "https://api.example/index.php?m=TwoInterface&a=sendRedPaper";
		
		try {
			scoreEncryptor = new DesCipher();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		loadingDialog = new LoadingDialog(this, "请稍等...");
		// Back can cancel the dialog, but a touch outside it cannot.
		loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        
		// The enqueue here is paired with the dequeue in finish, and with the dequeue/enqueue pair
		// in onNewIntent.
		App.getInstance().addActivity(this);
		App.getInstance().enqueueActivity(this);        
        // initViews must run before loadData, because loadData changes the visibility of layouts
        // that initViews looks up.
        initViews(savedInstanceState);
        loadData();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling mapView lets handler case 1 skip its view updates when a detail response arrives
        // after destruction.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        App.getInstance().removeActivity(this);
    }

    /*
     * Activity复用时接收新的Intent，重新加载数据
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Removes this instance's existing queue entry before enqueuing it again, as onCreate did.
        App.getInstance().dequeueActivity(this);
        App.getInstance().enqueueActivity(this);
        
        // Only the nickname and runner id are refreshed; the red-packet extras from the earlier
        // intent are kept.
        if (intent != null) {
        	nickname = intent.getStringExtra("nickname");
			runnerId = intent.getStringExtra("runner_id");
        }      
		loadData();
    }
    
    public void onPause() {
        super.onPause();      
        // The AMap MapView needs the activity's lifecycle calls forwarded to it.
        mapView.onPause();
    }

    public void onResume() {
        super.onResume();       
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved map state comes back through the bundle that onCreate hands to initViews and
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
    
    /**
     * 初始化界面
     */
    private void initViews(Bundle bundle){
    	btnBack=(Button) findViewById(R.id.btn_back);
    	btnGreet = (Button) findViewById(R.id.btn_dzh);
		// Hidden until the detail loads; handler case 1 shows it unless the profile is the user's
		// own.
		btnGreet.setVisibility(View.INVISIBLE);
		        
        mapView = (MapView) findViewById(R.id.map_movement_runningInfo);
        // mapView.onCreate must run before initMap calls getMap.
        mapView.onCreate(bundle);
        initMap();
    
        headImage = (ImageView) findViewById(R.id.iv_head_info);
    	nicknameView = (TextView) findViewById(R.id.tv_info_nicheng);		
    	noGpsImage = (ImageView) findViewById(R.id.iv_no_gps);
		nicknameView.setText(nickname);
		sexView = (TextView) findViewById(R.id.tv_sex);
		signView = (TextView) findViewById(R.id.tv_sign);
		
		runTimeView = (TextView) findViewById(R.id.tv_run_time);
		runInfoView = (TextView) findViewById(R.id.tv_run_info);
		
		
		infoLayout = (RelativeLayout)findViewById(R.id.Relat_info);
		nearPerLayout = (RelativeLayout) findViewById(R.id.layout_nearper);	
		quxianLayout = (RelativeLayout)findViewById(R.id.relat_quxian);
		
		btnBack.setOnClickListener(this);
		btnGreet.setOnClickListener(this);
		headImage.setOnClickListener(this);
		nearPerLayout.setOnClickListener(this);
		//初始化时隐藏地图
		mapView.setVisibility(View.GONE);
		noGpsImage.setVisibility(View.GONE);
    }
    
    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The null check makes repeated calls keep the first AMap and its settings.
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
            uiSettings.setScaleControlsEnabled(true);               //设置缩放比例可用
            uiSettings.setZoomControlsEnabled(true);                //设置缩放图标可用
            uiSettings.setCompassEnabled(true);                     //设置指南针可用
            uiSettings.setScrollGesturesEnabled(true);              //设置滑动手势可用
            uiSettings.setZoomGesturesEnabled(true);                //设置变焦手势可用
            uiSettings.setTiltGesturesEnabled(true);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);            //定位按钮不可用
            uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        }
    }
    /**
     * 加载数据：初始化布局并请求好友详情
     */  
    private void loadData(){

    	//layout初始设置，显示加载中，隐藏重试layout
    	nearPerLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);	
		quxianLayout.setVisibility(View.VISIBLE);
		//存储地图点集合
		trackPoints = new ArrayList<TrackPoint>();
		
		SharedPreferences memberInfoPref = getSharedPreferences("user_info",
					Context.MODE_PRIVATE);
		//获取用户ID
		memberId = memberInfoPref.getString("member_id", null);			
		new TagLogger();
		//查看的是自己时隐藏按钮
		if(memberId.equals(runnerId)){		
			// 4 is View.INVISIBLE, which hides the button but keeps its space in the layout.
			btnGreet.setVisibility(4);			
		}
	
		//设置用户头像加载配置
    	imageOptions = new DisplayImageOptions.Builder()
 			.showImageForEmptyUri(R.drawable.hear_sex_man)
			.showImageOnFail(R.drawable.hear_sex_man).cacheInMemory().cacheOnDisc()
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
			.build();
    	detailUrl = "http://api.example/index.php?m=Interface&a=getRunnerDetail";
    	greetUrl = "http://api.example/index.php?m=Interface&a=getGreetRequest";  	
    	//请求好友详情
    	new FetchDetailThread().start();
    }
    /**
     * 点击事件
     */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_nearper:
			// Tapping the retry panel shows the loading layout and fetches again with the current
			// memberId and runnerId.
			infoLayout.setVisibility(View.VISIBLE);	
			new FetchDetailThread().start();
			break;
		case R.id.iv_head_info:	
			// Taps on the head are ignored while the retry panel is showing, that is, after a
			// failed fetch.
			if(nearPerLayout.getVisibility() == View.VISIBLE)break;
			// Both branches open ShowRunningPictureActivity. Without a photo name the picture_path
			// extra carries sex; otherwise it carries the photoUrl built by the handler.
			if(TextUtils.isEmpty(photoName)){

				Intent intent = new Intent();
				intent.putExtra("picture_path", sex);
				intent.setClass(HealthFriendDetailActivity.this, ShowRunningPictureActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.open_in, R.anim.open_out);			
				break;
			}else{
				Intent intent = new Intent();
				intent.putExtra("picture_path", photoUrl);
				intent.setClass(HealthFriendDetailActivity.this, ShowRunningPictureActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.open_in, R.anim.open_out);			
				break;
			}
		case R.id.btn_dzh:
			//如果是从点击积分红包进入的
			if(fromRedPacket){
				sendRedPacket();
			//不是从点击积分红包进入的	
			}else{	
				// Acts only when the retry panel is hidden, so friendFlag has come from a
				// successful fetch.
				if(nearPerLayout.getVisibility()!=View.VISIBLE ){
					//显示加载layout
					infoLayout.setVisibility(View.VISIBLE);
					// "0" sends a greeting request and "1" opens the chat; the handler turns every
					// value other than "1" into "0".
					if(friendFlag.equals("0")){
						new GreetThread().start();							
					}else if(friendFlag.equals("1")){
						// Empties App's history list before opening the chat, as case 202 also
						// does.
						if(App.getInstance().getHistoryList().size()>0){
							App.getInstance().getHistoryList().clear();
						}
						Intent intent = new Intent();
						intent.setClass(HealthFriendDetailActivity.this, FriendChatActivity.class);
						intent.putExtra("group_id", groupId);
						intent.putExtra("nicheng", nickname);
						intent.putExtra("runner_id",runnerId);
						intent.putExtra("verify_status", "1");
						startActivity(intent);
						overridePendingTransition(R.anim.open_in, R.anim.open_out);				
					}
					
				}				
			}
			break;
		
		case R.id.btn_back:
			finish();
			break;
		}	
	}     
	/**
	 * 发送积分红包
	 */
	private void sendRedPacket() {
		// The dialog is shown before the network check; it is dismissed here when there is no
		// network, or later by handler case 201 or 202.
		loadingDialog.show();
		if(NetworkUtil.isNetworkAvailable(HealthFriendDetailActivity.this)){	
			new RedPacketThread().start();		
		}else{
			loadingDialog.dismiss();
			UndoBarController.showUndoBar(HealthFriendDetailActivity.this, 
					AppConfig.netErrorHint, 1);
		}
	}    
    // 画轨迹格式点集合
    public void drawTrack() {  
		// Each TrackPoint keeps longitude in value1 and latitude in value2, while LatLng takes
		// latitude first, so the values are read in swapped order below.
		if (trackPoints.size() == 0) {
			mapView.setVisibility(View.GONE);
			
		}else if (trackPoints.size() == 1) {
			// A single point gets only a blue start marker, with the camera centred on it at zoom
			// 16.
			double longitude = trackPoints.get(0).getValue1();
			double latitude = trackPoints.get(0).getValue2();
			LatLng startLatLng = new LatLng(latitude, longitude);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 16));
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
						.position(startLatLng).title("起点")
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
						.perspective(true).draggable(true));
		}else {
			// With two or more points: centre on the first point, draw a solid red polyline 5
			// wide, add a blue start marker and a red end marker, then set zoom 16.
			ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
			for (int i = 0; i < trackPoints.size(); i ++) {
				double longitude = trackPoints.get(i).getValue1();
				double latitude = trackPoints.get(i).getValue2();
				latLngs.add(new LatLng(latitude, longitude));
			}	
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLngs.get(0)));     
			aMap.addPolyline(new PolylineOptions()
               .addAll(latLngs)
                .width(5)
               .setDottedLine(false)             	  
               .geodesic(false).color(Color.argb(255, 255,0, 0)));//加载轨迹    
			
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
						.position(latLngs.get(0)).title("起点")
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
						.perspective(true).draggable(true));
			
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
						.position(latLngs.get(latLngs.size()-1)).title("终点")
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
						.perspective(true).draggable(true));			
			// Zooming is a separate step after changeLatLng, so the centre from the first move is
			// kept.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		}			
			
	}
    
    /**
     * Runs the detail request off the main thread and writes the results into activity fields. It
     * posts 1 on success, 2 on any failure and 3 when there is no network.
     */
    public class FetchDetailThread extends Thread{
    	
    	public void run(){
    		if(NetworkUtil.isNetworkAvailable(HealthFriendDetailActivity.this)){
    			
    			try{			
					List params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("member_id", memberId));
					params.add(new BasicNameValuePair("runner_id", runnerId));
					String response = HttpUtil.post(AppConfig.connectTimeout,AppConfig.connectTimeout,detailUrl, params);
					
					if(response !=null){
						JSONObject json = new JSONObject(response);			
						String resultCode = json.getString("result");
						// "8" is the success code of this JSON protocol; any other result is
						// posted as 2.
						if(resultCode.equals("8")){
							String data = json.getString("data");
							JSONObject datajson = new JSONObject(data);
							// Each key is optional, and a missing key leaves the field at its
							// value from an earlier fetch.
							if(datajson.has("friend_flg")){
								friendFlag = datajson.getString("friend_flg");
							}
							if(datajson.has("group_id")){
								groupId = datajson.getString("group_id");								
							}	
							if(datajson.has("photo")){
								photoName = datajson.getString("photo");
							}
							if(datajson.has("sex")){
								if("1".equals(datajson.getString("sex"))){
									sex = "男";
								} else if ("2".equals(datajson.getString("sex"))) {
									sex = "女";
								} else {
									sex = "未设置性别";
								}
							}
							if(datajson.has("sign")){
								sign = datajson.getString("sign");
							}							
							if(datajson.has("recent_time")){
								recentTime = datajson.getString("recent_time");
							}
							if(datajson.has("recent_distance")){
								recentDistance = datajson.getString("recent_distance");
							}
							if(datajson.has("recent_seconds")){
								// Text that is not a number makes Integer.parseInt throw; the
								// catch below turns that into message 2.
								if(datajson.getString("recent_seconds").length()>0){
									recentDuration = DateUtils.formatDuration(Integer.parseInt(datajson.getString("recent_seconds")));
								}else{
									recentDuration = "00:00:00";
								}								
							}
							if(datajson.has("recent_gps")){
								JSONArray recent_gps = datajson.getJSONArray("recent_gps");
								for(int i=0;i<recent_gps.length();i++){
									JSONObject gps = recent_gps.getJSONObject(i);
									TrackPoint trackPoint = new TrackPoint();
									// A point missing lon or lat is still added, with that value
									// left unset.
									if(gps.has("lon")){
										trackPoint.setValue1(gps.getDouble("lon"));
									}
									if(gps.has("lat")){
										trackPoint.setValue2(gps.getDouble("lat"));
									}
									trackPoints.add(trackPoint);
								}
							}
							// Posted only after every field is assigned, so the handler reads
							// complete data.
							messageHandler.sendEmptyMessage(1);
							
						}else{
							messageHandler.sendEmptyMessage(2);
						}
						
					}else{
						messageHandler.sendEmptyMessage(2);
					}
					
    			}catch(Exception e){
    				e.printStackTrace();
    				messageHandler.sendEmptyMessage(2);
    			}
    		
    		}else{
    			messageHandler.sendEmptyMessage(3);
    		}
    		
    	}
    }
	

	/**
	 * Sends a friend greeting. It posts 5 when the response carries a usable group id, 7 for
	 * result "7", 6 when there is no network, and 4 for every other outcome, including exceptions.
	 */
	public class GreetThread extends Thread{
		
		public void run(){
			if(NetworkUtil.isNetworkAvailable(HealthFriendDetailActivity.this)){
				
				try{	
					
					List params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("send_member_id", memberId));
					params.add(new BasicNameValuePair("receive_member_id", runnerId));
					params.add(new BasicNameValuePair("app", "vCare"));
					String response = HttpUtil.post(AppConfig.connectTimeout,AppConfig.connectTimeout,greetUrl, params);
					if(response !=null){
						JSONObject json = new JSONObject(response);
						String resultCode = json.getString("result");

						if(resultCode.equals("8")){	//操作成功
							JSONObject data = json.getJSONObject("data");
							// This local variable shadows the field, so a greeting never changes
							// the activity's groupId.
							String groupId = "";
							if(data.has("group_id")){
								groupId = data.getString("group_id");
							}
							// A group_id that is empty or the literal text "null" counts as
							// failure and posts 4.
							if(groupId.length()>0 && !groupId.equals("null")){
								messageHandler.sendEmptyMessage(5);
							}else{
								messageHandler.sendEmptyMessage(4);
							}							
															
						}else if(resultCode.equals("7")){	//该APP版本不支持
							messageHandler.sendEmptyMessage(7);
								
						}else{	
							messageHandler.sendEmptyMessage(4);
						}
					}else{
						messageHandler.sendEmptyMessage(4);
					}
					
				}catch(Exception e){
					messageHandler.sendEmptyMessage(4);
				}
			}else{
				messageHandler.sendEmptyMessage(6);
			}				
			
		}
	}
	
	/**
	 * Makes two requests in order: the red packet, then a chat message announcing it in groupId.
	 * It posts 202 only when both succeed and 201 otherwise, with errorMessage as the text to
	 * show.
	 */
	public class RedPacketThread extends Thread {
		
    	public void run() {
    		
    		// A single Message is built and sent once, either at the 202 return or after the try
    		// block.
    		Message msg = new Message();
    		msg.obj = "4";	
    		
			try {
	    		//发送积分红包信息
				List params = new ArrayList<BasicNameValuePair>();
				// Only the sender id is encrypted. If scoreEncryptor is null, the exception leads
				// to 201.
				params.add(new BasicNameValuePair("send_member_id", scoreEncryptor.encrypt(myMemberId)));
				params.add(new BasicNameValuePair("target_member_id", runnerId));
				params.add(new BasicNameValuePair("score",scoreNumber));
				params.add(new BasicNameValuePair("wish_word",blessing));
				String response = HttpUtil.post(AppConfig.connectTimeout,AppConfig.connectTimeout, 
							sendRedPacketUrl, params);

				// 如果发送积分红包成功
				if(response !=null && response.contains("<code>1</code>")){
					//发送一条红包消息
                    List listParam = new ArrayList<BasicNameValuePair>();
                    
                    // The message request sends the plain member id; content_kbn "3" marks the
                    // content as a red packet.
                    listParam.add(new BasicNameValuePair("send_member_id", myMemberId));
                    listParam.add(new BasicNameValuePair("group_id", groupId));
                    listParam.add(new BasicNameValuePair("content_kbn", "3")); //content_kbn:3表示红包
                    listParam.add(new BasicNameValuePair("content", redPacketContent));
                    listParam.add(new BasicNameValuePair("voice", ""));
                    
					response = HttpUtil.post(AppConfig.connectTimeout,AppConfig.connectTimeout, 
							sendMessageUrl, listParam);
					
			        // The message reply is JSON, and result "8" means success.
			        if(response != null) {			
			        	JSONObject jsonObject = new JSONObject(response);
			        	String result = jsonObject.getString("result");
			        	if(result.equals("8")) {	//操作成功		
							msg.what = 202;
							messageHandler.sendMessage(msg);	
							// Returning here keeps the 202 message from also being sent as 201
							// below.
							return;
						}else{
							msg.what = 201;	
						}
					}else{
						msg.what = 201;	
					}					
				}else{
					msg.what = 201;
					if(response != null){
						if(response.contains("info")){	//获取错误信息
				        	// The offset 6 is the length of "<info>", so a response containing
				        	// <info>X</info> sets errorMessage to X.
				        	errorMessage = response.substring(response.indexOf("<info>")+6, response.indexOf("</info>"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 201;
			}	
			//不成功
			msg.what = 201;
			messageHandler.sendMessage(msg);
    	}
    }
	
	/**
	 * 处理主线程信息
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// mapView is null only after onDestroy, and then the update is skipped.
				if(mapView == null) break;
				if(memberId.equals(runnerId)){		
					btnGreet.setVisibility(4);			
				} else {
					btnGreet.setVisibility(View.VISIBLE);	
				}
				infoLayout.setVisibility(View.GONE);				
				nearPerLayout.setVisibility(View.GONE);
				quxianLayout.setVisibility(View.VISIBLE);
				
				// The button label follows the same choice that onClick makes: a red packet, a
				// message to a friend, or a greeting.
				if(fromRedPacket){
					
					btnGreet.setText("发送红包");	
				}else{
					if(friendFlag.equals("1")){
						btnGreet.setText("发消息");	
					}else{
						btnGreet.setText("打招呼");	
						// Normalizing the flag lets onClick treat every non-friend the same way.
						friendFlag = "0";
					}
				}				
				if(TextUtils.isEmpty(photoName)){
					if("男".equals(sex)){
						headImage.setImageResource(R.drawable.hear_sex_man);
					}else{
						headImage.setImageResource(R.drawable.head_sex_girl);
					}
				}else{
					// The avatar URL is the member upload folder plus runnerId and photoName.
					photoUrl = "http://api.example//VHS-RUN/uploads/member/" + runnerId +"/"+photoName;
					App.getInstance().displayImage(photoUrl, headImage, imageOptions);
				}
				sexView.setText(sex);
				if (sign.length()<0) {
					signView.setText("");
				} else {
					signView.setText(sign);
				}
				
							
				// With no recent time, or a distance of 0, the no-run text is shown and the map
				// stays hidden.
				if (TextUtils.isEmpty(recentTime) || Float.parseFloat(recentDistance) == 0f) {
					mapView.setVisibility(View.GONE);		
					noGpsImage.setVisibility(View.GONE);
					runTimeView.setText("还没有运动过!");
					runInfoView.setText("");
				} else {
					//没有GPS点
					if (trackPoints.size() == 0) {
						mapView.setVisibility(View.GONE);
						noGpsImage.setVisibility(View.VISIBLE);
						noGpsImage.setImageResource(R.drawable.sport_no_location);
						runTimeView.setText("最后一次运动是在　"+recentTime);
						runInfoView.setText("里程"+recentDistance+"公里 ,用时 "+recentDuration);
					} else {
						noGpsImage.setVisibility(View.GONE);
						mapView.setVisibility(View.VISIBLE);
						//加载地图轨迹线
						aMap.clear();
						drawTrack();
						runTimeView.setText("最后一次运动是在　"+recentTime);
						runInfoView.setText("里程"+recentDistance+"公里 ,用时 "+recentDuration);					

					}	
				}			
				
				break;
				//请求失败
			case 2:
				// Cases 2 and 3 hide the button and the run section and show the retry panel; they
				// differ only in the hint text.
				btnGreet.setVisibility(4);
				infoLayout.setVisibility(View.GONE);				
				nearPerLayout.setVisibility(View.VISIBLE);
				quxianLayout.setVisibility(View.GONE);
				UndoBarController.showUndoBar(HealthFriendDetailActivity.this, AppConfig.netBadRetryHint
						, 1);
				break;
				//网络不可用
			case 3:
				btnGreet.setVisibility(4);
				infoLayout.setVisibility(View.GONE);				
				nearPerLayout.setVisibility(View.VISIBLE);
				quxianLayout.setVisibility(View.GONE);
				UndoBarController.showUndoBar(HealthFriendDetailActivity.this, 
						AppConfig.netErrorHint, 1);
				break;
				//打招呼失败
			case 4:
				// Cases 4 to 7 are greeting results: each closes the loading layout and keeps the
				// profile on screen.
				infoLayout.setVisibility(View.GONE);
				UndoBarController.showUndoBar(HealthFriendDetailActivity.this, 
						AppConfig.netBadRetryHint, 1);
				break;
			case 5:
				infoLayout.setVisibility(View.GONE);
				UndoBarController.showUndoBar(HealthFriendDetailActivity.this, 
						"打招呼成功,等待验证", 2);
				break;
			case 6:
				infoLayout.setVisibility(View.GONE);
				UndoBarController.showUndoBar(HealthFriendDetailActivity.this, 
						AppConfig.netErrorHint, 1);
				break;
			
			//对方版本低	
			case 7:
				infoLayout.setVisibility(View.GONE);
				UndoBarController.showUndoBar(HealthFriendDetailActivity.this, 
						"对方的版本还未升级，不支持约跑", 1);
				break;
			//红包发送失败
			case 201:
				// Shows errorMessage, which is either the default hint or the server's info text.
				loadingDialog.dismiss();
				UndoBarController.showUndoBar(HealthFriendDetailActivity.this, 
											errorMessage, 1);
				break;
			//红包发送成功
			case 202:  
				loadingDialog.dismiss();
			
				//进入聊天界面
				if(App.getInstance().getHistoryList().size()>0){
					App.getInstance().getHistoryList().clear();
				}
				Intent intent = new Intent();
				intent.setClass(HealthFriendDetailActivity.this, FriendChatActivity.class);
				intent.putExtra("group_id", groupId);
				intent.putExtra("nicheng", nickname);
				intent.putExtra("runner_id",runnerId);
				intent.putExtra("verify_status", "1");
				startActivity(intent);
				overridePendingTransition(R.anim.open_in, R.anim.open_out);	
				
				break;
			}
		}
	};
	@Override
	public void finish() {
		// Removes this activity from App's queue before finishing, then plays the back animation.
		App.getInstance().dequeueActivity(this);
		super.finish();
		this.overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}
}
