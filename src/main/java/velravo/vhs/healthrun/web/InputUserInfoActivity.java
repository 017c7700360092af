/*
 * Collects the user's gender, height, weight, birth date, phone number and email on one screen,
 * checks them, and posts them to the server from a background thread. Gender, height, weight and
 * birthday popups are given mHandler and report picked values to it with codes 5 to 8, while phone
 * and email come back from child activities through onActivityResult. onClick copies every
 * TextView into the string fields before starting the thread, which reads those fields. The thread
 * turns the server's result code into a handler code: 1, 2, 10 or 4 show an error bar, and 3
 * stores the values in the "user_info" preferences and finishes.
 */
package velravo.vhs.healthrun.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.GoalDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.me.ModifyEmailAddressActivity;
import velravo.vhs.healthrun.me.ModifyPhoneNumberActivity;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.msgshow.UndoBarController.UndoListener;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.EmailValidator;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.widget.BirthdayPopup;
import velravo.vhs.healthrun.widget.GenderPopup;
import velravo.vhs.healthrun.widget.HeightPopup;
import velravo.vhs.healthrun.widget.LoadingDialog;
import velravo.vhs.healthrun.widget.WeightPopupWindow;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InputUserInfoActivity extends Activity implements OnClickListener, UndoListener {
    private static final TagLogger log = LoggerProvider.getLogger();
    /**
     * Request codes for startActivityForResult; only MODIFY_EMAILADDRESS and MODIFY_PHONENUMBER
     * are used here, and onActivityResult tells the returning screens apart by them.
     */
    public static final int MODIFY_EMAILADDRESS = 4;
    public static final int MODIFY_NICKNAME = 3;
    public static final int MODIFY_PHONENUMBER = 5;
    public static final int MODIFY_SIGNATURE = 6;
    public static final int REQUEST_CODE_GETIMAGE_BYCROP = 2;
    private SummaryDao actionSummaryTable;
    private String birth;
    private Button btn_back, btn_modify, btn_save;
    private String confirm;
    private String date_of_birth;
    private String email;
    private GoalDao goalHistoryTable;
    private String height;
    private String weight;
    private int height_number;
    private String hw_chg;
    private SharedPreferences login;
    private RelativeLayout layout_date_of_birth, layout_emailaddress,
            layout_gender, layout_height, layout_weight, layout_phone_number;
    private BirthdayPopup popwindow_selectbirthday;
    private GenderPopup popwindow_selectgender;
    private HeightPopup popwindow_selectheight;
    private WeightPopupWindow popwindow_selectweight;
    private String mobile;
    private LoadingDialog pd;
    private String member_id;
    private String result;
    /**
     * Holds the gender label while onClick validates it, then the code "1" or "2" that is sent and
     * stored on success.
     */
    private String sex;
    private TextView tv_date_of_birth, tv_emailaddress, tv_gender, tv_height,
            tv_weight, tv_phone_number;
    private String url_modify_information;
    private String user_type;
    /**
     * Kept in step with height_number by handler cases 6 and 7, so that when either popup reports,
     * both numbers hold a value.
     */
    private float weight_number;
    private Button btn_cancle, btn_ok;

    private SharedPreferences userinfo;
    private SharedPreferences userScoreInfo;
    /**
     * Built with no Looper argument, so it is bound to the thread that creates the activity (the
     * main thread), and the network thread's messages run here where the views may be touched.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Codes 1, 2, 4 and 10 are failures: each hides the loading dialog, re-enables
            // btn_modify (disabled by onClick before the upload) and shows one message bar.
            case 1:
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                btn_modify.setEnabled(true);

                UndoBarController.showUndoBar(InputUserInfoActivity.this,
                        AppConfig.emailTakenMsg, InputUserInfoActivity.this, 1);
                break;
            case 2:
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                btn_modify.setEnabled(true);

                UndoBarController.showUndoBar(InputUserInfoActivity.this,
                        AppConfig.phoneTakenMsg, InputUserInfoActivity.this, 1);
                break;
            // Success, sent when the server answers "8". The values written are those onClick
            // captured, so sex is already the code "1" or "2" and not the label.
            case 3:
                userScoreInfo.edit().putBoolean("hasInitHW", true).commit();
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                SharedPreferences oldinfo = getSharedPreferences("user_info",
                        Context.MODE_PRIVATE);
                Editor edit = oldinfo.edit();
                edit.putString("sex", sex);
                edit.putString("height", height);
                edit.putString("weight", weight);
                edit.putString("birth", birth);
                edit.putString("mobile", mobile);
                edit.putString("email", email);
                edit.commit();
                btn_modify.setEnabled(true);
                
                // Closes the screen only after both preference commits, so the next screen reads
                // the saved values.
                finish();
                break;
            case 4:
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                btn_modify.setEnabled(true);

                UndoBarController.showUndoBar(InputUserInfoActivity.this,
                        AppConfig.netBadRetryHint, InputUserInfoActivity.this, 1);
                break;
            // Codes 5 to 8 come from the selection popups, which carry the picked value in the
            // message's Bundle under the key matching the field.
            case 5:
                tv_gender.setText(msg.getData().getString("gender"));
                break;
            case 6:
                tv_height.setText(msg.getData().getString("height"));
                // Takes the current weight, or 70 when the weight row is still empty; a
                // non-numeric weight text would make Float.valueOf throw here on the main thread.
                if(tv_weight.getText().toString()!=null&&tv_weight.getText().toString().length()>0){
                    weight_number = Float.valueOf(tv_weight.getText().toString());
                }else{
                    weight_number = 70f;
                }
                // The height string must parse as a whole number; for example "175" gives 175
                // while "175.5" throws NumberFormatException.
                height_number = Integer.valueOf((msg.getData().getString("height")));
                break;
            case 7:
                tv_weight.setText(msg.getData().getString("weight"));
                weight_number = Float.valueOf(msg.getData().getString("weight"));
                // Mirrors case 6: an empty height row gives a default of 170, otherwise the
                // displayed height is parsed.
                if(tv_height.getText().toString()!=null&&tv_height.getText().toString().length()>0){
                    height_number = Integer.valueOf(tv_height.getText().toString());
                }else{
                    height_number = 170;
                }
                break;
            case 8:
                tv_date_of_birth.setText(msg.getData().getString("birthday"));
                break;
            case 10:
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                btn_modify.setEnabled(true);

                UndoBarController.showUndoBar(InputUserInfoActivity.this,
                        AppConfig.nickTakenMsg, InputUserInfoActivity.this, 1);
                break;
            }
        }
    };

    /**
     * Runs the upload off the main thread and reports back only by messages to mHandler. It reads
     * the fields that onClick set just before, so those fields must not change while the request
     * is in flight.
     */
    private void ModifyPersonalInformationThread() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // An empty file map, so the multipart post carries only the text pairs.
                    HashMap<String, File> fileparmas = new HashMap<String, File>();
                    List<NameValuePair> textparmas = new ArrayList<NameValuePair>();
                    textparmas.add(new BasicNameValuePair("member_id",
                            member_id));
                    textparmas.add(new BasicNameValuePair("sex", sex));
                    textparmas.add(new BasicNameValuePair("height", height));
                    textparmas.add(new BasicNameValuePair("weight", weight));
                    textparmas.add(new BasicNameValuePair("birth", birth));
                    textparmas.add(new BasicNameValuePair("mobile", mobile));
                    textparmas.add(new BasicNameValuePair("email", email));
                    // hw_chg is always "1" here, because onClick sets it just before starting this
                    // thread.
                    textparmas.add(new BasicNameValuePair("hw_chg", hw_chg));
                    String returnString = HttpUtil.postWithFiles(
                            AppConfig.connectTimeout,
                            AppConfig.connectTimeout,
                            url_modify_information, textparmas, fileparmas);
                    // A null reply, like an exception or any unknown result code, ends at code 4,
                    // the retry hint.
                    if (returnString != null) {
                        log.infoIfEnabled("return from server is "
                                + returnString);
                        JSONObject returnJson = new JSONObject(returnString);
                        // getString throws when the reply has no "result" key; the catch below
                        // turns that into code 4.
                        result = returnJson.getString("result");
                        if (result.equals("1")) {
                            Message msg1 = Message.obtain();
                            msg1.what = 1;
                            mHandler.sendMessage(msg1);
                        } else if (result.equals("2")) {
                            Message msg1 = Message.obtain();
                            msg1.what = 2;
                            mHandler.sendMessage(msg1);
                        }else if(result.equals("3")){
                            Message msg1 = Message.obtain();
                            msg1.what = 10;
                            mHandler.sendMessage(msg1);
                        }else if (result.equals("8")) {
                            Message msg1 = Message.obtain();
                            msg1.what = 3;
                            mHandler.sendMessage(msg1);
                        } else {
                            Message msg1 = Message.obtain();
                            msg1.what = 4;
                            mHandler.sendMessage(msg1);
                        }

                    } else {
                        Message msg1 = Message.obtain();
                        msg1.what = 4;
                        mHandler.sendMessage(msg1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg1 = Message.obtain();
                    msg1.what = 4;
                    mHandler.sendMessage(msg1);
                }

            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case MODIFY_PHONENUMBER:
                String phonenumber = data.getStringExtra("phonenumber_back");
                // A null or empty returned value clears the row, which will then fail the empty
                // check in onClick.
                if (phonenumber != null && !phonenumber.equals("")) {
                    tv_phone_number.setText(phonenumber);
                } else {
                    tv_phone_number.setText("");
                }
                break;
            case MODIFY_EMAILADDRESS:
                String emailaddress_back = data.getStringExtra("emailaddress_back");
                if (emailaddress_back != null && !emailaddress_back.equals("")) {
                    tv_emailaddress.setText(emailaddress_back);
                } else {
                    tv_emailaddress.setText("");
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back_modify_personal_information:
            this.finish();
            break;
        case R.id.btn_save_modify_personal_information:
        case R.id.btn_change_passowrd_modify_personal_information:// 修改信息
            // Without a network nothing is read or validated; only the network error bar is shown.
            if (NetworkUtil.isNetworkAvailable(this)) {
                mobile = tv_phone_number.getText().toString().trim();
                sex = tv_gender.getText().toString().trim();
                height = tv_height.getText().toString().trim();
                weight = tv_weight.getText().toString().trim();
                birth = tv_date_of_birth.getText().toString().trim();
                email = tv_emailaddress.getText().toString().trim();

                // Checks run in a fixed order and only the first failure is shown: height, weight,
                // gender, birth date, phone empty, phone format, email empty, email format.
                if (height == null || height.length() < 1) {// 任何一项为空都提示
                    UndoBarController.showUndoBar(InputUserInfoActivity.this,
                            AppConfig.heightEmptyMsg, this, 1);
                } else if (weight == null || weight.length() < 1) {
                    UndoBarController.showUndoBar(InputUserInfoActivity.this,
                            AppConfig.weightEmptyMsg, this, 1);
                } else if (sex == null || sex.length() < 1) {
                    UndoBarController.showUndoBar(InputUserInfoActivity.this,
                            AppConfig.genderEmptyMsg, this, 1);
                } else if (birth == null || birth.length() < 1) {
                    UndoBarController.showUndoBar(InputUserInfoActivity.this,
                            AppConfig.birthEmptyMsg, this, 1);
                } else if (mobile == null || mobile.length() < 1) {
                    UndoBarController.showUndoBar(InputUserInfoActivity.this,
                            AppConfig.phoneEmptyMsg, this, 1);
                } else if (mobile.length() != 11 || !mobile.startsWith("1")) {
                    UndoBarController.showUndoBar(InputUserInfoActivity.this,
                            AppConfig.phoneInvalidMsg, this, 1);
                } else if (email == null || email.length() < 1) {
                    UndoBarController.showUndoBar(InputUserInfoActivity.this,
                            AppConfig.emailEmptyMsg, this, 1);
                } else if (!EmailValidator.isValid(email)) {
                    UndoBarController.showUndoBar(InputUserInfoActivity.this,
                            AppConfig.emailFormatMsg, this, 1);
                } else {
                    // Only the label "男" maps to "1"; any other non-empty label maps to "2".
                    if(sex.equals("男")){
                        sex = "1";
                    }else{
                        sex = "2";
                    }

                    //has modify
                    hw_chg = "1";
                    
                    // Disabling the button and showing the dialog before the thread starts stops a
                    // second tap from starting a second upload through this button; every handler
                    // reply re-enables it.
                    btn_modify.setEnabled(false);
                    pd.show();
                    ModifyPersonalInformationThread();
                }
            } else {
                UndoBarController.showUndoBar(InputUserInfoActivity.this,
                        AppConfig.netErrorHint, this, 1);
            }
            break;
        case R.id.layout_phone_number_modify_personal_information:
            Intent intent5 = new Intent();
            // The current text is passed so the child screen can start from it, and the reply
            // arrives in onActivityResult under MODIFY_PHONENUMBER.
            if (tv_phone_number.getText() != null) {
                intent5.putExtra("phonenumber", tv_phone_number.getText()
                        .toString());
            }
            intent5.setClass(this, ModifyPhoneNumberActivity.class);
            startActivityForResult(intent5, MODIFY_PHONENUMBER);
            break;
        case R.id.layout_emailaddress_modify_personal_information:
            Intent intent6 = new Intent();
            if (tv_emailaddress.getText() != null) {
                intent6.putExtra("emailaddress", tv_emailaddress.getText()
                        .toString());
            }
            intent6.setClass(this, ModifyEmailAddressActivity.class);
            startActivityForResult(intent6, MODIFY_EMAILADDRESS);
            break;
        case R.id.layout_gender_modify_personal_information:
            // Each popup is built fresh with the current text as its starting value and with
            // mHandler to send the choice back, then anchored to the bottom of the root layout.
            popwindow_selectgender = new GenderPopup(
                    InputUserInfoActivity.this, tv_gender.getText()
                            .toString().trim(), mHandler);
            popwindow_selectgender.showAtLocation(
                    (View) findViewById(R.id.root_modify_personal_information),
                    Gravity.BOTTOM, 0, 0);
            break;
        case R.id.layout_height_modify_personal_information:
            popwindow_selectheight = new HeightPopup(InputUserInfoActivity.this,
                    tv_height.getText().toString().trim(), mHandler);
            popwindow_selectheight.showAtLocation(
                    (View) findViewById(R.id.root_modify_personal_information),
                    Gravity.BOTTOM, 0, 0);
            break;
        case R.id.layout_weight_modify_personal_information:
            popwindow_selectweight = new WeightPopupWindow(
                    InputUserInfoActivity.this, tv_weight.getText().toString()
                            .trim(), mHandler);
            popwindow_selectweight.showAtLocation(
                    (View) findViewById(R.id.root_modify_personal_information),
                    Gravity.BOTTOM, 0, 0);
            break;
        case R.id.layout_date_of_birth_modify_personal_information:
            popwindow_selectbirthday = new BirthdayPopup(
                    InputUserInfoActivity.this, tv_date_of_birth.getText()
                            .toString().trim(), mHandler);
            popwindow_selectbirthday.showAtLocation(
                    (View) findViewById(R.id.root_modify_personal_information),
                    Gravity.BOTTOM, 0, 0);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.personal_input_information);
        App.getInstance().addActivity(this);

        layout_phone_number = (RelativeLayout) findViewById(R.id.layout_phone_number_modify_personal_information);
        layout_emailaddress = (RelativeLayout) findViewById(R.id.layout_emailaddress_modify_personal_information);
        layout_gender = (RelativeLayout) findViewById(R.id.layout_gender_modify_personal_information);
        layout_height = (RelativeLayout) findViewById(R.id.layout_height_modify_personal_information);
        layout_weight = (RelativeLayout) findViewById(R.id.layout_weight_modify_personal_information);
        layout_date_of_birth = (RelativeLayout) findViewById(R.id.layout_date_of_birth_modify_personal_information);
        // userScoreInfo is needed by handler case 3, which marks that height and weight have been
        // set.
        userScoreInfo = getSharedPreferences("userScoreInfo",
                Context.MODE_PRIVATE);

        btn_modify = (Button) findViewById(R.id.btn_change_passowrd_modify_personal_information);
        btn_back = (Button) findViewById(R.id.btn_back_modify_personal_information);
        btn_save = (Button) findViewById(R.id.btn_save_modify_personal_information);
        pd = new LoadingDialog(this, "保存中...");
        // The loading dialog can be closed with the back key but not by touching outside it.
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        btn_save.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_modify.setOnClickListener(this);
        layout_phone_number.setOnClickListener(this);
        layout_emailaddress.setOnClickListener(this);
        layout_gender.setOnClickListener(this);
        layout_height.setOnClickListener(this);
        layout_weight.setOnClickListener(this);
        layout_date_of_birth.setOnClickListener(this);

        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number_modify_personal_information);
        tv_emailaddress = (TextView) findViewById(R.id.tv_emailaddress_modify_personal_information);
        tv_gender = (TextView) findViewById(R.id.tv_gender_modify_personal_information);
        tv_height = (TextView) findViewById(R.id.tv_height_modify_personal_information);
        tv_weight = (TextView) findViewById(R.id.tv_weight_modify_personal_information);
        tv_date_of_birth = (TextView) findViewById(R.id.tv_date_of_birth_modify_personal_information);
        int start_year = Integer.valueOf(DateUtils.getCurrentYear()) - 30;
        date_of_birth = start_year + "-01-01";
        date_of_birth = "";
        tv_date_of_birth.setText(date_of_birth);
        userinfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // member_id comes from the "user_info" preferences and defaults to an empty string; it is
        // sent with each upload.
        member_id = userinfo.getString("member_id", "");
        user_type = userinfo.getString("user_type", "");
        sex = "";
        height = "";
        weight = "";
        birth = "";
        mobile = "";
        email = "";

        url_modify_information = "http://service.example/index.php?m=Interface&a=modifyInformation";
    }

    @Override
    protected void onDestroy() {
        // Removes the registration that onCreate added through App.
        super.onDestroy();
        App.getInstance().removeActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onUndo(Parcelable token) {
    }
}
