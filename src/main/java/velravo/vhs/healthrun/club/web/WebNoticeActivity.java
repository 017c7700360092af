/*
 * Hosts one club web page in a pull-to-refresh WebView, taking the title, club id, start URL and
 * menu flag from the launching Intent. onCreate must run initViews, initRefresh, initWebView and
 * initClients in that order, because each uses fields the previous one sets: first the Intent's
 * URL, then the refresh view, then the WebView. After the first load it asks the club server for
 * the club's extra entries, which fill moreList and drive both the popup menu and the fixed
 * buttons in onClick. Pages can call into the activity through a JavaScript object named
 * vhswebview, whose methods open native note, reply and notice screens or close the activity.
 */
package velravo.vhs.healthrun.club.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.club.activity.AddNoteActivity;
import velravo.vhs.healthrun.club.activity.AddNoticeActivity;
import velravo.vhs.healthrun.club.activity.BaseActivity;
import velravo.vhs.healthrun.club.activity.ClubListActivity;
import velravo.vhs.healthrun.club.activity.EditNoticeActivity;
import velravo.vhs.healthrun.club.activity.ReplyNoteActivity;
import velravo.vhs.healthrun.club.menu.ClubMenuDialog;
import velravo.vhs.healthrun.club.net.HttpHelper;
import velravo.vhs.healthrun.club.net.ReflectUtils;
import velravo.vhs.healthrun.club.net.TimeFormatter;
import velravo.vhs.healthrun.club.po.req.CommonReq;
import velravo.vhs.healthrun.club.po.resp.GetClubMoreResp;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.msgshow.UndoBarController;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class WebNoticeActivity extends BaseActivity {

    private PullToRefreshWebView pullRefreshWebView;
    private WebView webView;
    private RelativeLayout failedBgLayout;
    private LinearLayout failedLayout;
    private TextView titleView;
    private String title;
    private String clubId;
    // Starts as the Intent's URL and is then overwritten by every onPageStarted. As a result,
    // pull-to-refresh, refresh() and onOwnPage all use the page currently loading rather than the
    // first one.
    private String loadUrl;
    // Host of the URL the activity was started with. It is fixed after initViews, unlike loadUrl,
    // and onOwnPage compares the current page's host against it.
    private String bridgeHost;
    private ProgressBar progressBar;
    private ClubMenuDialog menuDialog;
    private boolean showMenu;
    private LinearLayout closeBtn;
    
    // Entries from the last successful getClubMore reply. The list is empty until then, so the
    // menu shows nothing and findMoreUrl returns null.
    private List<GetClubMoreResp> moreList = new ArrayList<GetClubMoreResp>();

    // Returns at once. moreList changes only when getClubMoreBack handles a reply.
    private void requestClubMore(String clubId){
    	CommonReq commonReq = new CommonReq();
		commonReq.setClubId(clubId);
		String url = "http://club-api.example/club/inter/getClubMore.htm"; 
		HttpHelper.requestAsync(url, commonReq, WebNoticeActivity.this);
    }
    
    // Linear search by display name. The first entry whose moreName matches exactly wins, and null
    // is returned when none matches. A null moreName throws once the list has entries.
    private String findMoreUrl(String moreName){
    	String url = null;
    	for(GetClubMoreResp mo : moreList){
    		if(moreName.equals(mo.getMoreName())){
    			url = mo.getUrl();
    			break;
    		}
    	}
    	return url;
    }
    
	private void initViews() {
		failedBgLayout = (RelativeLayout) findViewById(R.id.layout_page_failed_bg_banner_detail);
		failedLayout = (LinearLayout) findViewById(R.id.layout_page_failed_banner_detail);
		titleView = (TextView)findViewById(R.id.tv_title);
		progressBar = (ProgressBar) findViewById(R.id.webViewProgressPar);
		
		Intent intent = getIntent();
        // Without an Intent, title, clubId and loadUrl stay null and showMenu stays false.
        if (intent != null) {
            title = intent.getStringExtra("title");
            if (title != null) {
                titleView.setText(title);
            }
            
            clubId = intent.getStringExtra("clubId");
            loadUrl = intent.getStringExtra("loadUrl");
            // String.valueOf turns a null extra into the text "null", which parses to a null host,
            // so onOwnPage then rejects every page.
            bridgeHost = Uri.parse(String.valueOf(loadUrl)).getHost();
            showMenu = intent.getBooleanExtra("isShowMenu", false);
        }
        closeBtn = (LinearLayout)findViewById(R.id.closeBtn);
        // The close button starts hidden. back() shows it once the user has gone back within the
        // page history.
        closeBtn.setVisibility(View.GONE);
        
        FrameLayout fl_menu = (FrameLayout) findViewById(R.id.fl_menu);
        if(showMenu){
        	fl_menu.setVisibility(View.VISIBLE);
        }else{
        	fl_menu.setVisibility(View.GONE);
        }
	}
    
	private void initRefresh() {
		pullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		pullRefreshWebView.getLoadingLayoutProxy().setRefreshingLabel("刷新数据中...");
		pullRefreshWebView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
		pullRefreshWebView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		// Recomputes the last-updated label on each pull state change.
		pullRefreshWebView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<WebView>(){

			@Override
			public void onPullEvent(PullToRefreshBase<WebView> refreshView,
					State state, Mode direction) {
				pullRefreshWebView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeFormatter.getLastUpdateText());
			}
		});
		pullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<WebView> refreshView) {
				// Reloads the current page rather than the start page, because loadUrl follows
				// navigation, and fetches the club entries again. The page client's onPageFinished
				// or onReceivedError stops the spinner.
				webView.loadUrl(loadUrl);
				
				requestClubMore(clubId);
				
			}
		});
		
		
	}
	
	private void initWebView() {
		// The WebView belongs to the pull-to-refresh wrapper, so initRefresh must have run first.
		webView = pullRefreshWebView.getRefreshableView();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// Mixed-content mode exists only from Lollipop on. There, an https page may load http
		// resources.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        // Exposes this activity to page script as window.vhswebview. On API 17 and above, only
        // methods marked @JavascriptInterface are reachable.
        webView.addJavascriptInterface(this, "vhswebview");
        webView.requestFocus();
        
        StatService.bindJSInterface(this, webView);
	}

	private void initClients() {

		ProgressChromeClient chromeClient = new ProgressChromeClient(this, progressBar, titleView, title);
		webView.setWebChromeClient(chromeClient);
		
		// Subclassed inline so the base class's progress and error handling still runs through
		// super. In addition, each page start records its URL and sets the refresh mode.
		PageWebViewClient pageClient = new PageWebViewClient(failedBgLayout, failedLayout, progressBar, titleView) {  
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	super.onPageStarted(view, url, favicon);
	        	// Keeps loadUrl pointing at the latest page, which onOwnPage and refresh rely on.
	        	loadUrl = url;
	        	// pages whose url carries "vhsrfs" turn pull-to-refresh off
	        	if(url != null && url.contains("vhsrfs")){
	        		// The mode is set only when it differs, so repeated starts on the same kind of
	        		// page leave the view untouched.
	        		if(pullRefreshWebView.getMode() != Mode.DISABLED){
	        			pullRefreshWebView.setMode(Mode.DISABLED);
	        		}
	        	}else if(pullRefreshWebView.getMode() != Mode.PULL_DOWN_TO_REFRESH){
	        		pullRefreshWebView.setMode(Mode.PULL_DOWN_TO_REFRESH);
	        	}
	        }
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	super.onPageFinished(view, url);
	        	// Ends the refresh spinner when the page loads. onReceivedError does the same when
	        	// it fails.
	        	pullRefreshWebView.onRefreshComplete();
	        }
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        	super.onReceivedError(view, errorCode, description, failingUrl);
	        	pullRefreshWebView.onRefreshComplete();
	        }
	    };
		webView.setWebViewClient(pageClient);
		
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key steps through page history first. Returning false when there is no
				// history, or for the key-up event, lets the activity handle the key.
				if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_BACK && webView.canGoBack()){
					webView.goBack();
					return true;
				}else{
					return false;
				}
			}
		});

		// With no network, the page is not loaded and the club entries are not requested. The
		// failure panel is shown instead, and refresh(View) can retry later.
		if (NetworkUtil.isNetworkAvailable(this)) {
            webView.loadUrl(loadUrl);
            requestClubMore(clubId);
        } else {
            failedBgLayout.setVisibility(View.VISIBLE);
            failedLayout.setVisibility(View.VISIBLE);
            UndoBarController.showUndoBar(this, AppConfig.netErrorHint, 1);
        }
	}
	
	// Sends the quit request for this club. When the reply's result is "200", doClubQuitBack
	// updates the list screen and closes this one.
	private void quitClub(){
		CommonReq commonReq = new CommonReq();
		commonReq.setClubId(clubId);
		String url = "http://club-api.example/club/inter/doClubQuit.htm"; 
		HttpHelper.requestAsync(url, commonReq, WebNoticeActivity.this);
	}
	
	@JavascriptInterface  
	public void addClubNote(String clubId){
		// Ignored unless the current page is on the start host. The clubId argument comes from the
		// page, not from the Intent.
		if (!onOwnPage()) return;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("clubId", clubId);
		startActivityWithParams(AddNoteActivity.class, params);
	}

	@JavascriptInterface  
	public void addClubbbsReply(String clubId, String bbsId){
		if (!onOwnPage()) return;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("clubId", clubId);
		params.put("bbsId", bbsId);
		startActivityWithParams(ReplyNoteActivity.class, params);
	}
	
	// Goes back one page and reveals the close button, or finishes the activity when there is no
	// history.
	public void back(View view) {
		if (webView.canGoBack()) {
			webView.goBack();
			closeBtn.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}
	
	public void reloadPage() {
	    // Runs the page's own window.refreshAppPage() instead of reloading, so it has an effect
	    // only if the page defines that function.
	    webView.loadUrl("javascript:window.refreshAppPage();");
	}
	
	@JavascriptInterface  
	public void closeWebView() {
		if (!onOwnPage()) return;
        finish();
    }

	// The bridge answers only pages on the host that the club page was opened from.
	private boolean onOwnPage() {
		// Parses the latest URL on each call, so the check follows in-page navigation. A current
		// URL with no host, or a start URL with none, fails the check.
		String host = Uri.parse(String.valueOf(loadUrl)).getHost();
		return host != null && host.equals(bridgeHost);
	}
	
	// This View overload works as a click handler and, unlike the bridge version, has no host
	// check.
	public void closeWebView(View view) {
        finish();
    }
	
	public void clubMenu(View view){
		showClubMenu();
	}
	
	
	// Builds a new dialog on each call from the current moreList, so entries fetched later appear
	// the next time the menu opens.
	public void showClubMenu(){
		menuDialog = new ClubMenuDialog(this); 
		menuDialog.setItems(moreList, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GetClubMoreResp mo = (GetClubMoreResp) parent.getAdapter().getItem(position);
				Intent intent = null;
				// Dispatch is by moreType, and any other type just closes the menu. A null
				// moreType throws, because a switch on a String calls hashCode.
				switch(mo.getMoreType()){
					case "addNotice": 	//新增公告
						intent = new Intent();
						intent.setClass(WebNoticeActivity.this, AddNoticeActivity.class);
						intent.putExtra("clubId", clubId);
						startActivity(intent);
						break;
					case "url":
						intent = new Intent();
						intent.setClass(WebNoticeActivity.this, WebChildActivity.class);
						intent.putExtra("url", mo.getUrl());
						startActivity(intent);
						break;
					case "localQuit":	//退出俱乐部
						AlertDialog.Builder builder = new AlertDialog.Builder(WebNoticeActivity.this); 
		                builder.setMessage("确定要退出俱乐部吗");  
		                builder.setTitle("提示");  
		                builder.setPositiveButton("确定",   
		                        new DialogInterface.OnClickListener() {   
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {   
		                                quitClub();
		                            }       
		                        });   
		                builder.setNegativeButton("取消", null);  
		                builder.create().show(); 
						
						break;
					default:
						break;
				}
				
				// The menu is dismissed after every choice, including the quit prompt, which stays
				// open as its own dialog.
				if(menuDialog != null){
	        		menuDialog.dismiss();
	        		menuDialog = null;
	        	}
			}
		});
		menuDialog.show();
		
	}
	
	// Only a result of "200" counts as success. In that case the club list screen, if still alive,
	// lowers its member count for this club before this screen closes. Other results show
	// "result:info" in a toast, and any JSON or cast error ends in the catch with nothing shown.
	public void doClubQuitBack(JSONObject json){
		try {
			String result = json.getString("result");
            if ("200".equals(result)) {
            	ClubListActivity act = (ClubListActivity)App.getInstance().findActivity(ClubListActivity.class);
            	if(act != null){
            		act.decrementMemberCount(clubId);
            	}
            	finish();
            }else {
                String info = json.getString("info");
                Toast.makeText(this, result + ":" + info, Toast.LENGTH_SHORT).show();
            }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface  
	public void editClubNotice(String clubId, String noticeId, String content, String noticeTitle, String isTop){
		if (!onOwnPage()) return;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("clubId", clubId);
		params.put("noticeId", noticeId);
		params.put("noticeContent", content);
		params.put("noticeTitle", noticeTitle);
		params.put("top", isTop);
		startActivityWithParams(EditNoticeActivity.class, params);
	}
    
    // On "200" with a non-empty moreList array, each element is copied into a new GetClubMoreResp
    // by reflection, and the whole list then replaces moreList. An empty or absent array, or any
    // other result, keeps the old entries.
    public void getClubMoreBack(JSONObject json){
    	try{
    		String result = json.getString("result");
            if ("200".equals(result)) {
            	if(json.has("moreList")){
            		JSONArray array = json.getJSONArray("moreList");
            		if(array == null || array.length()==0){
            			return;
            		}
            		// Building into a separate list first means that a failing element leaves
            		// moreList as it was.
            		List<GetClubMoreResp> more = new ArrayList<GetClubMoreResp>();
            		int count = 0;
            		int len = array.length();
            		for(int i=0; i<len; i++){
	        			JSONObject js =  array.getJSONObject(i);
	        			GetClubMoreResp resp = new GetClubMoreResp();
	        			if(resp.getNewMsg() != null && resp.getNewMsg() == 1){
	        				count++;
	        			}
	        			ReflectUtils.populateFromJson(js, resp);
	        			more.add(resp);
            		}
            		// moreList is updated in place because the menu and findMoreUrl read this same
            		// list object.
            		moreList.clear();
            		moreList.addAll(more);
            		
            	}
            }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
	// Each fixed entry opens a child web page at the moreList URL whose display name matches.
	// Before the club entries arrive, that URL extra is null.
	@Override
	public void onClick(View current) {
		super.onClick(current);
		
		Intent intent = null;
		switch (current.getId()) {
			
			case R.id.noteLayout: 	//帖子
				intent = new Intent();
				intent.setClass(this, WebChildActivity.class);
				intent.putExtra("url", findMoreUrl("帖子"));
				startActivity(intent);
				
				break;
			case R.id.noticeLayout:		//公告
				
				intent = new Intent();
				intent.setClass(this, WebChildActivity.class);
				intent.putExtra("url", findMoreUrl("公告"));
				startActivity(intent);
				
				break;
			case R.id.newfriendLayout:	//新成员申请
				intent = new Intent();
				intent.setClass(this, WebChildActivity.class);
				intent.putExtra("url", findMoreUrl("新成员申请"));
				startActivity(intent);
				break;
			case R.id.clubDescLayout:	//俱乐部简介
				intent = new Intent();
				intent.setClass(this, WebChildActivity.class);
				intent.putExtra("url", findMoreUrl("俱乐部简介"));
				startActivity(intent);
				break;
			case R.id.clubPeronLayout:	//俱乐部成员
				intent = new Intent();
				intent.setClass(this, WebChildActivity.class);
				intent.putExtra("url", findMoreUrl("俱乐部成员"));
				startActivity(intent);
				break;
			// Quitting needs confirmation. quitClub runs only on the positive button.
			case R.id.quitClubLayout:	//退出俱乐部
				AlertDialog.Builder builder = new AlertDialog.Builder(this); 
                builder.setMessage("确定要退出俱乐部吗");  
                builder.setTitle("提示");  
                builder.setPositiveButton("确定",   
                        new DialogInterface.OnClickListener() {   
                            @Override
                            public void onClick(DialogInterface dialog, int which) {   
                                quitClub();
                            }       
                        });   
                builder.setNegativeButton("取消", null);  
                builder.create().show(); 
                
				break;
		}
		
		// Also closes an open menu after any click handled here.
		if(menuDialog != null){
    		menuDialog.dismiss();
    		menuDialog = null;
    	}
	}
    
    @SuppressLint("JavascriptInterface")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_club_activity);
        initViews();
        initRefresh();
        initWebView();
        initClients();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is emptied, pointed at a blank page and detached from its clients before
            // destroy. It is then set to null so later calls in this class skip it.
            webView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        // Removing the decor view's children drops the rest of the view tree with it.
        ViewGroup root = (ViewGroup)getWindow().getDecorView();
        if (root != null) {
            root.removeAllViews();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // pauseTimers is process-wide, pausing the JavaScript timers of every WebView, not
            // just this one. onResume restores them.
            webView.pauseTimers();
        }
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    public void refresh(View view) {
        // Retry entry point: it hides the failure panel and reloads the latest page URL, but does
        // not request the club entries again.
        if (NetworkUtil.isNetworkAvailable(this)) {
            failedBgLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.GONE);
            webView.loadUrl(loadUrl);
        } else {
            UndoBarController.showUndoBar(this, AppConfig.netErrorHint, 1);
        }
    }
}
