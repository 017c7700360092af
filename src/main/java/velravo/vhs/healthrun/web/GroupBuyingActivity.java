/*
 * Shows a paged, pull-to-refresh list of group-buying offers fetched over HTTP, filtered either by
 * a horizontal row of category labels or by a search keyword, and opens an offer's buy link in a
 * browser when a row is tapped. Requests run on plain background threads that post results to
 * myHandler on the main thread with message codes 1 (a list page), 3 (a failed request) and 4 (the
 * category labels). The fields page, sub_cd, keyWords and total_page carry the current query
 * between the UI listeners, the worker threads and the handler. Every list request increments
 * loadSeq, so only the newest response is applied. layout_yc_campaign is shown while a request is
 * in flight, and layout_campaign is the empty/error panel that retries when clicked.
 */
package velravo.vhs.healthrun.web;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.GoodsAdapter;
import velravo.vhs.healthrun.adapter.HotLabelAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.entity.RunRecord;
import velravo.vhs.healthrun.entity.Category;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.widget.HorizontalListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团购信息
 */
public class GroupBuyingActivity extends Activity implements OnClickListener ,OnItemClickListener, UndoBarController.UndoListener{

    private static final TagLogger log = LoggerProvider.getLogger();

    private Button btnBack;

    /**
     * One-based page number sent with each list request; getmoreList advances it and a failed
     * load-more steps it back.
     */
    int page = 1;
    String category_cd = "01";
    /**
     * Sent as category_id. It is empty when the "全部" label is chosen or a keyword search starts,
     * so a search and a category filter are not combined by the UI.
     */
    String sub_cd = "";
    String small_cd = null;
    String Category_name = null;
    String Sub_name = null;
    String small_name = null;

    RunRecord groupBuyLst;
    private List<RunRecord> ListAboutGetPaperLst;
    private List<Category> ListTable;

    private GoodsAdapter aboutGetPaperLstAdater;
    private HotLabelAdapter hotLabelAdapter;

    Category asubData;

    /**
     * Page count from the server's "allPage" field, kept as a string and compared as text with
     * page, for example "3" against page 3 converted with page+"".
     */
    String total_page;
    private String result;
    /**
     * Increments once per list request. The handler drops responses whose arg1 is not the current
     * value, so a slow older reply cannot overwrite a newer query.
     */
    private int loadSeq;

    private XListView mListView;

    private Handler mHandler;

    private String getGroupBuyListUrl;
    private String getGroupBuyCategoryUrl;

    RelativeLayout layout_campaign, layout_yc_campaign;
    TextView tv_campaign_sjjzsb;
    ImageView iv_healthpaper;

    private RelativeLayout relat_healthpaper_Horizonta;
    private Button btnSearch,btnCancel;
    private EditText etSearch;
	private RelativeLayout searchBarRL;
	/**
	 * Set true when the search button opens the keyboard and false when cancel hides it.
	 */
	private boolean keyBoordShow;
	private HorizontalListView lv_hotLabel;
	/**
	 * Sent as key_words with each list request. A category click and any failed list request reset
	 * it to empty.
	 */
	private String keyWords="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_buying);
        
        btnSearch = (Button) findViewById(R.id.searchBtn);
		
        btnBack=(Button) findViewById(R.id.btn_back_banner_detail);
        searchBarRL= (RelativeLayout) findViewById(R.id.searchBarRL);
        relat_healthpaper_Horizonta= (RelativeLayout) findViewById(R.id.relat_healthpaper_Horizonta);
        
        btnCancel = (Button) findViewById(R.id.btnCancel);
        etSearch = (EditText) findViewById(R.id.etSearch);
        App.getInstance().addActivity(this);
        // With this key mode, typing on the hardware keyboard starts a local search, which comes
        // back as an ACTION_SEARCH intent handled by handleSearchQuery.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		keyWords="";
		keyBoordShow=false;
        ListTable = new ArrayList<Category>();

        lv_hotLabel= (HorizontalListView) findViewById(R.id.lv_hotLabel);
        hotLabelAdapter=new HotLabelAdapter(this);
        lv_hotLabel.setAdapter(hotLabelAdapter);
        lv_hotLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Label clicks only act when the network is up; otherwise the loading view is
                // hidden and a network-error bar is shown.
                if (NetworkUtil.isNetworkAvailable(GroupBuyingActivity.this)) {
                    //选中效果
					hotLabelAdapter.setSelectedPosition(position);
					keyWords="";
					layout_yc_campaign.setVisibility(View.VISIBLE);
					layout_campaign.setVisibility(View.GONE);
					// ListTable and the label adapter were filled from the same list in handler
					// case 4, so a position indexes both the same way; position 0 is the "全部"
					// entry with an empty code.
					asubData = ListTable.get(position);
					sub_cd = asubData.getText1();

                    page = 1;
                    // Resetting to page 1 and emptying both the backing list and the adapter
                    // before the request makes the new category replace the old results rather
                    // than add to them.
                    ListAboutGetPaperLst.clear();
                    aboutGetPaperLstAdater.clearItems();
                    getGroupBuyDataThread();
                    hotLabelAdapter.notifyDataSetChanged();
                } else {
                    layout_yc_campaign.setVisibility(View.GONE);
                    //失败消息提醒
					UndoBarController.showUndoBar(GroupBuyingActivity.this, AppConfig.netErrorHint,
							GroupBuyingActivity.this,1);
				}
            }
        });

        layout_yc_campaign= (RelativeLayout) findViewById(R.id.layout_yc_campaign);
        layout_campaign = (RelativeLayout) findViewById(R.id.layout_campaign);
        layout_campaign.setVisibility(View.GONE);
        layout_campaign.setOnClickListener(this);

        tv_campaign_sjjzsb = (TextView) findViewById(R.id.tv_campaign_sjjzsb);


        aboutGetPaperLstAdater = new GoodsAdapter(this);
        ListAboutGetPaperLst = new ArrayList<RunRecord>();
        mListView = (XListView)findViewById(R.id.xListView);
        mListView.setXListViewListener(xListViewListener);
        // Load-more stays off until the first page arrives; handler case 1 turns it on when more
        // pages exist.
        mListView.setPullLoadEnable(false);
        mHandler = new Handler();

        mListView.setAdapter(aboutGetPaperLstAdater);
        mListView.setOnItemClickListener(this);
		// Runs after the list views are set up, because a search launched with this intent starts
		// a request that uses them.
		handleSearchQuery(getIntent());// 处理搜索
        btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBarRL.setVisibility(View.GONE);
				relat_healthpaper_Horizonta.setVisibility(View.VISIBLE);                        
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyBoordShow=false;
			}
		});
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event must be checked, because the IME search action reports no key
				// event, while some keyboards send a plain Enter key instead.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || 
					(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					onSearch(null,etSearch.getText().toString());
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
        btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setFocusable(true);
				searchBarRL.setVisibility(View.VISIBLE);
			    etSearch.setFocusableInTouchMode(true);
				etSearch.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				keyBoordShow=true;
			}
		});
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getGroupBuyListUrl = "http://groupbuy.example/index.php?m=TwoInterface&a=getGroupBuyList";
        getGroupBuyCategoryUrl = "http://groupbuy.example/index.php?m=TwoInterface&a=getGroupBuyCategory";

        // On first start, categories and page 1 are requested together. Offline, only the retry
        // panel and an error bar are shown, and clicking the panel later repeats both requests.
        if (NetworkUtil.isNetworkAvailable(this)) {
            layout_yc_campaign.setVisibility(View.VISIBLE);
            HealthCategoryThread();
            getGroupBuyDataThread();
        } else {
            layout_yc_campaign.setVisibility(View.GONE);
            layout_campaign.setVisibility(View.VISIBLE);
            UndoBarController.showUndoBar(this, AppConfig.netErrorHint,
                    this, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().removeActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent makes later getIntent calls return the latest search, not the one
        // that created the activity.
        setIntent(intent);
        handleSearchQuery(intent);// 处理搜索
    }

	private void handleSearchQuery(Intent intent) {
        // 表示搜索意图
		String queryAction = Intent.ACTION_SEARCH;
		// 获得搜索的Action
		String intentAction = intent.getAction();
		// Calling equals on the constant also handles an intent whose action is null.
		if (queryAction.equals(intentAction)) {
			onSearch(intent, null);
		}
	}
	private void onSearch(Intent intent,String str) {
		// Text typed in the search field takes precedence; otherwise the query comes from the
		// intent's SearchManager.QUERY extra, which may be null.
		if(str!=null)
			keyWords=str;
		else
		 keyWords = intent.getStringExtra(SearchManager.QUERY);
		// A null or empty keyword changes nothing, so the current list and filter stay as they
		// are.
		if(keyWords!=null&&!keyWords.equals("")){
			if (NetworkUtil.isNetworkAvailable(GroupBuyingActivity.this)) {
				layout_yc_campaign.setVisibility(View.VISIBLE);
				layout_campaign.setVisibility(View.GONE);
				// Clearing the category code means a search covers all categories, and starting
				// again from page 1 replaces the current results.
				sub_cd = "";
				page = 1;
				ListAboutGetPaperLst.clear();
				aboutGetPaperLstAdater.clearItems();
				getGroupBuyDataThread();
			} else {
				layout_yc_campaign.setVisibility(View.GONE);
				// 失败消息提醒
				UndoBarController.showUndoBar(GroupBuyingActivity.this,
						AppConfig.netErrorHint, GroupBuyingActivity.this, 1);
			}
		}
	}

	private XListView.XListViewListener xListViewListener = new XListView.XListViewListener() {
        @Override
        public void onRefresh() {
            // Both pull actions wait 200 ms on the main thread before acting. onLoad runs right
            // after the request thread starts, so the pull indicators stop before the data
            // arrives.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtil.isNetworkAvailable(GroupBuyingActivity.this)) {
                        refreshList();
                        onLoad();
                    } else {
                        UndoBarController.showUndoBar(GroupBuyingActivity.this, AppConfig.netErrorHint,
                                GroupBuyingActivity.this, 1);
                        onLoad();
                    }
                }
            }, 200);
        }

        @Override
        public void onLoadMore() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtil.isNetworkAvailable(GroupBuyingActivity.this)) {
                        getmoreList();
                        onLoad();
                    } else {
                        UndoBarController.showUndoBar(GroupBuyingActivity.this, AppConfig.netErrorHint,
                                GroupBuyingActivity.this, 1);
                        onLoad();
                    }
                }
            }, 200);
        }
    };


    /**
     * Ends whichever pull gesture is active and stamps the header with the current local time.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(new Date().toLocaleString());
    }

    private void refreshList() {
        // Load-more is turned off until the fresh first page arrives and the handler decides
        // whether more pages exist.
        mListView.setPullLoadEnable(false);
        layout_yc_campaign.setVisibility(View.VISIBLE);
        ListAboutGetPaperLst.clear();
        aboutGetPaperLstAdater.clearItems();
        aboutGetPaperLstAdater.notifyDataSetChanged();

        page = 1;
        getGroupBuyDataThread();
    }

    private void getmoreList() {
        // Stops once the current page equals the server's page count. For example, page 3 with
        // total_page "3" shows the toast instead of requesting page 4.
        if((page+"").equals(total_page)){
            mListView.setPullLoadEnable(false);
            Toast.makeText(this, "没有更多内容了！",
                    Toast.LENGTH_SHORT).show();

        }else{
            // The page is advanced before the request; if the request fails, handler case 3 steps
            // it back, so a failed page 4 returns page to 3.
            page ++;
            getGroupBuyDataThread();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onUndo(Parcelable token) {
    }

    /**
     * Fetches the category list as a JSON array and posts it as message 4. A null response or a
     * parse error posts nothing, leaving the labels empty until the retry panel is clicked.
     */
    public void HealthCategoryThread()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    String result = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, getGroupBuyCategoryUrl, params);
                    if (result != null) {
                        log.infoIfEnabled("HealthCategoryThread is "+result);
                        JSONArray mArray = new JSONArray(result);
                        List<Category> labels = new ArrayList<Category>();

                        // A synthetic first label with an empty code is prepended, so choosing it
                        // sends an empty category_id.
                        Category asubData = new Category();
                        asubData.setText1("");
                        asubData.setText2("全部");
                        asubData.setText3("null");
                        labels.add(asubData);
                        // Entries without TYPE_CD or TYPE_NAME still add a label, with those texts
                        // left unset.
                        for (int i = 0; i < mArray.length(); i++) {
                            asubData = new Category();
                            JSONObject mObject = mArray.getJSONObject(i);
                            if (mObject.has("TYPE_CD"))
                                asubData.setText1(mObject.getString("TYPE_CD"));
                            if (mObject.has("TYPE_NAME"))
                                asubData.setText2(mObject.getString("TYPE_NAME"));
                            labels.add(asubData);
                        }
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = labels;
                        myHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    public void getGroupBuyDataThread() {
        // The sequence number is taken on the calling thread before the worker starts, and the
        // worker stamps it on whatever message it posts.
        final int seq = ++loadSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The parameters are built inside run, so they use the values of sub_cd,
                    // keyWords and page at the time the thread runs, not at the time of the call.
                    params.add(new BasicNameValuePair("category_id", sub_cd));
					params.add(new BasicNameValuePair("key_words", keyWords));
                    params.add(new BasicNameValuePair("page", page+""));
                    String result = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, getGroupBuyListUrl, params);
                    if (result != null) {
                        log.infoIfEnabled("return from server is "+result);
                        JSONObject mJsonObject = new JSONObject(result);
                        List<RunRecord> items = new ArrayList<RunRecord>();

                        // total_page is shared with the handler, which reads it when message 1
                        // arrives, so this assignment must happen before the message is sent.
                        if (mJsonObject.has("allPage"))
                            total_page = mJsonObject.getString("allPage");

                        // A page count of "0" skips parsing, and an empty list is still posted so
                        // that handler case 1 shows the "暂无内容" panel.
                        if (!total_page.equals("0")) {
                            if (mJsonObject.has("content")) {
                                JSONArray mArray = mJsonObject.getJSONArray("content");

                                for (int i = 0; i < mArray.length(); i++) {
                                    // Server fields are stored in RunRecord setters by position:
                                    // NAME in endTime, DETAIL in duration, SALES_NUMBER in steps,
                                    // ORIGINAL_PRICE in calories, NOW_PRICE in speed, DISCOUNT in
                                    // heartRate, IMAGE_URL in distance, BUY_URL in startTime and
                                    // TYPE in remark. A new instance is made for each item so list
                                    // entries stay distinct.
                                    groupBuyLst = new RunRecord();
                                    JSONObject mObject = mArray.getJSONObject(i);
                                    if (mObject.has("NAME"))
                                        groupBuyLst.setEndTime(mObject.getString("NAME"));
                                    if (mObject.has("DETAIL"))
                                        groupBuyLst.setDuration(mObject.getString("DETAIL"));
                                    if (mObject.has("SALES_NUMBER"))
                                        groupBuyLst.setSteps(mObject.getString("SALES_NUMBER"));
                                    if (mObject.has("ORIGINAL_PRICE"))
                                        groupBuyLst.setCalories(mObject.getString("ORIGINAL_PRICE"));
                                    if (mObject.has("NOW_PRICE"))
                                        groupBuyLst.setSpeed(mObject.getString("NOW_PRICE"));
                                    if (mObject.has("DISCOUNT"))
                                        groupBuyLst.setHeartRate(mObject.getString("DISCOUNT"));
                                    if (mObject.has("IMAGE_URL"))
                                        groupBuyLst.setDistance(mObject.getString("IMAGE_URL"));
                                    if (mObject.has("BUY_URL"))
                                        groupBuyLst.setStartTime(mObject.getString("BUY_URL"));
                                    if (mObject.has("TYPE"))
                                        groupBuyLst.setRemark(mObject.getString("TYPE"));
                                    items.add(groupBuyLst);
                                }
                            }
                        }
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = seq;
                        msg.obj = items;
                        myHandler.sendMessage(msg);
                    }else{
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.arg1 = seq;
                        myHandler.sendMessage(msg);
						// After a null response the keyword is cleared, so a later retry or pull
						// requests without the search filter.
						keyWords="";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = seq;
                    myHandler.sendMessage(msg);
					keyWords="";
                }
            }
        }).start();
    }

    /**
     * Created as a field during activity construction on the main thread, so its messages are
     * handled there and can touch views safely.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Drops a stale page. For example, if request 1 is still running when a label
                    // click starts request 2, loadSeq is 2 and request 1's reply is ignored.
                    if (msg.arg1 != loadSeq) break;
                    // Each page is appended, so ListAboutGetPaperLst holds every page loaded since
                    // the last reset to page 1.
                    ListAboutGetPaperLst.addAll((List<RunRecord>) msg.obj);
                    layout_yc_campaign.setVisibility(View.GONE);
                    layout_campaign.setVisibility(View.GONE);

                    // Load-more is turned on here and turned off again below when there is no
                    // further page.
                    mListView.setPullLoadEnable(true);

                    // The server reported no pages: the empty panel is shown with its text and the
                    // list is hidden.
                    if (total_page.equals("0")) {
                        layout_campaign.setVisibility(View.VISIBLE);
                        tv_campaign_sjjzsb.setText("暂无内容");
                        mListView.setVisibility(View.INVISIBLE);
                        mListView.setPullLoadEnable(false);
                    } else {
                        if(total_page.equals("1")){
                            mListView.setPullLoadEnable(false);
                        }
                        // For example, page 2 of "3" keeps load-more on, while page 3 of "3" turns
                        // it off.
                        if((page+"").equals(total_page)){ //当页面等于总页数的时候不允许上拉加载
                            mListView.setPullLoadEnable(false);
                        }
                        // The adapter is emptied and refilled with the whole accumulated list, so
                        // it always mirrors ListAboutGetPaperLst and does not show duplicates.
                        aboutGetPaperLstAdater.clearItems();
                        mListView.setVisibility(View.VISIBLE);
                        log.infoIfEnabled("集合大小是:"+ListAboutGetPaperLst.size());
                        aboutGetPaperLstAdater.addItems(ListAboutGetPaperLst);
                        aboutGetPaperLstAdater.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    // Stale failures are ignored just as stale successes are.
                    if (msg.arg1 != loadSeq) break;
                    layout_yc_campaign.setVisibility(View.GONE);

                    // A failed load-more keeps the loaded rows and rolls page back. A failed first
                    // page clears everything, so the empty panel below becomes visible.
                    if (page > 1) {
                        page--;
                        mListView.setPullLoadEnable(true);
                    } else {
                        mListView.setPullLoadEnable(false);
                        ListAboutGetPaperLst.clear();
                        aboutGetPaperLstAdater.clearItems();
                        aboutGetPaperLstAdater.notifyDataSetChanged();
                    }

                    // The retry panel is shown only when there is nothing left to display.
                    if ( ListAboutGetPaperLst.size() > 0) {
                        layout_campaign.setVisibility(View.GONE);
                    } else {
                        layout_campaign.setVisibility(View.VISIBLE);
                    }
                    UndoBarController.showUndoBar(GroupBuyingActivity.this,
                            AppConfig.netBadRetryHint, GroupBuyingActivity.this, 1);
                    break;
                case 4:
                    // Categories are accepted only once. The startup request and the retry click
                    // can both fetch them, and a second arrival would otherwise duplicate the
                    // labels.
                    if (!ListTable.isEmpty()) break;
                    ListTable.addAll((List<Category>) msg.obj);
                    hotLabelAdapter.addItems(ListTable);
                    hotLabelAdapter.notifyDataSetChanged();

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_healthpaper:
                finish();
                break;
            // The empty/error panel works as a retry button. It refetches the categories only if
            // none have arrived, and it requests the current page with the current filters.
            case R.id.layout_campaign:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    layout_yc_campaign.setVisibility(View.VISIBLE);
                    // An empty ListTable means the category request never succeeded.
                    if (ListTable.size() == 0) {
                        HealthCategoryThread();
                    }
                    getGroupBuyDataThread();
                } else {
                    if (ListAboutGetPaperLst.size() > 0) {
                        layout_campaign.setVisibility(View.GONE);
                    } else {
                        layout_campaign.setVisibility(View.VISIBLE);
                    }
                    UndoBarController.showUndoBar(this, AppConfig.netErrorHint,
                            this, 1);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The clicked position is reduced by one before indexing, so list row 1 maps to the first
        // offer.
        RunRecord groupbuy = ListAboutGetPaperLst.get(position-1);
        // ------------ 打开团购网页 -----------------
        String url = groupbuy.getStartTime();
        // The buy link comes from startTime, where BUY_URL was stored. A missing link or one
        // shorter than 3 characters shows an error bar instead of opening anything.
        if(null == url || url.length()<3){
            UndoBarController.showUndoBar(this,"参数为空",this,1);
            return ;
        }
        if(!url.startsWith("http")){
            url = "http://" + url;
        }

        Uri uri = Uri.parse(url);

        Intent intent = new Intent();
        // This is the standard view action, so the link opens in whatever app handles the URI,
        // usually a browser.
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        startActivity(intent);
    }

}
