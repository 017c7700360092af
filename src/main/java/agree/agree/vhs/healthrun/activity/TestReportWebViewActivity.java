/*
 * Shows one test report page from HTML bundled in the app's assets, inside a WebView. The "type"
 * extra chooses the page: 0 loads the ability page, 1 loads the index page, and any other value
 * leaves the URL empty. JavaScript is enabled and an AndroidJsValue bridge is registered under
 * "AndroidAndIos" before loading. The report data arrives through the SPUtils "detail" key written
 * by the calling screen. Both the report icon and the back key clear that key and finish.
 */
package agree.agree.vhs.healthrun.activity;

import agree.agree.vhs.healthrun.common.AndroidJsValue;
import agree.agree.vhs.healthrun.utils.SPUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import velravo.vhs.healthrun.R;

/**
 * 测试报告
 */
public class TestReportWebViewActivity extends Activity {

    WebView wvReportWebView;
    ProgressBar mWidgetProgressWebviewPb;

    /**
     * Clearing "detail" before finishing means the cached report does not remain stored after this
     * screen closes.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_report_icon:
                SPUtils.getInstance(this).clearStr("detail");
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置内容
        setContentView(R.layout.agree_activity_test_report_web);
        //注册
        ButterKnife.bind(this);
        String url = "";
        // A missing extra defaults to 0, which loads the ability page.
        int type = getIntent().getIntExtra("type", 0);
        //设置js可用
        wvReportWebView.getSettings().setJavaScriptEnabled(true);
        wvReportWebView.getSettings().setSupportZoom(true);
        wvReportWebView.getSettings().setBuiltInZoomControls(false);//隐藏放大缩小按钮
        wvReportWebView.getSettings().setUseWideViewPort(true);
        wvReportWebView.getSettings().setUseWideViewPort(true); // setUseWideViewPort方法设置webview推荐使用的窗口，使html界面自适应屏幕。
        wvReportWebView.getSettings().setDomStorageEnabled(true);
        wvReportWebView.getSettings().setLoadWithOverviewMode(true);
        wvReportWebView.setWebChromeClient(new WebChromeClient());
        // Registered before loadUrl, so the interface is already present when the page's scripts
        // run.
        wvReportWebView.addJavascriptInterface(new AndroidJsValue(this), "AndroidAndIos");
        if (type == 0) {
            //是幸福能力
            url = "file:///android_asset/www/happiness_ability.html";
        } else if (type == 1) {
            //是幸福指数
            url = "file:///android_asset/www/happiness_index.html";
        }
        wvReportWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvReportWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView does not load the new URL itself, and nothing
                // here loads it either, so navigation away from the bundled page is blocked.
                return true;
            }
        });

        wvReportWebView.loadUrl(url);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is handled here rather than by the default handling, so "detail" is cleared
                // on this path too.
                SPUtils.getInstance(this).clearStr("detail");
                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A non-static inner class, so it can reach the activity's progress bar field.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden, and nothing in this activity makes it visible again. Below
            // 100 the bar shows the current percentage.
            if (newProgress == 100) {
                mWidgetProgressWebviewPb.setVisibility(View.GONE);
            } else {
                mWidgetProgressWebviewPb.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

}
