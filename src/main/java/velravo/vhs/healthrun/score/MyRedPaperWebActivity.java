/*
 * Shows a points red packet or a prize-draw result in an embedded WebView and lets the user share
 * it through the one-key share panel. onCreate reads the packet fields from the launching Intent
 * and sets up the WebView. When the network is up, it either posts message 1 to pageHandler
 * directly (prize flow) or first runs fetchPhoto on a background thread, which may replace
 * imageUrl and then posts the same message. On the main thread, pageHandler builds pageUrl and
 * shareUrl from these shared fields, loads the page and installs link and back-key handling. The
 * failed-page banner retries through the same path.
 */
package velravo.vhs.healthrun.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.msgshow.UndoBarController;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 红包分享页面
 */
public class MyRedPaperWebActivity extends Activity implements View.OnClickListener {

	private TextView titleView;
	private Button backButton;
	private ImageView shareButton;
	private WebView webView;
	private String pageUrl;
	/**
	 * Logs under the tag "des"; it traces the photo lookup result and the page URL finally chosen.
	 */
	private TagLogger logger = new TagLogger("des");
	private ProgressBar progressBar;
	private RelativeLayout failedBgLayout;
	private LinearLayout failedBannerLayout;
	private String nickName;
	private String score;
	private String imageUrl; // 此红包用户头像
	private String wishWord;
	private String shareUrl; // 分享的网页
	/**
	 * Read from the "isFromPrize" extra; it switches the titles, the share wording and which URL
	 * pageHandler loads.
	 */
	private boolean fromPrize; // 是否来自抽奖页面
	private String redPaperId; // 抽奖信息 抽奖红包Id
	/**
	 * 101 and 102 select the order pages and any other value selects the prize share page; it is 1
	 * when the extra is absent.
	 */
	private int redPaperType; // 抽奖信息 奖品Id
	private String photoApiUrl; // 获取用户头像接口
	private String toMemberId; // 送红包给我的人的Id

	// 只转义会截断参数的 & 和 #，其余字符照原样交给页面
	private static String encodeParam(String value) {
		// String.valueOf turns null into the text "null", so a missing value appears as that word
		// instead of throwing; for example "a&b" becomes "a%26b".
		return String.valueOf(value).replace("&", "%26").replace("#", "%23");
	}

	/**
	 * Title and text come from score, with prize wording when fromPrize; the title URL and link
	 * use shareUrl, so this relies on pageHandler having run first.
	 */
	private void share() {
		ShareSDK.initSDK(this);
		OnekeyShare oneKeyShare = new OnekeyShare();
		oneKeyShare.disableSSOWhenAuthorize();
		String shareTitle = "示例应用积分红包";// 分享标题
		String shareText = "我在示例应用获取了" + score + "积分红包"; // 分享文本
		if (fromPrize) {
			shareTitle = "示例应用积分抽奖";
			shareText = "我在示例应用积分抽奖中抽取了" + score + "积分";
		}
		oneKeyShare.setTitle(shareTitle);
		oneKeyShare.setTitleUrl(shareUrl);
		oneKeyShare.setText(shareText);
		oneKeyShare.setImageUrl("http://content.example/VHS-RUN/uploads/scoreFunIcons/my_red_paper_icon.png");
		oneKeyShare.setUrl(shareUrl);
		oneKeyShare.setSite(getString(R.string.app_name));
		oneKeyShare.setSiteUrl("http://download.example/healthrun/download.html");
		oneKeyShare.show(this);
	}

	/**
	 * Posts toMemberId to photoApiUrl on a new thread so the network call stays off the main
	 * thread.
	 */
	private void fetchPhoto(final String nickName) {
		Thread loadPageThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("memberId", toMemberId));
					String strResult = HttpUtil.post(
							AppConfig.connectTimeout,
							AppConfig.connectTimeout, photoApiUrl, params);
					logger.infoIfEnabled("getPhotoThread strResult "
							+ strResult);
					// A response counts as an avatar URL only if it is longer than 20 characters
					// and contains a slash; an empty or short error reply keeps the imageUrl from
					// the Intent.
					if (strResult != null && strResult.length() > 20
							&& strResult.contains("/")) {
						imageUrl = strResult;
					}
				} catch (Exception e) {
					e.printStackTrace();
					logger.infoIfEnabled("getPhotoThread strResult " + e);
				} finally {
					// Runs on success, on an unusable reply and on exception alike, so the page
					// always loads with whatever imageUrl holds.
					Message message = Message.obtain();
					message.what = 1;
					pageHandler.sendMessage(message);
				}

			}
		});
		loadPageThread.start();
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so handleMessage runs
	 * on the main thread and may touch views after fetchPhoto's worker thread.
	 */
	private Handler pageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				// nickName and wishWord go through encodeParam, while score and imageUrl are
				// appended as they are.
				pageUrl = "http://content.example/VHS-RUN/Tpl/"
						+ "choujiang/hongbao.html"
						+ "?score="
						+ score
						+ "&nickname="
						+ encodeParam(nickName)
						+ "&wishWord="
						+ encodeParam(wishWord)
						+ "&imageUrl=" + imageUrl;
				try {
					if (!fromPrize) {
						// The red-packet share link uses full UTF-8 form encoding (a space becomes
						// "+"), unlike the lighter escaping of the page URL.
						shareUrl = "http://content.example/VHS-RUN/Tpl/"
								+ "choujiang/share.html" + "?score=" + score
								+ "&nickname="
								+ URLEncoder.encode(nickName, "utf-8")
								+ "&wishWord="
								+ URLEncoder.encode(wishWord, "utf-8")
								+ "&imageUrl=" + imageUrl;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// In the prize flow, types 101 and 102 hide the share button and load an order
				// page with type=1 or type=2. A wishWord longer than 5 characters picks the done
				// page, and anything else picks the writer page; for example, "abc" (3 characters)
				// leads to the writer page.
				if (fromPrize) {
					if (redPaperType == 101) {
						shareButton.setVisibility(View.GONE);
						if (wishWord != null && wishWord.length() > 5) {
							pageUrl = "http://service.example/"
							          + "index.php?m=TwoInterface&a=dingdanDone"
							          + "&id=" + redPaperId
							          + "&type=1";
						} else {
							pageUrl = "http://service.example/"
							    + "index.php?m=TwoInterface&a=dingdanWriter"
							    + "&id=" + redPaperId
							    + "&type=1";
						}
					} else if (redPaperType == 102) {
						shareButton.setVisibility(View.GONE);
						if (wishWord != null && wishWord.length() > 5) {
							pageUrl = "http://service.example/"
							+ "index.php?m=TwoInterface&a=dingdanDone"
							+ "&id=" + redPaperId
							+ "&type=2";
						} else {
							pageUrl = "http://service.example/"
							+ "index.php?m=TwoInterface&a=dingdanWriter"
							    + "&id=" + redPaperId
								+ "&type=2";
						}
					} else {
						// Other prize types display and share the same page, carrying only the
						// score.
						shareUrl = "http://service.example/VHS-RUN/Tpl/"
								+ "choujiang/zhuabPanShare.html" + "?&score="
								+ score;
						pageUrl = shareUrl;
					}
				}
				logger.infoIfEnabled(pageUrl);
				webView.loadUrl(pageUrl);

				// Installed again on every message 1, replacing the previous client. Finishing
				// hides the progress bar, and an error also shows the failure layouts whose banner
				// triggers a retry.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);
						progressBar.setVisibility(View.GONE);
						failedBgLayout.setVisibility(View.VISIBLE);
						failedBannerLayout.setVisibility(View.VISIBLE);
					}

					// 链接在当前WebView中打开
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Every link the page follows opens in this WebView rather than being
						// handed to another app; returning true marks the load as handled.
						view.loadUrl(url);
						return true;
					}
				});

				webView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View view, int keyCode, KeyEvent event) {
						// Only key-down is handled: back steps through web history while possible
						// and closes the activity once history is empty, consuming the key in both
						// cases.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if ((keyCode == KeyEvent.KEYCODE_BACK)
									&& webView.canGoBack()) {
								webView.goBack();
								return true;
							} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
								finish();
								return true;
							}
						}
						return false;
					}
				});
			}
				break;
			default:
				break;
			}
		}
	};

	private Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 101 shows the cancelled toast, 102 shows the success toast, and other codes are
			// ignored.
			case 101:// 分享取消
				Toast.makeText(MyRedPaperWebActivity.this, "已取消分享",
						Toast.LENGTH_LONG).show();
				break;
			case 102:
				Toast.makeText(MyRedPaperWebActivity.this, "分享成功",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.layout_page_failed_banner_detail:
			// On retry with a network, the failure layouts are hidden and the progress bar shown.
			// If no pageUrl has been built yet, the startup path runs again; otherwise the built
			// URL is reloaded.
			if (NetworkUtil.isNetworkAvailable(this)) {
				progressBar.setVisibility(View.VISIBLE);
				failedBgLayout.setVisibility(View.GONE);
				failedBannerLayout.setVisibility(View.GONE);
				if (pageUrl == null) {
					if (fromPrize) {
						pageHandler.sendEmptyMessage(1);
					} else {
						fetchPhoto(nickName);
					}
				} else {
					webView.loadUrl(pageUrl);
				}
			} else {
				UndoBarController.showUndoBar(this, AppConfig.netErrorHint,
						1);
			}
			break;
		case R.id.shareIV:
			share();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_my_paper_share);
		titleView = (TextView) findViewById(R.id.tv_title_banner_detail);
		App.getInstance().addActivity(this);
		Intent intent = this.getIntent();
		// Reset before reading, so a missing Intent leaves the red-packet flow.
		fromPrize = false;
		if (intent != null) {
			nickName = intent.getStringExtra("nickName");
			score = intent.getStringExtra("score");
			imageUrl = intent.getStringExtra("imageUrl");
			wishWord = intent.getStringExtra("wishWord");
			fromPrize = intent.getBooleanExtra("isFromPrize", false);
			redPaperType = intent.getIntExtra("redPaperType", 1);
			// Read under the key "redPaerId" exactly as spelled, so the launching side must use
			// the same key.
			redPaperId = intent.getStringExtra("redPaerId");
			toMemberId = intent.getStringExtra("sendToMeMemberId");
		}
		backButton = (Button) findViewById(R.id.backBtn);
		backButton.setText("我的红包");
		if (fromPrize) {
			backButton.setText("我的抽奖");
			titleView.setText("抽奖详细");
		}
		shareButton = (ImageView) findViewById(R.id.shareIV);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// 加载失败时显示的布局
		failedBgLayout = (RelativeLayout) findViewById(R.id.layout_page_failed_bg_banner_detail);
		failedBannerLayout = (LinearLayout) findViewById(R.id.layout_page_failed_banner_detail);
		progressBar = (ProgressBar) findViewById(R.id.pb_banner_detail);
		progressBar.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.wv_banner_detail);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is on and zoom is off; the wide viewport with overview mode fits the page to
		// the screen width, and no-cache forces each load to fetch afresh.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		photoApiUrl = "http://service.example/"
				+ "index.php?m=TwoInterface&a=getPhotoByNickName";

		failedBannerLayout.setOnClickListener(this);

		// Page alert and confirm calls become native dialogs that cannot be dismissed by tapping
		// outside, so the page's JsResult is always answered through a button; returning true
		// tells the WebView the dialog is handled.
		webView.setWebChromeClient(new WebChromeClient() {
			// alert
			@Override
			public boolean onJsAlert(WebView webView, String url,
					String message, final JsResult jsresult) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyRedPaperWebActivity.this);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								jsresult.confirm();

							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

			// confirm
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult jsresult) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyRedPaperWebActivity.this);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								jsresult.confirm();
							}
						});
				builder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								jsresult.cancel();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}
		});
		// Both start paths end in pageHandler message 1; the red-packet flow looks up the sender's
		// photo first.
		if (NetworkUtil.isNetworkAvailable(this)) {
			progressBar.setVisibility(View.VISIBLE);
			if (fromPrize) {
				Message message = Message.obtain();
				message.what = 1;
				pageHandler.sendMessage(message);
			} else {
				fetchPhoto(nickName);
			}
		} else {
			// With no network, the failure layouts appear at once so their banner can retry later.
			failedBgLayout.setVisibility(View.VISIBLE);
			failedBannerLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			UndoBarController.showUndoBar(this, AppConfig.netErrorHint,
					1);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate.
		App.getInstance().removeActivity(this);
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
