/*
 * Hosts one web page in a bridge-enabled WebView inside a native title bar with back and finish
 * buttons. onCreate reads the URL, title and return mode from the launching intent, configures the
 * WebView and its two clients, then calls injectionJSMethod to register handlers that page scripts
 * call by name to set the title, open another app, read the device position or dial a number. The
 * hardware back key, both buttons and the script-callable goBack share the back handling and keep
 * webPageCount in step with the web history. Location runs through the AMap client: activate
 * starts one fix, onLocationChanged caches it in shared preferences and answers the waiting bridge
 * callback, and deactivate tears the client down.
 */
package velravo.vhs.healthrun.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.util.UserParams;
import velravo.vhs.healthrun.msgshow.UndoBarController;

import org.json.JSONObject;

/**
 * The activity is its own click listener, location listener and location source, so the bridge
 * handler calls the activate/deactivate pair directly rather than through a map.
 */
@SuppressWarnings("deprecation")
public class WebMainTwoActivity extends Activity implements View.OnClickListener, AMapLocationListener, LocationSource {

    private Button btn_back;
    private Button finishBtn;
    private TextView tv_title;
    private ProgressBar progBar;
    private BridgeWebView webView;
    private TagLogger log = new TagLogger("WebMainTwoActivity");
    private String page_url;
    private String pageTitle;
    private UserParams urlUtil;
    private Button backRightBtn;
    private RelativeLayout layout_page_failed_bg;
    private LinearLayout layout_page_failed;
    /**
     * Back-button mode from the intent extra "returnType", one of the three constants below.
     */
    private int returnType;
    /**
     * Rough depth of in-page navigation: it starts at 1, rises on each intercepted navigation and
     * falls on each back step. goBack finishes the activity when it is below 2.
     */
    private int webPageCount = 1;
    private ClipboardManager myClipboard;
    /**
     * Bridge callback of the latest getLonAndLat request that needed a fresh fix, answered by
     * onLocationChanged. A second request before the fix arrives replaces the first, so only the
     * newer caller is answered.
     */
    private CallBackFunction webviewFunction;
    /**
     * Assigned in the getLonAndLat handler before activate is called, and used by
     * onLocationChanged to store the fix; the location flow relies on that order.
     */
    private SharedPreferences locationSharePref;
    /**
     * WEB_HAS_HOME_BTN shows a home icon and finishes on back. WEB_HAS_RETRUN_BTN steps back
     * through the web history and reveals the finish button after navigation. WEB_NO_HOME_BTN
     * shows the back icon but finishes at once, like the home mode.
     */
    public static final int WEB_HAS_HOME_BTN = 11;
    public static final int WEB_HAS_RETRUN_BTN = 12;
    public static final int WEB_NO_HOME_BTN = 13;
    /**
     * Non-null only while a fix is being sought: activate creates it, and deactivate destroys it
     * and clears this field.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private ProgressBar progressbar;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Builds the screen in a fixed order: views, WebView settings, intent data, the two clients
     * and the key listener, and only then the first load. This way every listener is set before a
     * page can load.
     */
    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_main_two_activity);
        // Registers with the application's activity list; onDestroy removes it again.
        App.getInstance().addActivity(this);
        btn_back = (Button) findViewById(R.id.backBtn);
        finishBtn = (Button) findViewById(R.id.finishBtn);

        btn_back.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        finishBtn.setVisibility(View.GONE);

        layout_page_failed_bg = (RelativeLayout) findViewById(R.id.layout_page_failed_bg_banner_detail);
        layout_page_failed = (LinearLayout) findViewById(R.id.layout_page_failed_banner_detail);
        tv_title = (TextView) findViewById(R.id.tv_title);
        progBar = (ProgressBar) findViewById(R.id.webViewProgressPar);
        webView = (BridgeWebView) findViewById(R.id.webViewMain);
        WebSettings webSettings = webView.getSettings();
        urlUtil = UserParams.getInstance(WebMainTwoActivity.this);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Geolocation permissions granted to the page are kept in the app-private "database"
        // directory.
        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", MODE_PRIVATE).getPath());
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Page scripts reach goBack/init through the "MobileLaw" object
        webView.addJavascriptInterface(this, "MobileLaw");
        webView.requestFocus();

        // Bridge messages sent by the page without a handler name go to the library's
        // DefaultHandler.
        webView.setDefaultHandler(new DefaultHandler());

        Intent intent = getIntent();
        // Reset to 1 for the first page, the baseline that goBack compares against.
        webPageCount = 1;
        if (intent != null) {
            String backTitle = intent.getStringExtra("backTitle");
            pageTitle = intent.getStringExtra("pageTitle");
            page_url = intent.getStringExtra("urlStr");
            // Without the extra, the home-button mode is used.
            returnType = intent.getIntExtra("returnType", WEB_HAS_HOME_BTN);

            // The intent URL goes through UserParams.resolveParams, and page_url holds that
            // resolved form until a page finishes.
            page_url = urlUtil.resolveParams(page_url);

            if (returnType == WEB_HAS_HOME_BTN) {
                btn_back.setBackgroundResource(R.drawable.btn_home);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                }
            }

            if (returnType == WEB_HAS_RETRUN_BTN || returnType == WEB_NO_HOME_BTN) {
                btn_back.setBackgroundResource(R.drawable.back);
            }

            tv_title.setText(pageTitle);
        }

        webView.setWebChromeClient(new WebChromeClient() {

            // Shows JS alert() as a native dialog
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebMainTwoActivity.this);
                // Both JS dialogs use the same fixed title string and cannot be cancelled, so the
                // waiting script resumes only when a button calls confirm or cancel on the
                // JsResult.
                builder.setTitle("\u63d0\u793a");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                // Returning true tells the WebView the dialog is handled here, so it shows none of
                // its own.
                return true;
            }

            // Shows JS confirm() as a native dialog
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebMainTwoActivity.this);
                builder.setTitle("\u63d0\u793a");
                builder.setMessage(message);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    progBar.setVisibility(View.GONE);
                } else {
                    if (View.INVISIBLE == progBar.getVisibility())
                        progBar.setVisibility(View.VISIBLE);

                    progBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }

            /**
             * Uses the page title only when it is short and not the generic platform title.
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title of 2 to 11 characters replaces the bar text; for example, a 6-character
                // title is shown. A null title, or one of 1 or 12+ characters, restores the
                // intent's pageTitle. A short title equal to the excluded string leaves the
                // current text unchanged.
                if (title != null && title.length() > 1 && title.length() < 12) {
                    if (!title.equals("\u5458\u5de5\u79fb\u52a8\u5065\u5eb7\u7ba1\u7406\u5e73\u53f0")) {
                        tv_title.setText(title);
                    }
                } else {
                    tv_title.setText(pageTitle);
                }
            }
        });

        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView viewNew, String url) {
                super.onPageFinished(viewNew, url);

                // The last finished URL is kept, so a retry from the failure layout reloads the
                // page the user was on rather than the intent URL.
                page_url = url;

                // Same title rule as onReceivedTitle, applied again once the page has finished.
                String title = viewNew.getTitle();
                if (title != null && title.length() > 1 && title.length() < 12) {
                    if (!title.equals("\u5458\u5de5\u79fb\u52a8\u5065\u5eb7\u7ba1\u7406\u5e73\u53f0")) {
                        tv_title.setText(title);
                    }
                } else {

                    tv_title.setText(pageTitle);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Shows the failure layout when the page cannot be loaded
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failure layout stays visible until the user taps it while a network is
                // connected; onClick then hides it and reloads page_url.
                super.onReceivedError(view, errorCode, description, failingUrl);

                layout_page_failed_bg.setVisibility(View.VISIBLE);
                layout_page_failed.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView viewNew, String urlNew) {
                // Raised before the tel: check, so a dialer link also counts as a navigation. The
                // back key and goBack lower it again.
                webPageCount++;

                // In return mode any navigation reveals the finish button; goBack hides it again
                // once the count drops below 2.
                if (returnType == WEB_HAS_RETRUN_BTN) {
                    finishBtn.setVisibility(View.VISIBLE);
                }

                // tel: links go to the dialer through ACTION_VIEW, and returning true keeps the
                // WebView from loading them. Any other URL goes to BridgeWebViewClient, which the
                // bridge library uses for its own message URLs.
                if (urlNew.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNew));
                    startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(viewNew, urlNew);
                }
            }
        });

        // Back key navigates the web history first
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // With no history left, returning false passes the key on, so the activity's
                // default back handling applies.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            // Lowered together with goBack so the count keeps matching the history
                            // depth that goBack(String) relies on.
                            webPageCount = webPageCount - 1;
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        layout_page_failed.setOnClickListener(this);

        // With no connection the page is not loaded at all. The failure layout and a hint are
        // shown, and a tap on the layout retries the load.
        if (!NetworkUtil.isNetworkConnected(WebMainTwoActivity.this)) {
            layout_page_failed_bg.setVisibility(View.VISIBLE);
            layout_page_failed.setVisibility(View.VISIBLE);
            UndoBarController.showUndoBar(WebMainTwoActivity.this, AppConfig.netErrorHint, 1);
        } else

            webView.loadUrl(page_url);

        injectionJSMethod();
    }

    /**
     * Registers the named handlers that page scripts call through the bridge. Each handler parses
     * a JSON string; a parse failure or a missing key is caught and printed, and the page then
     * gets no reply.
     */
    private void injectionJSMethod() {
        // Lets the page set the navigation title
        webView.registerHandler("updateNavigationTitle", new BridgeHandler() {

            @Override
            public void handler(String response, CallBackFunction callback) {

                try {
                    JSONObject jsoData = new JSONObject(response);
                    String title = jsoData.getString("title");

                    // A reply is sent only for a non-empty title: {"title":"Steps"} gets
                    // {"result":"ok"}, while {"title":""} gets nothing.
                    if (title != null && !title.isEmpty()) {
                        tv_title.setText(title);

                        JSONObject jsoDataNew = new JSONObject();
                        jsoDataNew.put("result", "ok");

                        callback.onCallBack(jsoDataNew.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens WeChat and copies the given name to the clipboard
        webView.registerHandler("openWeiXin", new BridgeHandler() {

            @Override
            public void handler(String response, CallBackFunction callback) {

                try {

                    JSONObject jsoData = new JSONObject(response);

                    String name = jsoData.getString("name");

                    Intent intent = new Intent();

                    // Launches the named launcher activity of another app in a new task. If that
                    // app is not installed, startActivityForResult throws, and the catch below
                    // skips the clipboard step.
                    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);

                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.setComponent(comp);

                    startActivityForResult(intent, 0);

                    if (name != null && name.length() > 0) {
                        // The name is copied under the label "text", and an undo bar shows a fixed
                        // message built around the name.
                        ClipData myClip = ClipData.newPlainText("text", name);
                        myClipboard.setPrimaryClip(myClip);
                        String showInfo = "\u5df2\u590d\u5236\u201c" + name + "\u201d\u5230\u7c98\u8d34\u677f";
                        UndoBarController.showUndoBar(WebMainTwoActivity.this, showInfo, 2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Returns cached coordinates, or starts locating if they are older than "duration" seconds
        webView.registerHandler("getLonAndLat", new BridgeHandler() {

            @Override
            public void handler(String response, CallBackFunction callback) {

                try {

                    // Saved before parsing so that onLocationChanged can answer this request later
                    // when a fresh fix is needed.
                    webviewFunction = callback;

                    JSONObject jsoData = new JSONObject(response);
                    String duration = jsoData.getString("duration");

                    if (duration != null && !duration.isEmpty()) {

                        locationSharePref = getSharedPreferences("user_location", MODE_PRIVATE);
                        // The "0.0" defaults apply only when no fix is stored, and that case goes
                        // to activate instead of being returned.
                        String lat = locationSharePref.getString("vhealthLat", "0.0");
                        String lon = locationSharePref.getString("vhealthLon", "0.0");

                        long currentTimeLong = System.currentTimeMillis();
                        // Stored in whole seconds by onLocationChanged, so it is compared with the
                        // current time divided by 1000.
                        long latTimeLong = locationSharePref.getLong("vhealthLatLonTime", 0);

                        if (latTimeLong > 0) {
                            // Example: duration "300", stored time 1000 s, now 1400000 ms, i.e.
                            // 1400 s. Since 400 > 300, a new fix is requested; at 1200 s the
                            // cached pair would be returned instead. A non-numeric duration makes
                            // Long.valueOf throw, and no reply is sent.
                            if ((currentTimeLong / 1000 - latTimeLong) > Long.valueOf(duration)) {
                                // The reply comes later from onLocationChanged through
                                // webviewFunction. activate does nothing if a client is already
                                // running.
                                activate(null);
                            } else {

                                JSONObject jsoDataNew = new JSONObject();
                                jsoDataNew.put("lon", lon);
                                jsoDataNew.put("lat", lat);

                                callback.onCallBack(jsoDataNew.toString());

                            }
                        } else {
                            activate(null);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Asks for confirmation, then calls the given number
        webView.registerHandler("callPhone", new BridgeHandler() {

            @Override
            public void handler(String response, CallBackFunction callback) {

                try {
                    JSONObject jsoData = new JSONObject(response);
                    final String phoneNumber = jsoData.getString("phoneNumber");

                    if (phoneNumber != null && !phoneNumber.isEmpty()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(WebMainTwoActivity.this);
                        builder.setTitle("\u63d0\u793a");
                        builder.setMessage("\u60a8\u662f\u5426\u8981\u62e8\u6253\u7535\u8bdd\uff1a" + phoneNumber);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Uses the CALL action, which places the call directly, unlike the
                                // ACTION_VIEW used for tel: links in shouldOverrideUrlLoading.
                                Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber));
                                startActivity(phoneIntent);

                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setCancelable(false);
                        builder.create();
                        builder.show();

                        // The page is answered "ok" as soon as the dialog is shown, whatever the
                        // user then chooses.
                        JSONObject jsoDataNew = new JSONObject();
                        jsoDataNew.put("result", "ok");

                        callback.onCallBack(jsoDataNew.toString());

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Unregisters from the application, then hides, empties and destroys the WebView and clears
     * the field, then strips the window's decor view of its children.
     */
    protected void onDestroy() {
        super.onDestroy();

        App.getInstance().removeActivity(this);

        if (webView != null) {
            webView.getSettings().setDisplayZoomControls(false);
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        ViewGroup rootView = ((ViewGroup) getWindow().getDecorView());
        if (rootView != null) {
            rootView.removeAllViews();
        }
    }

    /**
     * Callable by page scripts as MobileLaw.init; it has no effect.
     */
    @JavascriptInterface
    public void init(Object arg) {
    }

    /**
     * Trace in return mode: with a count of 3, "back" lowers it to 2 and goes back, keeping the
     * finish button. From 2 it drops to 1, goes back and hides the button. At 1 the activity
     * finishes. "finish" always finishes, and the other modes finish on any argument.
     */
    @SuppressWarnings({"unused"})
    @JavascriptInterface
    public void goBack(String arg) {
        // A null argument does nothing.
        if (arg != null) {
            if (arg.equals("finish")) {

                finish();

            } else if (returnType == WEB_HAS_RETRUN_BTN) {

                if (webPageCount < 2) {
                    finish();
                } else {
                    webPageCount = webPageCount - 1;
                    // A page's script calls this off the main thread, where views may not be touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.goBack();

                            // Checked after going back, so stepping from 2 pages to 1 hides the
                            // finish button.
                            if (webPageCount < 2) {
                                finishBtn.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } else
                finish();
        }
    }

    /**
     * Both buttons route through goBack, so they follow the same mode rules as a script call; any
     * value other than "finish" counts as a back step.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.backBtn:
                goBack("back");
                break;

            case R.id.finishBtn:
                goBack("finish");
                break;

            case R.id.layout_page_failed_banner_detail:
                if (NetworkUtil.isNetworkConnected(this)) {
                    layout_page_failed_bg.setVisibility(View.GONE);
                    layout_page_failed.setVisibility(View.GONE);
                    // Reloads page_url, which is the last finished URL if any page has completed,
                    // otherwise the resolved intent URL.
                    webView.loadUrl(page_url);
                } else {

                    UndoBarController.showUndoBar(this, AppConfig.netErrorHint, 1);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {

            log.infoIfEnabled("onLocationChanged lat " + amapLocation.getLatitude() + " lan " + amapLocation.getLongitude() + " error info " + amapLocation.getErrorInfo() + " erro code" + amapLocation.getErrorCode());
            // A failed request carries no position: nothing is stored or handed to the page.
            if (amapLocation.getErrorCode() != 0) {
                deactivate();
                return;
            }

            double currentLatitude = amapLocation.getLatitude();
            double currentLongitude = amapLocation.getLongitude();

            // locationSharePref was assigned by the getLonAndLat handler before activate, so it is
            // set when a fix arrives through that path.
            SharedPreferences.Editor sharePref = locationSharePref.edit();

            // Coordinates are stored as strings and the time in seconds, the units the
            // getLonAndLat staleness check expects.
            sharePref.putString("vhealthLat", "" + currentLatitude);
            sharePref.putString("vhealthLon", "" + currentLongitude);
            sharePref.putLong("vhealthLatLonTime", System.currentTimeMillis() / 1000);
            sharePref.commit();

            try {

                JSONObject jsoDataNew = new JSONObject();
                jsoDataNew.put("lon", "" + currentLongitude);
                jsoDataNew.put("lat", "" + currentLatitude);

                // Answers the request saved by getLonAndLat. Any exception here is swallowed, so
                // the client is still torn down below.
                webviewFunction.onCallBack(jsoDataNew.toString());

            } catch (Exception e) {
            }

            // Each fix ends the session, so each activate yields at most one answer to the page.
            deactivate();

        }
    }

    /**
     * Starts one location session in battery-saving mode unless a client already exists. The
     * listener argument is not used, which lets the bridge handler pass null. Results arrive in
     * onLocationChanged.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }

    }

    /**
     * Stops and destroys the client and clears the field, so the next activate builds a new one.
     * With no client, it only sets the field to null again.
     */
    @Override
    public void deactivate() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


}
