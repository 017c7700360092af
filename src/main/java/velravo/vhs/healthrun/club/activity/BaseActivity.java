/*
 * Base for club screens. Each instance registers with App when created and removes itself when
 * destroyed. Request results arrive in callBack, which uses reflection to call a handler named
 * after the last segment of the request URL. The loading and progress dialogs are created on first
 * use and then reused. startActivityWithParams turns every parameter value into a string extra.
 */
package velravo.vhs.healthrun.club.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.club.net.JsonCallback;
import velravo.vhs.healthrun.club.net.ReflectUtils;
import velravo.vhs.healthrun.widget.LoadingDialog;

/**
 * 俱乐部页面基类：返回键、请求回调、加载框
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, JsonCallback {

    private LoadingDialog loadingDialog; // 加载框
    private ProgressDialog progressDialog; // 进度框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so App keeps track only of screens that are
        // still alive.
        App.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // 直接关闭本类的对话框（子类可能覆盖 hideLoading）
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Both dialogs are dismissed before super.onDestroy, so no dialog is left showing over a
        // destroyed activity.
        dismissProgressDialog();
        App.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 返回按钮
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }

    /**
     * 请求返回：".../getClubMore.htm" 的结果交给 getClubMoreBack(JSONObject)
     */
    @Override
    public void callBack(String url, JSONObject data, Object myTag) {
        // A null result calls no handler at all.
        if (data == null) {
            return;
        }
        String name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        // The handler takes a single JSONObject argument, so a subclass's method must have that
        // exact signature.
        ReflectUtils.invokeMethod(this, name + "Back", new Object[] { data });
    }

    /** 显示加载框 */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, getString(R.string.club_loading));
        }
        loadingDialog.show();
    }

    /** 隐藏加载框 */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** 显示进度框 */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.club_loading));
            // Not cancelable, so the back key cannot close it; only dismissProgressDialog or
            // onDestroy does.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /** 关闭进度框 */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 带参数跳转，参数以字符串传递
     */
    public void startActivityWithParams(Class<?> cls, Map<String, Object> params) {
        Intent intent = new Intent(this, cls);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Every value is sent through toString, so the receiver reads it with
                // getStringExtra. For example, WebChildActivity reads its "url" entry this way.
                intent.putExtra(entry.getKey(), value == null ? null : value.toString());
            }
        }
        startActivity(intent);
    }
}
