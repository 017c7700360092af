/*
 * Shows a paged list of health papers under a horizontal strip of categories, fetching both from a
 * server on worker threads. Creation starts loadCategories; its success message (4) fills the
 * strip and chains into loadPapers for the first page. Paper results return as message 1, tagged
 * with a request counter so the handler drops replies that a later request has replaced, while
 * failures return as message 3 and wipe the list. Pull-to-refresh, load-more, category taps and
 * taps on the empty layout all lead back to loadPapers. Tapping a paper opens its detail URL in
 * WebMainTwoActivity.
 */
package velravo.vhs.healthrun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.HealthPaperAdapter;
import velravo.vhs.healthrun.adapter.HotLabelAdapter;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.entity.TextQuintet;
import velravo.vhs.healthrun.entity.Category;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.web.WebMainTwoActivity;
import velravo.vhs.healthrun.widget.HorizontalListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康报
 */
public class PaperListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, UndoBarController.UndoListener {
	private static final TagLogger log = LoggerProvider.getLogger();


	private XListView paperListView;

	private HealthPaperAdapter paperAdapter;
	private List<TextQuintet> papers;
	RelativeLayout loadingLayout;
	RelativeLayout emptyLayout;
	TextView emptyTextView;

	/**
	 * Written by both worker threads as they parse responses, and read only inside the parse that
	 * set it.
	 */
	private String resultCode;

	private String paperListUrl;
	/**
	 * One-based page number sent with each paper request; loadNextPage raises it, and refresh,
	 * category change and failure set it back to 1.
	 */
	int page = 1;
	/**
	 * Raised on the calling thread for each loadPapers call; the handler compares it with the
	 * value a reply carries, so only the newest request's reply is shown.
	 */
	private int paperRequest;
	private Handler handler;
	/**
	 * Total page count as the server's string, compared as text with page rather than parsed to a
	 * number.
	 */
	String totalPage;
	ImageView backButton;
	TextQuintet currentPaper;

	private List<Category> categories;
	private HorizontalListView categoryList;
	private HotLabelAdapter categoryAdapter;
	/**
	 * Fixed category code sent with both the category request and every paper request.
	 */
	String categoryCode = "01";
	/**
	 * Sub-category filter for paper requests; the empty string is what the synthetic "全部" entry
	 * carries, so the first load and that entry request the same list.
	 */
	String subCode = "";
	Category currentCategory;
	private String categoryUrl;
	String subTitle = null;
	String subName = null;
	String cover = null;
	String keyword = null;
	
	String memberId;
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Posts the category code and, on result "8", appends a synthetic "全部" entry and then one
	 * Category per data element to the shared categories list, then sends message 4. A null
	 * response, any other result code or an exception falls through to message 3 instead.
	 */
	public void loadCategories(){
		  new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("category_cd", categoryCode));
						String response = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, categoryUrl, params);
						if (response != null) {
							log.infoIfEnabled("AsubData is " + response);
							JSONObject jsonObject = new JSONObject(response);
							resultCode = jsonObject.getString("result");
							if (resultCode.equals("8")) {
								if (jsonObject.has("data")) {
									JSONArray categoryArray = jsonObject.getJSONArray("data");
									currentCategory = new Category();
									currentCategory.setText1("");
									currentCategory.setText2("全部");
									currentCategory.setText3("null");
									// The synthetic entry goes first, so strip position 0 always
									// clears the sub-category filter.
									categories.add(currentCategory);
									for (int i = 0; i < categoryArray.length(); i++) {
										currentCategory = new Category();
										JSONObject tempObject = categoryArray.getJSONObject(i);
										if (tempObject.has("sub_cd")) {
											currentCategory.setText1(tempObject.getString("sub_cd"));
										}
										if (tempObject.has("sub_name")) {
											currentCategory.setText2(tempObject.getString("sub_name"));
										}
										categories.add(currentCategory);
									}
								} 
								// Message 4 is sent on result "8" even when no data array came
								// back, in which case only the "全部" entry was added.
								Message message = Message.obtain();
								message.what = 4;
								uiHandler.sendMessage(message);
								// Returning here keeps the success path from also reaching the
								// failure message below.
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message message = Message.obtain();
					message.what = 3;
					uiHandler.sendMessage(message);
				}
			}).start();
	  }
	
	public void loadPapers() {
		// The counter is captured before the thread starts, so each reply carries the number of
		// its own request. Example: a refresh makes request 3 and a category tap then makes
		// request 4; if request 3's reply lands afterwards, arg1 3 differs from paperRequest 4 and
		// the handler discards it.
		final int request = ++paperRequest;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each call fills its own list, which is merged into papers only on the handler's
				// thread.
				final List<TextQuintet> loaded = new ArrayList<TextQuintet>();
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("category_cd", categoryCode));
					params.add(new BasicNameValuePair("sub_cd", subCode));
					params.add(new BasicNameValuePair("page", "" + page));
					
					String response = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout, paperListUrl, params);
					if (response != null) {
						log.infoIfEnabled("return from server is " + response);
						JSONObject jsonObject = new JSONObject(response);
						resultCode = jsonObject.getString("result");
						if (resultCode.equals("8")) {
							JSONObject tempData = jsonObject.getJSONObject("data");
							if(tempData.has("total_page")){
								totalPage = tempData.getString("total_page");
							}
							if(tempData.has("paper_data")){
								JSONArray paperArray = tempData.getJSONArray("paper_data");
								for (int i = 0; i < paperArray.length(); i++) {
									currentPaper = new TextQuintet();
									JSONObject tempObject = paperArray.getJSONObject(i);
									if (tempObject.has("paper_id")) {
										currentPaper.setText1(tempObject.getString("paper_id"));
									}
									if (tempObject.has("title")) {
										currentPaper.setText2(tempObject.getString("title"));
									}
									if (tempObject.has("cover")) {
										currentPaper.setText3(tempObject.getString("cover"));
									}
									if (tempObject.has("content")) {
										currentPaper.setText4(tempObject.getString("content"));
									}
									if (tempObject.has("publish_time")) {
										currentPaper.setText5(tempObject.getString("publish_time"));
									}
									loaded.add(currentPaper);
								} 
								Message message = Message.obtain();
								message.what = 1;
								message.obj = loaded;
								// arg1 carries the request number that the handler checks against
								// paperRequest.
								message.arg1 = request;
								uiHandler.sendMessage(message);
							}
						} else if (resultCode.equals("9")) {
							Message message = Message.obtain();
							message.what = 3;
							uiHandler.sendMessage(message);
						}
					} else {
						Message message = Message.obtain();
						message.what = 3;
						uiHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 3;
					uiHandler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Receives the worker threads' messages on the thread that built the fragment, so all view and
	 * adapter changes happen there.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				if (message.arg1 != paperRequest) {
					break;
				}
				// Each page is appended to papers, and the adapter is then cleared and refilled
				// with the whole list, so the adapter always mirrors papers.
				papers.addAll((List<TextQuintet>) message.obj);
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				paperListView.setPullLoadEnable(true);
				// A total of "0" means the server has no papers, so the empty message shows and
				// load-more is turned off.
				if (totalPage.equals("0")) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyTextView.setText("暂无时讯");
					paperListView.setVisibility(View.INVISIBLE);
					paperListView.setPullLoadEnable(false);
				} else {
					if(totalPage.equals("1")){
						paperListView.setPullLoadEnable(false);
					}
					// On the last page load-more is turned off; for example page 3 with total_page
					// "3" compares "3" with "3" and disables it.
					if(("" + page).equals(totalPage)){
						paperListView.setPullLoadEnable(false);
					}
					paperAdapter.clear();
					paperListView.setVisibility(View.VISIBLE);
					log.infoIfEnabled("集合大小是:" + papers.size());
					paperAdapter.addAll(papers);
					paperAdapter.notifyDataSetChanged();
				}
				break;
			// Any failure discards everything loaded so far and sets page back to 1, so the next
			// attempt starts from the first page.
			case 3:
				loadingLayout.setVisibility(View.GONE);
				paperListView.setPullLoadEnable(false);
				papers.clear();
				page = 1;
				paperAdapter.clear();
				paperAdapter.notifyDataSetChanged();
				// papers was cleared above, so this always shows the empty layout, which doubles
				// as the retry button in onClick.
				if (papers.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				UndoBarController.showUndoBar(getActivity(), AppConfig.netBadRetryHint, PaperListFragment.this, 1);
				break;

			// Categories are ready, so the first page of papers is requested with the current
			// sub-category.
			case 4:
				categoryAdapter.addItems(categories);
				categoryAdapter.notifyDataSetChanged();
				loadPapers();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The empty layout acts as a retry: if categories never loaded it retries them, which chains
	 * into papers, and otherwise it reloads papers only.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_campaign:
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				loadingLayout.setVisibility(View.VISIBLE);
				if(categories.size() == 0){
					  loadCategories();
				} else {
					loadPapers();
				}
			} else {
				if (papers.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint, PaperListFragment.this, 1);
			}
			break;
		// The back icon closes the hosting activity.
		case R.id.iv_healthpaper:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_healthpaper, container, false);
		super.onCreate(savedInstanceState);
		categories =new ArrayList<>();
		categoryList = (HorizontalListView) view.findViewById(R.id.lv_hotLabel);
		categoryAdapter = new HotLabelAdapter(getActivity());
		categoryList.setAdapter(categoryAdapter);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					categoryAdapter.setSelectedPosition(position);
					loadingLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					// Choosing a category sets its sub code as the filter, empties the list and
					// restarts from page 1.
					currentCategory = categories.get(position);
					subCode = currentCategory.getText1();
					page = 1;
					papers.clear();
					paperAdapter.clear();
					loadPapers();
					categoryAdapter.notifyDataSetChanged();
				} else {
					loadingLayout.setVisibility(View.GONE);
					UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint, PaperListFragment.this, 1);
				}
			}
		});
		backButton = (ImageView) view.findViewById(R.id.iv_healthpaper);
		backButton.setOnClickListener(this);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.layout_yc_campaign);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.layout_campaign);
		emptyLayout.setVisibility(View.GONE);
		emptyLayout.setOnClickListener(this);
		emptyTextView = (TextView) view.findViewById(R.id.tv_campaign_sjjzsb);
		paperAdapter = new HealthPaperAdapter(getActivity());
		papers = new ArrayList<TextQuintet>();
		paperListView = (XListView) view.findViewById(R.id.xListView);
		paperListView.setXListViewListener(refreshListener);
		paperListView.setPullLoadEnable(false);
		handler = new Handler();
		paperListView.setAdapter(paperAdapter);
		paperListView.setOnItemClickListener(this);
		paperListUrl = "http://news.example/index.php?m=Interface&a=getPaperLst";
		categoryUrl = "http://news.example/index.php?m=Interface&a=getPaperCategory";
		// Member id from the stored user info, empty if none is stored, appended to each detail
		// URL.
		memberId = getActivity().getSharedPreferences("user_info", 0).getString("member_id", "");

 		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadCategories();
 		} else {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint, PaperListFragment.this, 1);
		}
		return  view;
	}

	/**
	 * Clears both the list and the adapter before requesting page 1, so the first reply replaces
	 * the old content instead of adding to it.
	 */
	private void refreshData() {
		paperListView.setPullLoadEnable(false);
		loadingLayout.setVisibility(View.VISIBLE);
		papers.clear();
		paperAdapter.clear();
		paperAdapter.notifyDataSetChanged();
		page = 1;
		loadPapers();
	}

	/**
	 * At the last page this shows a notice instead of requesting; otherwise it asks for the next
	 * page, which the handler appends to papers.
	 */
	private void loadNextPage() {
		if(("" + page).equals(totalPage)){
			paperListView.setPullLoadEnable(false);
			Toast.makeText(getActivity(), "没有更多内容了！", Toast.LENGTH_SHORT).show();
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			page = page + 1;
			loadPapers();
		}
	}

	/**
	 * Both callbacks wait 200 ms on the fragment's handler and stop the refresh and load-more
	 * indicators as soon as the request starts, not when it finishes.
	 */
	private XListView.XListViewListener refreshListener = new XListView.XListViewListener() {

		public void onRefresh() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						refreshData();
						finishRefreshing();
					} else {
						UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint, PaperListFragment.this, 1);
						finishRefreshing();
					}

				}
			}, 200);
		}

		public void onLoadMore() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						loadNextPage();
						finishRefreshing();
					} else {
						UndoBarController.showUndoBar(getActivity(), AppConfig.netErrorHint, PaperListFragment.this, 1);
						finishRefreshing();
					}
				}
			}, 200);
		}
	};

	private void finishRefreshing() {
		paperListView.stopRefresh();
		paperListView.stopLoadMore();
		// Stamps the list's refresh label with the current time in the device locale.
		paperListView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Positions reported by the list run one higher than indexes in papers, so position 1 opens
	 * papers[0].
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentPaper = new TextQuintet();
		currentPaper = papers.get(position - 1);
		// The detail URL is built from the paper id and the member id, which is empty when no user
		// is stored.
		String paperUrl = "http://news.example/index.php?m=Interface&a=getPaperDetail&paper_id="+currentPaper.getText1()+"&member_id="+memberId;
		Intent intent = new Intent();
		intent.putExtra("pageTitle",currentPaper.getText2());
		intent.putExtra("urlStr", paperUrl);
		intent.putExtra("returnType", 12);
		intent.setClass(getActivity(), WebMainTwoActivity.class);
		startActivity(intent);
	}

	/**
	 * The undo bar shown on failures only informs; pressing it does nothing here.
	 */
	@Override
	public void onUndo(Parcelable token) {
	}

}
