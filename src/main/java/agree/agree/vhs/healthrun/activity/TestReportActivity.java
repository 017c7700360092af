/*
 * Lists the signed-in user's test reports and opens the one tapped in TestReportWebViewActivity.
 * onCreate reads the user id, binds views, creates one loading dialog and calls initDate, which
 * requests the report list with a language flag taken from shared preferences. On success, a
 * header with the user's name and a TextReportAdapter fill the ListView. Item clicks map the list
 * position to a report entry and go through tiaoActvity. That method normalizes the year, stores
 * an HFiveDTO under the SPUtils key "detail" and starts the web screen with type 0 or 1. The
 * "detail" key is how the two screens pass data, and the web screen clears it when it closes.
 */
package agree.agree.vhs.healthrun.activity;

import agree.agree.vhs.healthrun.adapter.TextReportAdapter;
import agree.agree.vhs.healthrun.api.CallBack;
import agree.agree.vhs.healthrun.api.UserApiClient;
import agree.agree.vhs.healthrun.bean.HFiveDTO;
import agree.agree.vhs.healthrun.bean.ReqInfoBean;
import agree.agree.vhs.healthrun.bean.TestReportDetailResult;
import agree.agree.vhs.healthrun.bean.TestReportZhiShuDetailResult;
import agree.agree.vhs.healthrun.dto.ReportEntity;
import agree.agree.vhs.healthrun.utils.DialogUtils;
import agree.agree.vhs.healthrun.utils.GetUserId;
import agree.agree.vhs.healthrun.utils.SPUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import velravo.vhs.healthrun.R;

/**
 * 测试报告
 */

public class TestReportActivity extends Activity {
    ImageView ivReportIcon;
    RelativeLayout testReportTitlebar;
    ListView rlvReportRlv;
    ReportEntity.ReportBean reportBeanOne;
    private String userId;
    private String userName = "";
    /**
     * One loading dialog serves every request: each request shows it and its callbacks dismiss it.
     * It must be created in onCreate before initDate runs.
     */
    private Dialog dialogHome;
    /**
     * Set in onDestroy. initDate's callbacks check it so that a response arriving after the
     * activity is gone touches no dialog or views.
     */
    private boolean destroyed;

    /**
     * Called by the generated binder when the report icon is tapped.
     */
    public void onClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view is bound. Every request and every HFiveDTO built here carries this
        // id.
        userId = GetUserId.getUserId(this);
        setContentView(R.layout.agree_activity_test_report);
        //注册
        ButterKnife.bind(this);
        //loading
        dialogHome = DialogUtils.showLoading(this);
        //加载数据
        initDate();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Dismissing a dialog that is still showing keeps it from outliving the activity's window.
        // The flag is set first so late callbacks in initDate already bail out.
        if (dialogHome != null && dialogHome.isShowing()) {
            dialogHome.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Turns half-year labels into the request format: "2004上半年" becomes "2004A" and "2004下半年"
     * becomes "2004B". Other strings pass through unchanged. The language flag is inverted, so "0"
     * sends "1" and any other value sends "0".
     */
    private void getReportDetail(final String isForeign, String year) {
        if (year.contains("上半年")) {
            year = year.replace("上半年", "A");
        } else if (year.contains("下半年")) {
            year = year.replace("下半年", "B");
        }
        ReqInfoBean reqInfoBean = new ReqInfoBean();
        reqInfoBean.setUserId(userId);
        reqInfoBean.setYear(year);
        reqInfoBean.setLanguage(isForeign.equals("0") ? "1" : "0");
        dialogHome.show();
        UserApiClient.getReportDetail(this, reqInfoBean, new CallBack<TestReportDetailResult>() {
            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                dialogHome.dismiss();
                Toast.makeText(TestReportActivity.this, getResources().getString(R.string.agree_report_net_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(TestReportDetailResult testReportDetailResult) {
                // The result is stored under the shared "detail" key before the web screen starts,
                // overwriting whatever was stored there before.
                SPUtils.getInstance(TestReportActivity.this).setObject("detail", testReportDetailResult);
                Intent intent = new Intent(TestReportActivity.this, TestReportWebViewActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                dialogHome.dismiss();
            }
        });
    }

    /**
     * Works like getReportDetail but sends no year, and on success opens the web screen with type
     * 1 instead of 0.
     */
    private void getReportZhiShuDetail(final String isForeign) {
        ReqInfoBean reqInfoBean = new ReqInfoBean();
        reqInfoBean.setUserId(userId);
        reqInfoBean.setLanguage(isForeign.equals("0") ? "1" : "0");
        dialogHome.show();
        UserApiClient.getReportZhiShuDetail(this, reqInfoBean, new CallBack<TestReportZhiShuDetailResult>() {
            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                dialogHome.dismiss();
                Toast.makeText(TestReportActivity.this, getResources().getString(R.string.agree_report_net_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(TestReportZhiShuDetailResult testReportDetailResult) {
                SPUtils.getInstance(TestReportActivity.this).setObject("detail", testReportDetailResult);
                Intent intent = new Intent(TestReportActivity.this, TestReportWebViewActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                dialogHome.dismiss();
            }
        });
    }

    /**
     * 加载数据
     */
    private void initDate() {
        final ReqInfoBean reqInfoBean = new ReqInfoBean();
        userName = getIntent().getStringExtra("userName");
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = getSharedPreferences("Asessment_1", 0);
        String isForeign = sp.getString("isForeign", "0");
        // A stored "0", or a missing value through the default, becomes language "1". Any other
        // stored value becomes "0".
        isForeign = isForeign.equals("0") ? "1" : "0";
        reqInfoBean.setUserId(userId);
        // The value is copied into a final local because isForeign is reassigned above, and the
        // anonymous callbacks below can only capture an effectively final variable.
        final String finalIsForeign = isForeign;
        reqInfoBean.setLanguage(finalIsForeign);
        dialogHome.show();
        UserApiClient.getReportData(this, reqInfoBean, new CallBack<ReportEntity>() {
            @Override
            public void onError(String code, String msg) {
                if (destroyed) {
                    return;
                }
                dialogHome.dismiss();
                Toast.makeText(TestReportActivity.this, TestReportActivity.this.getResources().getString(R.string.agree_report_net_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final ReportEntity reportEntity) {
                if (destroyed) {
                    return;
                }
                dialogHome.dismiss();
                // A null entity or a null report list leaves the list empty, with no message
                // shown.
                if (reportEntity != null) {
                    if (reportEntity.getReport() != null) {
                        View headerView = initHeaderView();
                        headerView.setBackgroundColor(getResources().getColor(R.color.agree_report_adapter));
                        headerView.setClickable(false);
                        final TextReportAdapter textReportAdapter = new TextReportAdapter(TestReportActivity.this, reportEntity.getReport());
                        // The header is added before setAdapter, as older ListView versions
                        // require. It takes position 0, which is why the click handler offsets
                        // positions when reading report entries.
                        rlvReportRlv.addHeaderView(headerView);
                        rlvReportRlv.setAdapter(textReportAdapter);
                        // listView的item点击事件
                        rlvReportRlv.setOnItemClickListener(
                                new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        dialogHome.dismiss();

                                        // 位置0是头部，位置3不跳转
                                        if (position == 0) {

                                        } else {

                                            // Positions from 4 up read entry position - 2 and
                                            // always open type 0; for example, position 4 reads
                                            // entry 2. Position 3 opens nothing. Positions 1 and 2
                                            // read entry position - 1 and open type 1 only when
                                            // that entry's reportType is "2".
                                            if (position >= 3) {
                                                if (position != 3) {
                                                    String year = reportEntity.getReport().get(position - 2).getYear();//幸福度年份 2004下半年
                                                    String reportType = reportEntity.getReport().get(position - 2).getReportType();
                                                    tiaoActvity(0, finalIsForeign, year, reportType);
                                                }
                                            } else {
                                                String year = reportEntity.getReport().get(position - 1).getYear();//幸福度年份 2004下半年
                                                String reportType = reportEntity.getReport().get(position - 1).getReportType();
                                                if (reportType.equals("2")) {
                                                    tiaoActvity(1, finalIsForeign, year, reportType);
                                                } else {
                                                    tiaoActvity(0, finalIsForeign, year, reportType);
                                                }
                                            }

                                        }

                                    }

                                }
                        );
                    }
                }
            }
        });
    }

    private View initHeaderView() {
        // Inflated with the application context and no parent. The name comes from the "userName"
        // intent extra read in initDate.
        View view = View.inflate(getApplicationContext(), R.layout.agree_report_people_title, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_report_people_name);
        tv.setText(userName);
        return view;
    }

    /**
     * 跳转
     */
    private void tiaoActvity(final int type, final String Language, String year, String reportType) {
        HFiveDTO d = new HFiveDTO();
        // Only reportType "0" keeps a year; every other type sends an empty year. With Language
        // "1", the first four characters plus A or B are used, so "2004下半年" becomes "2004B".
        // Otherwise the last four characters are used, with A if the text contains "first" and B
        // in every other case.
        if (reportType.equals("0")) {
            if (Language.equals("1")) {
                if (year.contains("上")) {
                    year = year.substring(0, 4) + "A";
                } else if (year.contains("下")) {
                    year = year.substring(0, 4) + "B";
                }
            } else {
                if (year.contains("first")) {
                    year = year.substring(year.length() - 4, year.length()) + "A";
                } else {
                    year = year.substring(year.length() - 4, year.length()) + "B";
                }
            }
        } else {
            year = "";
        }
        // Both branches build the same DTO and differ only in the "type" extra, which picks the
        // page to load. A type other than 0 or 1 starts nothing.
        if (type == 0) {//幸福能力
            d.setUserId(userId);
            d.setYear(year);
            d.setLanguage(Language);
            // This overwrites the shared "detail" key that the web screen's page works from; the
            // web screen removes the key when it closes.
            SPUtils.getInstance(this).setObject("detail", d);
            Intent intent = new Intent(this, TestReportWebViewActivity.class);
            intent.putExtra("type", 0);
            startActivity(intent);
        } else if (type == 1) {//幸福指数
            d.setUserId(userId);
            d.setYear(year);
            d.setLanguage(Language);
            SPUtils.getInstance(this).setObject("detail", d);
            Intent intent = new Intent(this, TestReportWebViewActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

}
