/*
 * Shows a web page in a WebView, loads the URL passed in the starting Intent, and turns
 * navigations that carry a share marker into WeChat, QQ or SMS shares. shouldOverrideUrlLoading
 * parses the share parameters with getMapByString and hands them to showShare or sendSMS. Share
 * outcomes come back to mHandler as codes 101 to 103, and mHandler shows a toast for each.
 * doInjectJSBridge exposes this activity to page scripts as WebViewJavascriptBridge and registers
 * a receiver that forwards broadcasts into the page through postJSMessage. page_url is shared
 * state: onCreate sets it, each navigation the WebView handles itself updates it, and the retry
 * click reloads it.
 */
package velravo.vhs.healthrun.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.SportCompletedActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.msgshow.UndoBarController;

/**
 * 邀请web activity
 */
@SuppressLint("NewApi")
public class InviteWebActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    private Button btn_back;		//返回按钮
    private TagLogger log = new TagLogger("des");
    private ProgressBar pb;
    /**
     * onCreate turns a missing webUrl extra into the empty string, so this field is never null.
     */
    private String page_url="";  //当前页面网址
    private RelativeLayout layout_page_failed_bg;		//页面加载失败时的布局背景
    private LinearLayout layout_page_failed;				//页面加载失败时的布局
    SharedPreferences userInfo;                 //用户信息对象

    /**
     * mHandler treats both codes the same way and logs msg.obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * doInjectJSBridge creates and registers this at most once, even when a retry calls it again;
     * onDestroy unregisters it and clears the field.
     */
    private MsgReceiver msgReceiver;			//消息广播接收者

    /**
     * 获取url 字符串后的键值对
     *
     * @param str
     * @return
     */
    private Map<String, String> getMapByString(String str) {
        // Splits on '&' and then on '=', so "title=Run&content=a%20b&flag" gives {title=Run,
        // content=a b, flag=null}. A repeated key keeps its last value because put overwrites. An
        // empty string gives one entry with an empty key and a null value, so every lookup by name
        // returns null.
        Map<String, String> map = new HashMap<String, String>();
        String[] strs = str.split("&");
        for (String x : strs) {
            String[] st = x.split("=");
            // Only the text between the first and second '=' is kept, so "a=1=2" stores "1" under
            // "a".
            String v = st.length > 1 ? st[1] : null;
            if (v != null) {
                // The one-argument URLDecoder.decode uses the platform default charset and also
                // turns '+' into a space.
                v = URLDecoder.decode(v);
            }
            map.put(st[0], v);
        }
        return map;
    }

    /**
     * The Handler is built without a Looper argument, so it binds to the thread that creates the
     * activity, which is the main thread; share callbacks post codes here so their toasts show on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Codes 101, 102 and 103 are posted by showShare's cancel, complete and error
            // callbacks.
            switch (msg.what) {
                case 101:
                    Toast.makeText(InviteWebActivity.this,"已取消分享",Toast.LENGTH_LONG).show();
                    break;
                case 102:
                    Toast.makeText(InviteWebActivity.this,"分享成功",Toast.LENGTH_LONG).show();
                    break;
                case 103:
                    Toast.makeText(InviteWebActivity.this,"分享失败",Toast.LENGTH_LONG).show();
                    break;
                case SDK_PAY_FLAG:
                case SDK_CHECK_FLAG: {
                    log.errorIfEnabled("检查结果为" + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void startAlipay(final Map<String, String> params) {
    }

    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    private void startWXPay(final Map<String, String> params) {
    }

    protected void doInjectJSBridge(WebView webview) {
        webView = webview;
        // Page script calls each @JavascriptInterface method of this activity as
        // WebViewJavascriptBridge.<name>. Only pages loaded after this call see the interface,
        // which is why both callers run it before loadUrl.
        webView.addJavascriptInterface(this, "WebViewJavascriptBridge");

        // This null check keeps a retry from onClick from registering a second receiver.
        if (msgReceiver == null) {
            msgReceiver = new MsgReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("velravo.vhs.healthrun.wechat.pay.redio.RECEIVER");
            registerReceiver(msgReceiver, filter);
        }
    }

    private void postClientJSMessage() {
        // Bridge methods run on a JavaScript thread rather than the UI thread, so the WebView call
        // is posted to the WebView's own thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Evaluates a javascript: URL in the current page that sets window._appId to
                // 'healthrun'.
                webView.loadUrl("javascript:"
                        + "var _setClient=function(){"
                        + "window._appId=" + "'healthrun'};"
                        + " _setClient();");
            }
        });
    }

    private void postJSMessage(final String msg) {
        // Escaping lets the text sit inside the single-quoted argument below. A null message stays
        // null, and string concatenation then makes the call handler('null').
        final String safeMsg = escapeJS(msg);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:"
                        + "window._WVJB_message_handler" + "('" + safeMsg + "');");

            }
        });
    }

    /**
     * 转义字符串，使其可安全放入 javascript: URL 中的单引号字符串
     */
    private static String escapeJS(String str) {
        if (str == null) {
            return null;
        }
        // Copies each character and escapes only those that could end the quoted literal or be
        // changed by URL handling; for example, it's 5% becomes it\'s 5\x25.
        StringBuilder sb = new StringBuilder();
        for (char ch : str.toCharArray()) {
            switch (ch) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '%':
                    // javascript: URL 会做百分号解码
                    sb.append("\\x25");
                    break;
                // U+2028 and U+2029 count as line terminators in older JavaScript and would break
                // the literal, so they are written as escapes.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(ch);
                    break;
            }
        }
        return sb.toString();
    }


    /**
     * 调取短信分享
     */
    private void sendSMS(String body) {
        // An empty smsto: URI opens a messaging app with no recipient and the body prefilled from
        // sms_body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        startActivity(intent);
    }

    /**
     * 调起微信、QQ、朋友圈分享
     * @param titel  分享标题
     * @param content   分享内容
     * @param url   分享链接
     * @param platform  目标平台
     */
    private void showShare(String titel,String content,final String url,String platform) {
        // oks is final because the callbacks below hand each result back to it after posting their
        // toast code.
        final OnekeyShare oks = new OnekeyShare();
        oks.setText(content);
        oks.setImageUrl(SportCompletedActivity.iconUrl);
        oks.setTitleUrl(url);
        oks.setSilent(true);
        oks.setTitle(titel);
        oks.setUrl(url);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform plat, Platform.ShareParams paramsToShare) {
                // WeChat and WeChat Moments are switched to web-page sharing so the url goes out
                // as a link; QQ keeps the parameters as they were set above.
                if(QQ.NAME.equals(plat.getName())){
                }else if(Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())){
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }
            }
        });
        //分享执行回调
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Posting through mHandler puts the toast on the main thread, whichever thread
                // runs this callback; OnekeyShare then does its own handling.
                mHandler.sendEmptyMessage(103);
                oks.onError(platform, i, throwable);
            }

            @Override
            public void onComplete(Platform platform, final int i, HashMap<String, Object> stringObjectHashMap) {
                mHandler.sendEmptyMessage(102);
                oks.onComplete(platform, i, stringObjectHashMap);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                mHandler.sendEmptyMessage(101);
                oks.onCancel(platform, i);
            }
        });
        // With a null platform, OnekeyShare chooses the target itself; both callers in this file
        // pass a platform name.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(this);
    }

    /**
     * H5回调函数
     */
    @JavascriptInterface
    public void callHandler(String funcName, String jsonObject) {
        // Runs on a JavaScript bridge thread. A getClient call is answered by writing
        // window._appId into the page, not by a return value.
        log.errorIfEnabled("funcName: " + funcName);
        log.errorIfEnabled("jsonObject :" + jsonObject);
        if ("startPay".equals(funcName)) {
        }
        if ("getClient".equals(funcName)) {
            // Web 要求返回客户端标识
            postClientJSMessage();
        }
    }

    @JavascriptInterface
    public String getClient() {
        // Page script gets 'healthrun' directly as the return value, unlike callHandler's
        // getClient path.
        return "healthrun";
    }

    @JavascriptInterface
    public void init(Object obj) {
    }

    @JavascriptInterface
    public boolean isAndroid() {
        // Returns true whenever the bridge has been injected, so a page can branch on whether the
        // bridge is present.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_main_activity);
        // removeActivity in onDestroy is the matching call.
        App.getInstance().addActivity(this);
        String title="";
        Intent intent = getIntent();
        if (intent != null) {

            // title can still be null here; TextView.setText treats null as empty text.
            title = intent.getStringExtra("title");
            page_url = intent.getStringExtra("webUrl");
            if(page_url==null){
                page_url = "";
            }

        }
        userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        log.infoIfEnabled(page_url);
        TextView titleTV = (TextView) findViewById(R.id.tv_title);
        titleTV.setText(title);

        btn_back = (Button) findViewById(R.id.backBtn);

        btn_back.setOnClickListener(this);
        layout_page_failed_bg = (RelativeLayout) findViewById(R.id.layout_page_failed_bg_banner_detail);
        layout_page_failed = (LinearLayout) findViewById(R.id.layout_page_failed_banner_detail);
        pb = (ProgressBar) findViewById(R.id.pb_banner_detail);
        // The bar stays visible until onPageFinished or onReceivedError hides it.
        pb.setVisibility(View.VISIBLE);

        webView = (WebView) findViewById(R.id.webViewMain);
        // JavaScript must be enabled for the bridge and for the javascript: URLs that
        // postClientJSMessage and postJSMessage load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Lets page script open windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {

                // Returning true tells the WebView the alert is handled, and page script stays
                // blocked until result.confirm() runs. Making the dialog non-cancelable means the
                // OK button is the only way to release it.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        InviteWebActivity.this);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                // OK maps to confirm(), so confirm() returns true in the page; Cancel maps to
                // cancel(), so it returns false. The dialog is non-cancelable, so one of the two
                // always runs.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        InviteWebActivity.this);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        });
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.cancel();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // The failure layout is not hidden here; only a retry from onClick hides it.
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                pb.setVisibility(View.GONE);
                // Clicking the failure layout goes to onClick, which reloads page_url.
                layout_page_failed_bg.setVisibility(View.VISIBLE);
                layout_page_failed.setVisibility(View.VISIBLE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // page_url records every URL asked for here that the WebView loads itself. The retry
                // click reloads whatever was stored last.
                if (url.startsWith("mailto:")  || url.startsWith("tel:")) {
                    // 处理邮件或电话链接
                    return true;
                }

                // Expected form is healthrunjs:shareWeixin:title=..&content=..&shareUrl=.. .
                // Everything after the second ':' is the query, so a ':' inside a value may appear
                // as is or percent-encoded, e.g. shareUrl=a%3Ab decodes to "a:b". A URL with fewer
                // than two ':' gives an empty query. Matching uses contains, so the marker may appear
                // anywhere in the URL.
                if (url.contains("healthrunjs:shareWeixin")) {
                    String str = url;
                    String[] strs = str.split(":", 3);
                    Map<String, String> map = getMapByString(strs.length > 2 ? strs[2] : "");
                    // Keys missing from the query come back as null and go to showShare unchanged.
                    showShare(map.get("title"),map.get("content"),map.get("shareUrl"), Wechat.NAME);
                    // Returning true stops the WebView from loading the marker URL and leaves
                    // page_url unchanged.
                    return true;
                }

                if (url.contains("healthrunjs:shareQQ")) {
                    String str = url;
                    String[] strs = str.split(":", 3);
                    Map<String, String> map = getMapByString(strs.length > 2 ? strs[2] : "");
                    showShare(map.get("title"),map.get("content"),map.get("shareUrl"), QQ.NAME);
                    return true;
                }

                if (url.contains("healthrunjs:shareSMS")) {
                    String str = url;
                    String[] strs = str.split(":", 3);
                    Map<String, String> map = getMapByString(strs.length > 2 ? strs[2] : "");
                    // Only content is used for SMS; title and shareUrl are ignored.
                    sendSMS(map.get("content"));
                    return true;
                }
                // The URL is recorded before the default handling, which returns false so that the
                // WebView loads it itself.
                page_url = url;
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 返回键：网页可后退则后退，否则关闭页面
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        return true;
                    }
                }
                return false;
            }
        });

        // Clicking the failure layout goes to onClick, which retries the load.
        layout_page_failed.setOnClickListener(this);

        // The bridge and the receiver are set up in this branch, or by a later retry from
        // onClick.
        if (NetworkUtil.isNetworkAvailable(InviteWebActivity.this)) {
            // 不使用缓存
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportZoom(false);
            doInjectJSBridge(webView);

            webView.loadUrl(page_url);
            pb.setVisibility(View.VISIBLE);

        }else{
            // Without a network the page is never loaded, and the bridge and receiver are not set
            // up until a retry succeeds.
            layout_page_failed_bg.setVisibility(View.VISIBLE);
            layout_page_failed.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            UndoBarController.showUndoBar(InviteWebActivity.this, AppConfig.netErrorHint, 1);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backBtn:
                finish();
                break;
            case R.id.layout_page_failed_banner_detail:		//加载失败时点击重新加载

                if (NetworkUtil.isNetworkAvailable(InviteWebActivity.this)){
                    pb.setVisibility(View.VISIBLE);
                    layout_page_failed_bg.setVisibility(View.GONE);
                    layout_page_failed.setVisibility(View.GONE);
                    // The interface is added again before loadUrl, and the null check in
                    // doInjectJSBridge keeps a single receiver.
                    doInjectJSBridge(webView);
                    webView.loadUrl(page_url);
                }else{
                    UndoBarController.showUndoBar(InviteWebActivity.this, AppConfig.netErrorHint, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // 注销广播
        if (msgReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch lets teardown continue.
            try {
                unregisterReceiver(msgReceiver);
                msgReceiver = null;
            } catch (Exception ex) {
            }
        }
        App.getInstance().removeActivity(this);
        if (webView != null) {
            // Child views are removed before destroy(), and the field is nulled so later code can
            // see the WebView is gone.
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        ViewGroup vg = (ViewGroup) getWindow().getDecorView();
        if (vg != null) {
            vg.removeAllViews();// 释放所有view
        }
        super.onDestroy();
    }

    private class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The notification extra goes to the page escaped but otherwise as it is; a missing
            // extra reaches the page as the text 'null'.
            String resultCode = intent.getStringExtra("notification");
            postJSMessage(resultCode);
        }
    }
}
