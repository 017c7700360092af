/*
 * Runs the first-time profile screen. The user fills in avatar, nickname, phone, email, gender,
 * height, weight, birthday and signature, plus either the organization fields (level, branch,
 * subbranch, department) or job and hobbies, depending on the stored user type. Popups and child
 * activities return values through the Handler or onActivityResult, and the height and weight
 * cases recompute the BMI label. Save checks the inputs, then uploadProfile posts them on a worker
 * thread and reports back through the Handler. On success the values go into the user_info
 * preferences, a Summary row and a Goal row for today are inserted, and SportTargetActivity
 * replaces this screen.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.GoalDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.entity.TextPairHolder;
import velravo.vhs.healthrun.entity.TextTriple;
import velravo.vhs.healthrun.entity.TextTriplet;
import velravo.vhs.healthrun.invate.HobbiesSelectActivity;
import velravo.vhs.healthrun.invate.JobSelectActivity;
import velravo.vhs.healthrun.me.ModifyEmailAddressActivity;
import velravo.vhs.healthrun.me.ModifyNicknameActivity;
import velravo.vhs.healthrun.me.ModifyPhoneNumberActivity;
import velravo.vhs.healthrun.me.ModifySignatureActivity;
import velravo.vhs.healthrun.me.SportTargetActivity;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.msgshow.UndoBarController.UndoListener;
import velravo.vhs.healthrun.util.CommonUtils;
import velravo.vhs.healthrun.util.EmailValidator;
import velravo.vhs.healthrun.util.FileNameUtil;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.ImageUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.StorageUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.widget.BirthdayPopup;
import velravo.vhs.healthrun.widget.BranchPopupWindow;
import velravo.vhs.healthrun.widget.DepartmentPopupWindow;
import velravo.vhs.healthrun.widget.GenderPopup;
import velravo.vhs.healthrun.widget.HeightPopup;
import velravo.vhs.healthrun.widget.HierarchyPopupWindow;
import velravo.vhs.healthrun.widget.SubbranchPopupWindow;
import velravo.vhs.healthrun.widget.WeightPopupWindow;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

//首次完善个人信息界面
public class PersonlInfoFirstInputActivity extends Activity implements
		OnClickListener, UndoListener {
	/**照相上传头像请求码*/
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/**相册选取头像请求码*/
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/**剪切照片请求码*/
	private static final int PHOTO_REQUEST_CUT = 0;
	/**修改昵称请求码*/
	private static final int REQUEST_MODIFY_NICKNAME = 3;
	/**修改邮箱请求码*/
	private static final int REQUEST_MODIFY_EMAILADDRESS = 4;
	/**修改手机请求码*/
	private static final int REQUEST_MODIFY_PHONENUMBER = 5;
	/**修改改变签名请求码*/
	private static final int REQUEST_MODIFY_SIGN = 6;
	
	/**
	 * Request code for HobbiesSelectActivity, whose hobbiesBack extra fills the hobbies label.
	 * onActivityResult dispatches on the request code alone, so every request code in this class
	 * must be distinct.
	 */
	private static final int REQUEST_HOBBIES_SIGN = 301;
	
	/**
	 * Request code for JobSelectActivity, whose jobBack extra fills the job label.
	 */
	private static final int REQUEST_JOB_SIGN = 302;
	
	/**
	 * Sent when the server answers result 1; the handler shows the email-taken bar and re-enables
	 * saving.
	 */
	private static final int MSG_BAR_DIS = 1;
	/**
	 * Sent for server result 2; the handler shows the phone-taken bar. All MSG_ values in this
	 * class are distinct, which the handler switch relies on.
	 */
	private static final int MSG_BAR_UNDIS = 2;
	/**显示性别*/
	private static final int MSG_GENDER = 5;
	/**显示身高*/
	private static final int MSG_HEIGHT = 6;
	/**显示体重*/
	private static final int MSG_WEIGHT = 7;
	/**显示生日*/
	private static final int MSG_BIRTH = 8;
	/**修改资料成功*/
	private static final int MSG_MODIFY_SUCCESS = 3;
	/**修改资料未登*/
	private static final int MSG_MODIFY_NOTLOGIN = 10;
	/**网络错误*/
	private static final int MSG_NET_ERROR = 4;
	/**
	 * Handled by taking the bundle value under key hierarchy into levelText and the level field.
	 */
	private static final int MSG_SHOWLEVEL =11;
	/**
	 * Handled by taking the bundle value under key branch as the branch name and resetting the
	 * subbranch and department below it.
	 */
	private static final int MSG_SHOWRANK2 =12;
	/**
	 * Handled by taking the bundle value under key subbranch, but only when a branch name is
	 * already set.
	 */
	private static final int MSG_SHOWRANK3 =13;
	/**
	 * Handled by taking the bundle value under key department as the department name.
	 */
	private static final int MSG_SHOWRANK4 =14;
	/**sd卡目录*/
	private static final String healthRunDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "HealthRun/";
	private static final TagLogger logger = LoggerProvider.getLogger();
	private RelativeLayout settings_jobLayout;
	private RelativeLayout settings_hobbiesLayout;
	private ImageView headPortraitView; // 用户头像
	private File portraitFile; // 头像文件
	private TextView nicknameText;	//昵称
	private TextView phoneText;	//手机
	private TextView emailText;	//邮箱
	private TextView genderText; //性别
	private TextView heightText;	//身高
	private TextView weightText;	//体重
	private TextView birthdayText;	//生日
	private TextView bmiText;	//Bmi
	private TextView signText;	//签名
	private TextView companyNameText;	//公司
	private TextView rank2Text;
	private TextView rank2NameText;	//分行
	private TextView levelText;	//级别
	private TextView rank3Text;
	private TextView rank4Text;//部门
	private TextView memberIdText;
	private SharedPreferences scorePrefs;
	private Button saveButton; // 保存按钮
	private ProgressBar progressBar; // 进度条
	/**
	 * Result value parsed from the last server reply. Both worker threads write it, the upload
	 * thread and the branch-loading thread.
	 */
	private String resultCode; // 服务器返回结果代码
	/**
	 * Upload endpoint. onCreate assigns it before any save can run.
	 */
	private String modifyInfoUrl; // 修改信息请求网址
	/**
	 * Local file sent as the photo part of the upload. createCameraUri sets it and createCropUri
	 * then replaces it, so after a crop it names the crop output. While it is null, the upload
	 * carries no photo.
	 */
	private String portraitPath; // 头像文件路径
	private String mobile;	//电话
	private String sex;	//性别
	private String height;	//身高
	private String weight;	//体重
	private String birthday;	//生日
	private String sign;	//签名
	private String email;	//邮箱
	/**
	 * Sent as hw_chg. Every save path sets it to 1 before uploading.
	 */
	private String hwChange;	//身高体重是否改变
	/**
	 * Read from user_info in onCreate. It is sent with every request and names the portrait
	 * directory.
	 */
	private String memberId;
	private String nickname;
	private String companyName;
	/**
	 * Organization codes and names loaded from user_info. An empty rank2, rank3 or rank4 hides
	 * that row and the rows below it.
	 */
	private String rank2;
	private String rank2Name;
	private String rank3;
	private String rank3Name;
	private String rank4;
	private String rank4Name;//部门	
	/**
	 * Level name. MSG_SHOWLEVEL keeps it in step with levelText, and save requires it unless the
	 * user type is 5.
	 */
	private String level = "";	//级别	
	private String lastLevel = "";	//级别
	/**
	 * Organization code sent to the server. Save replaces it with the three selected codes joined
	 * together, but only after a picker has set rankChanged.
	 */
	private String rank = "";
	/**
	 * Sent as the company parameter, read from user_info.
	 */
	private String companyId = "";
	private LinearLayout tv_settings_userinfo_company;
	private RelativeLayout settings_userinfo_rl_2;
	private RelativeLayout settings_userinfo_rl_3;
	private RelativeLayout settings_userinfo_rl_4;
	private RelativeLayout settings_userinfo_rl_5;	//级别
	private LinearLayout settings_userinfo_job_hobbies;
	private RelativeLayout headPortraitLayout;
	private RelativeLayout nicknameLayout;
	private RelativeLayout phoneLayout;
	private RelativeLayout emailLayout;
	private RelativeLayout genderLayout;
	private RelativeLayout heightLayout;
	private RelativeLayout weightLayout;
	private RelativeLayout birthLayout;
	private RelativeLayout signaturLayout;
	private Uri portraitUri; // 头像Uri
	/**
	 * Where the camera writes its photo. onActivityResult hands it to startCrop when the capture
	 * returns.
	 */
	private Uri cameraUri; // 相机的Uri
	/** 头像存储目录*/
	private String portraitDir;
	/**性别选择窗口*/
	private GenderPopup genderPopup;
	/**身高选择窗口*/
	private HeightPopup heightPopup;
	/**体重选择窗口*/
	private WeightPopupWindow weightPopup;
	/**生日选择窗口*/
	private BirthdayPopup birthdayPopup;
	/**级别选择窗口*/
	private HierarchyPopupWindow levelPopup;
	/**分行选择窗口*/
	private BranchPopupWindow zhiwuPopup;
	private SubbranchPopupWindow subZhiwuPopup;
	private DepartmentPopupWindow bumenPopup;
	/**用户信息偏好设置*/
	private SharedPreferences userInfoPrefs;
	/**用户昵称*/
	private String nicknameValue = "";
	/**用户类型*/
	private String userType;
	private String birthRange;
	// 昵称内容布局
	private View nicknameDivider;
	/**
	 * Shared scratch values for the BMI cases and the goal calculation in the handler. Each use
	 * assigns them before reading.
	 */
	private int age;
	private/** 身高数字格式 */
	int height_number;
	private/** 体重数字格式 */
	float weight_number;
	/**
	 * Formats BMI with one decimal, so 24.221453 becomes 24.2.
	 */
	private DecimalFormat bmiFormat; // BMI格式
	private float bmi;
	private String bmiCategory;
	private String photoUrl;
	
	/**
	 * Entries for the job spinner adapter, loaded from the job_for_registor array.
	 */
	private String[] jobMarray;
	private String[] hobbiesMarray;
	/**职业、爱好*/
	private Spinner job;
	private String job_value;
	private String hobbies_value;
	
	private TextView settings_userinfo_tv_3;	//副分行
	private TextView settings_userinfo_tv_2_right;	//部门
	View level_row;
	View rank4_row;
	View branch_row;

	/**
	 * Endpoint that returns the organization tree. onCreate assigns it before loadBranches starts.
	 */
	private String company_architecture_url;
	/**
	 * Branch options. Index 0 is a blank entry, followed by one TextTriplet per branch with code,
	 * name and wrapped subbranch JSON. The list is synchronized because loadBranches fills it on a
	 * worker thread while click handlers read it on the UI thread.
	 */
	List<TextTriplet> rankList;
	/**
	 * Subbranch options for the current branch, rebuilt through cal_rank3. Its layout matches
	 * rankList, with the wrapped department JSON in text3.
	 */
	List<TextTriple> rank3List;
	/**
	 * Becomes true once a branch, subbranch or department is picked. Only then does save overwrite
	 * rank with the selected codes.
	 */
	boolean rankChanged = false;

	/**
	 * Scratch entries used while parsing. Each JSON element gets a fresh object before it is added
	 * to its list.
	 */
	TextTriplet tempInfo;	//临时分行实体对象
	TextTriple tempSub;	//临时副分行实体对象
	TextPairHolder tempDepartment;	//临时部门实体对象
	/**
	 * Department options for the current subbranch: a blank first entry, then one code and name
	 * pair per department from cal_rank4.
	 */
	List<TextPairHolder> bumenList;

	/**
	 * DAOs fetched when a save succeeds, used to insert the starting Summary row and today's Goal.
	 */
	private SummaryDao summary_dao;//更改用户信息时，同时更新Summary表
	private GoalDao goal_dao;
	/**
	 * Derived on save success from sex, weight, height and age. The calorie, distance and step
	 * goals are all computed from it.
	 */
	private int bmr_number;
	private int goal_cal_number;
	private float goal_dis_number;
	private int goal_step_number;
	
	/** 数据传递的Handler */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// Each failure case hides the progress bar and re-enables save, undoing what the save
			// click set, then shows a bar with the reason.
			case MSG_BAR_DIS:
				progressBar.setVisibility(View.GONE);
				saveButton.setEnabled(true);

				UndoBarController.showUndoBar(PersonlInfoFirstInputActivity.this,
						AppConfig.emailTakenMsg, PersonlInfoFirstInputActivity.this,
						1);
				break;
			case MSG_BAR_UNDIS:
				progressBar.setVisibility(View.GONE);
				saveButton.setEnabled(true);
				UndoBarController.showUndoBar(PersonlInfoFirstInputActivity.this,
						AppConfig.phoneTakenMsg, PersonlInfoFirstInputActivity.this,
						1);
				break;
			case MSG_MODIFY_SUCCESS: // 修改资料成功
				// Records in the userScoreInfo preferences that height and weight have been set.
				scorePrefs.edit().putBoolean("hasInitHW", true).commit();

				/** 修改用户信息 */
				SharedPreferences prefs = PersonlInfoFirstInputActivity.this.getSharedPreferences("user_info", 
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				// For user type 4 the stored nickname and organization fields stay as they were.
				// The remaining fields are always written, including photoUrl, which is empty
				// unless the server returned a photo.
				if(!userType.equals("4")){
					edit.putString("nickname", nicknameValue);
					edit.putString("level", level);
					edit.putString("rank2_name", rank2Name);
					edit.putString("rank3_name", rank3Name);
					edit.putString("rank4_name", rank4Name);
					edit.putString("rank", rank);
				}
				edit.putString("photo", photoUrl);
				edit.putString("sex", sex);
				edit.putString("height", height);
				edit.putString("weight", weight);
				edit.putString("birth", birthday);
				edit.putString("sign", sign);
				edit.putString("mobile", mobile);
				edit.putString("email", email);
				edit.commit();

				/** 更新Summary表 */
				summary_dao = SummaryDao.getInstance(PersonlInfoFirstInputActivity.this);
							
				// From here on in this switch, the name rank means this local starting rank for
				// the Summary row, not the String field written above.
				int rank = 1;
				int score = 50;
				int experience = 50;
				int honor_num = 0;
				// Starting honor progress strings. The Summary row begins with zero distance,
				// time, calories, steps and runs, with voice set to 1.
				String action_times = "00000000";
				String action_distance = "000000000";
				float distance = 0;
				int seconds = 0;
				int calorie = 0;
				int step = 0;
				int times = 0;
				String voice = "1";
				Summary summary_info = new Summary();
				summary_info.setMember_id(memberId);
				summary_info.setRank(rank);
				summary_info.setScore(score);
				summary_info.setExperience(experience);
				summary_info.setHonor_num(honor_num);
				summary_info.setHonor_action_times(action_times);
				summary_info.setHonor_action_distance(action_distance);
				summary_info.setDistance(distance); 
				summary_info.setSeconds(seconds);
				summary_info.setCalorie(calorie);
				summary_info.setStep(step);
				summary_info.setTimes(times);
				summary_info.setVoice(voice);
				summary_dao.insertSummary(summary_info);

				/** 更新Goal表 */
				goal_dao = GoalDao.getInstance(PersonlInfoFirstInputActivity.this);
										
				Goal goal_info = new Goal();
				// The Goal row is keyed by today's date and memberId, with mode 1.
				goal_info.setYmd(DateUtils.getToday());
				goal_info.setMember_id(memberId);
				goal_info.setMode("1");
						
				/** 根据个人信息计算基础代谢率和目标值 */
				String year_now = DateUtils.getCurrentYear();
				// Age is the current year minus the first four characters of birthday, so birthday
				// must begin with a four-digit year. Weight and height must parse as numbers, or
				// these conversions throw on the UI thread.
				age = Integer.valueOf(year_now) - Integer.valueOf(birthday.substring(0, 4));
				weight_number = Float.valueOf(weight);
				height_number = Integer.valueOf(height);
				// sex 1 takes the first set of coefficients and any other value the second.
				// Example: sex 1, weight 70, height 170, age 30 gives 959 + 850 - 204 + 66 = 1671.
				if(sex.equals("1")){
					bmr_number = (int) (13.7 * weight_number + 5.0 * height_number - 6.8 * age + 66);

					logger.infoIfEnabled("TimeUtil.getStringNowYear()为" + DateUtils.getCurrentYear());
					logger.infoIfEnabled("birth为" + birthday);
					logger.infoIfEnabled("weight_number为" + weight_number);
					logger.infoIfEnabled("height_number为" + height_number);
					logger.infoIfEnabled("age为" + age);
					logger.infoIfEnabled("BMR为" + bmr_number);
				}else{
					bmr_number = (int) (9.6 * weight_number + 1.8 * height_number - 4.7 * age + 655);
					
					logger.infoIfEnabled("TimeUtil.getStringNowYear()为" + DateUtils.getCurrentYear());
					logger.infoIfEnabled("birth为" + birthday);
					logger.infoIfEnabled("weight_number为" + weight_number);
					logger.infoIfEnabled("height_number为" + height_number);
					logger.infoIfEnabled("age为" + age);
					logger.infoIfEnabled("BMR为" + bmr_number);
				}
				// The calorie goal is 30 times weight minus 1.1 times BMR, with a floor of 100.
				// With the example: 2100 - 1838.1 = 261.9, truncated to 261.
				goal_cal_number = (int) (30.0f * weight_number - bmr_number * 1.1);
				if(goal_cal_number < 100){
					goal_cal_number = 100;
				}
				// The distance goal is calories divided by BMR times 0.038, rounded half-up to two
				// places. Example: 261 / 63.498 ≈ 4.110, stored as 4.11.
				BigDecimal toDivide = new BigDecimal(goal_cal_number / (bmr_number * 0.038));
				goal_dis_number = toDivide.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				// Step goal example: 261 * 230000 / (1671 * 170 * 0.042) = 60030000 / 11930.94 ≈
				// 5031. The numerator is an int product, so it stays in int range only while
				// goal_cal_number is below 9337.
				goal_step_number = (int) (goal_cal_number * 230000 / (bmr_number * height_number * 0.042));
				
				goal_info.setCalorie(goal_cal_number);
				goal_info.setDistance(goal_dis_number);
				goal_info.setStep(goal_step_number);
				goal_info.setSlim_month(0);
				goal_info.setSlim_weight(0);
				goal_dao.insertGoal(goal_info);			
				

				// On success the controls are restored and SportTargetActivity opens with
				// isFromPersonalInformation set to 1. This screen then finishes, so back does not
				// return to it.
				progressBar.setVisibility(View.GONE);
				saveButton.setEnabled(true);
				//设置用户目标
				Intent i = new Intent();
				i.putExtra("isFromPersonalInformation", 1);
				i.setClass(PersonlInfoFirstInputActivity.this, SportTargetActivity.class);
				PersonlInfoFirstInputActivity.this.startActivity(i);
				PersonlInfoFirstInputActivity.this.finish();
				break;
			case MSG_NET_ERROR: // 网络错误
				progressBar.setVisibility(View.GONE);
				saveButton.setEnabled(true);

				UndoBarController.showUndoBar(PersonlInfoFirstInputActivity.this,
						AppConfig.netErrorHint, PersonlInfoFirstInputActivity.this,
						1);
				break;
			case MSG_GENDER: // 显示性别
				genderText.setText(message.getData().getString("gender"));
				break;
			case MSG_HEIGHT: // 显示身高
				heightText.setText(message.getData().getString("height"));

				/** 计算BMI用的体重：判断当前体重是否已输入 */
				if(weightText.getText().toString()!=null&&(weightText.getText().toString()).length()>0){
					weight_number = Float.valueOf(weightText.getText().toString());
				}else{
					weight_number = 70;
				}
				height_number = Integer.valueOf(message.getData().getString("height"));
				// BMI is weight over height in metres squared; with height in centimetres that is
				// weight * 10000 / height². Example: 70 and 170 give 700000 / 28900 ≈ 24.22, shown
				// as 24.2(偏胖).
				bmi = weight_number * 10000 / (height_number * height_number);
				bmiCategory = getBmiCategory(bmi);
				// The label changes only when the weight text is longer than one character, so the
				// fallback weight of 70 never reaches the screen.
				if(weightText.getText().toString().length()>1){
					bmiText.setText(bmiFormat.format(bmi) + "(" + bmiCategory + ")");
				}
				break;
			case MSG_WEIGHT: // 显示体重
				weightText.setText(message.getData().getString("weight"));
				weight_number = Float.valueOf(message.getData().getString("weight"));

				/** 计算BMI用的身高：判断当前身高是否已输入 */
				if(heightText.getText().toString()!=null&&(heightText.getText().toString()).length()>0){
					height_number = Integer.valueOf(heightText.getText().toString());
				}else{
					// Height falls back to 170 when none is shown. As in the height case, the
					// label changes only when a real height is present.
					height_number = 170;
				}
				bmi = weight_number * 10000 / (height_number * height_number);
				bmiCategory = getBmiCategory(bmi);
				if(heightText.getText().toString().length()>1){
					bmiText.setText(bmiFormat.format(bmi) + "(" + bmiCategory + ")");
				}
				break;
			case MSG_BIRTH: // 显示生日
				birthdayText.setText(message.getData().getString("birthday"));
				break;
			case MSG_MODIFY_NOTLOGIN: // 修改资料未登录
				UndoBarController.showUndoBar(PersonlInfoFirstInputActivity.this,
						AppConfig.memberIdMissingMsgPlaceholder, PersonlInfoFirstInputActivity.this,
						1);

				progressBar.setVisibility(View.GONE);
				saveButton.setEnabled(true);
				break;
			case MSG_SHOWLEVEL:
				levelText.setText(message.getData().getString("hierarchy"));
				// level follows the label, so save sends what the user sees.
				level = levelText.getText().toString();
				break;
			case MSG_SHOWRANK2:			
				// A new branch makes the lower levels stale. The subbranch and department labels
				// are overwritten, their names emptied and both option lists cleared, then
				// updateRankSelection recomputes the codes for the new branch.
				rankChanged = true;			
				rank2NameText.setText(message.getData().getString("branch"));
				rank2Name = rank2NameText.getText().toString();
				// Keeps rank2Name non-null, because the subbranch case calls length() on it.
				if(rank2Name==null||rank2Name.length()==0){
					rank2Name = "";
				}
				
				settings_userinfo_tv_3.setText(message.getData().getString(""));
				settings_userinfo_tv_2_right.setText(message.getData().getString(""));
				rank3List.clear();
				rank3Name="";
				bumenList.clear();
				rank4Name="";
				updateRankSelection();
				break;
			case MSG_SHOWRANK3:
				rankChanged = true;
				settings_userinfo_tv_2_right.setText(message.getData().getString(""));
				// A subbranch is accepted only under a chosen branch. Choosing one empties the
				// department name and list, then recomputes the codes.
				if(rank2Name.length()>0){					
					settings_userinfo_tv_3.setText(message.getData().getString("subbranch"));
					rank3Name = settings_userinfo_tv_3.getText().toString();

					rank4Name="";
					bumenList.clear();
					updateRankSelection();
				}else{
					rank3List.clear();
				}
				break;
			case MSG_SHOWRANK4:
				rankChanged = true;
				settings_userinfo_tv_2_right.setText(message.getData().getString("department"));
				// The department name follows the label, then the codes are recomputed from the
				// current names.
				rank4Name = settings_userinfo_tv_2_right.getText().toString();
				updateRankSelection();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 处理拍照、相册、剪切及各修改页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only successful results are handled. A cancelled capture, pick, crop or edit leaves
		// everything unchanged.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO: // 拍照
				// The camera wrote into cameraUri, which createCameraUri prepared before the
				// capture, so that file is the one cropped.
				startCrop(cameraUri);
				break;
			case PHOTO_REQUEST_GALLERY: // 从相册中选取
				// A gallery result carries the chosen image as the intent data.
				startCrop(data.getData());
				break;
			case PHOTO_REQUEST_CUT: // 剪切
				// The crop was started with return-data, so the cropped bitmap arrives in the data
				// extra. The crop was also asked to write to the file at portraitPath, and that
				// file is what uploadProfile sends.
				if (data.getExtras() != null) {
					Bitmap bitmap = data.getParcelableExtra("data");
					headPortraitView.setImageBitmap(bitmap); // 用剪切后的图片作为头像
				}

				break;
			case REQUEST_MODIFY_NICKNAME:
				// Each edit screen returns its value in a named extra. A null or empty value
				// clears the label.
				String nicknameBack = data.getStringExtra("nickname_back");
				if (nicknameBack != null && !nicknameBack.equals("")) {
					nicknameText.setText(nicknameBack);
				} else {
					nicknameText.setText("");
				}
				break;
			case REQUEST_MODIFY_EMAILADDRESS:
				String emailAddressBack = data
						.getStringExtra("emailaddress_back");
				if (emailAddressBack != null && !emailAddressBack.equals("")) {
					emailText.setText(emailAddressBack);
				} else {
					emailText.setText("");
				}
				break;
			case REQUEST_MODIFY_PHONENUMBER:
				String phoneNumberBack = data.getStringExtra("phonenumber_back");
				if (phoneNumberBack != null && !phoneNumberBack.equals("")) {
					phoneText.setText(phoneNumberBack);
				} else {
					phoneText.setText("");
				}
				break;
			case REQUEST_MODIFY_SIGN:
				String signatureBack = data.getStringExtra("signature_back");
				if (signatureBack != null && !signatureBack.equals("")) {
					signText.setText(signatureBack);
				} else {
					signText.setText("");
				}
				break;
			case REQUEST_HOBBIES_SIGN:
				// The hobbies and job screens follow the same pattern, with the hobbiesBack and
				// jobBack extras.
				String hobbiesBack = data.getStringExtra("hobbiesBack");
				if (hobbiesBack != null && !hobbiesBack.equals("")) {
					settings_userinfo_hobbiesText.setText(hobbiesBack);
				} else {
					settings_userinfo_hobbiesText.setText("");
				}
				break;
			case REQUEST_JOB_SIGN:
				String jobBack = data.getStringExtra("jobBack");
				if (jobBack != null && !jobBack.equals("")) {
					settings_userinfo_jobText.setText(jobBack);
				} else {
					settings_userinfo_jobText.setText("");
				}
				break;

			default:
				break;
			}
	}

	private TextView settings_userinfo_jobText;
	private TextView settings_userinfo_hobbiesText;

	/**
	 * BMI判断方法
	 */
	private String getBmiCategory(float bmi) {
		String category = "正常";
		if (bmi < 18.5) {
			category = "偏瘦";
		} else if ((bmi >= 18.5) && (bmi < 24)) {
			category = "正常";
		} else if ((bmi >= 24) && (bmi < 27)) {
			category = "偏胖";
		} else if ((bmi >= 27) && (bmi < 30)) {
			category = "轻度肥胖";
		} else if ((bmi >= 30) && (bmi < 35)) {
			category = "中度肥胖";
		} else if (bmi >= 35) {
			category = "重度肥胖";
		}

		return category;
	}

	/** 开始剪切 */
	private void startCrop(Uri uri) {
		// Asks the system crop activity for a 1:1 crop scaled to 200 by 200. The crop comes back
		// as a bitmap extra and is also aimed at the file from createCropUri; the result arrives
		// as PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP"); // 打开系统自带的裁剪图片
																		// 的intent
		intent.setDataAndType(uri, "image/*");
		// createCropUri also points portraitPath at the crop file, which is why an upload after
		// cropping sends the crop. It yields null when the SD card is not mounted.
		intent.putExtra("output", createCropUri(uri));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT); // 启动Activity
	}

	/** 创建剪切图片的Uri */
	private Uri createCropUri(Uri uri) {
		Uri cropUri = null;
		// Creates portraitDir when it is missing. The crop file is crop_portrait plus the source
		// file's extension, falling back to jpg when no extension is found. Example: a source
		// ending in .png gives crop_portrait.png.
		if (StorageUtil.isSdCardMounted()) {
			// HealthRun/<member_id>/portrait/
			File f = new File(portraitDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			// Resolves the source path from the uri itself first, and through a content query when
			// that path is blank.
			String path = ImageUtil.uriToPath(uri);
			if (CommonUtils.isBlank(path)) { // 如果不是可读文件uri，从游标中取
				path = ImageUtil.getPathFromCursor(this, uri);
			}
			String extension = FileNameUtil.getExtension(path);
			if (CommonUtils.isBlank(extension)) {
				extension = "jpg";
			}
			String portraitFilename = "crop_portrait." + extension;
			portraitPath = portraitDir + portraitFilename;
			portraitFile = new File(portraitPath); // 头像文件
			portraitUri = Uri.fromFile(portraitFile);
			cropUri = portraitUri;
		} else {
			Toast.makeText(this, "请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
		}
		return cropUri;
	}

	/**
	 * 上传资料信息
	 * 
	 */
	private void uploadProfile() {
		// Runs the multipart post off the UI thread. It reads the fields the save click assigned,
		// so every one of them must be set before this is called.
		Thread accountThread = new Thread(new Runnable() {
			public void run() {
				try {
					// 文件参数
					Map<String, File> paramFiles = new HashMap<String, File>();					
					// 字符串参数
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The photo part is added only once an avatar source has set portraitPath.
					if (portraitPath != null) {
						paramFiles.put("photo", new File(portraitPath));
					}
					params.add(new BasicNameValuePair("member_id", memberId));
					params.add(new BasicNameValuePair("nickname", nicknameValue));
					params.add(new BasicNameValuePair("sex", sex));
					params.add(new BasicNameValuePair("height", height));
					params.add(new BasicNameValuePair("weight", weight));
					params.add(new BasicNameValuePair("birth", birthday));
					params.add(new BasicNameValuePair("sign", sign));
					params.add(new BasicNameValuePair("mobile", mobile));
					params.add(new BasicNameValuePair("email", email));
					params.add(new BasicNameValuePair("rank", rank));
					params.add(new BasicNameValuePair("rank", rank));
					params.add(new BasicNameValuePair("level", level));
					params.add(new BasicNameValuePair("hw_chg", hwChange));
					params.add(new BasicNameValuePair("company", companyId));		
					params.add(new BasicNameValuePair("profession", job_value));	
					params.add(new BasicNameValuePair("habit", hobbies_value));	

					// 提交表单
					String result = HttpUtil.postWithFiles(AppConfig.connectTimeout,
							AppConfig.connectTimeout, modifyInfoUrl, params, paramFiles);
					// Maps the server result: 1 and 2 report the email or phone as taken, 3 not
					// logged in, 8 success, 9 network error. Any other value sends no message, so
					// the progress bar stays up and save stays disabled.
					if (result != null) {
						logger.infoIfEnabled("return from server is " + result);
						JSONObject jsonObject = new JSONObject(result);
						resultCode = jsonObject.getString("result");
						if (resultCode.equals("1")) {
							Message message = Message.obtain();
							message.what = MSG_BAR_DIS;
							handler.sendMessage(message);
						} else if (resultCode.equals("2")) {
							Message message = Message.obtain();
							message.what = MSG_BAR_UNDIS;
							handler.sendMessage(message);
						} else if (resultCode.equals("3")) {
							Message message = Message.obtain();
							message.what = MSG_MODIFY_NOTLOGIN;
							handler.sendMessage(message);
						} else if (resultCode.equals("8")) { // 成功
							// photoUrl is written before the success message is sent, so the
							// handler stores the photo address the server returned.
							if (jsonObject.has("photo")) {
								photoUrl = jsonObject.getString("photo");
							}

							Message message = Message.obtain();
							message.what = MSG_MODIFY_SUCCESS;
							handler.sendMessage(message);
						} else if (resultCode.equals("9")) {
							Message message = Message.obtain();
							message.what = MSG_NET_ERROR;
							handler.sendMessage(message);
						}
					} else {
						// A null reply goes to the network-error case.
						Message message = Message.obtain();
						message.what = MSG_NET_ERROR;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// Any exception in the post or the JSON parsing also goes to the network-error
					// case.
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = MSG_NET_ERROR;
					handler.sendMessage(message);
				}
			}
		});

		accountThread.start();
	}

	/**
	 * 相册调用
	 */
	private void pickFromGallery() {

		// Opens a chooser for any openable image. The pick returns as PHOTO_REQUEST_GALLERY.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				PHOTO_REQUEST_GALLERY);
	}

	/** 调用系统相机 */
	private void takePhoto() {
		// 筹划Intent，并激活
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// 设置图片存储的Uri
		intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraUri());
		// 启用Activity
		startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}

	/** 创建相机图片存储的Uri */
	private Uri createCameraUri() {
		Uri cameraUri = null;
		// Creates portraitDir when needed and points portraitPath, portraitUri and the cameraUri
		// field at portrait.jpg inside it. Without a mounted SD card it shows a toast and returns
		// null, leaving those fields unchanged.
		if (StorageUtil.isSdCardMounted()) { // 检查SD卡是否已挂载
			File f = new File(portraitDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			portraitPath = portraitDir + "portrait.jpg";
			portraitFile = new File(portraitPath); // 头像文件
			portraitUri = Uri.fromFile(portraitFile);
			this.cameraUri = portraitUri;
			// The local of the same name is what is returned, while the field keeps the value for
			// onActivityResult.
			cameraUri = portraitUri;
		} else {
			Toast.makeText(this, "请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
		}
		return cameraUri;
	}

	
	/**
	 * 加载当前成员所在单位的分行、副分行、部门组织架构
	 */
	public void loadBranches() {
		// Posts memberId to the architecture endpoint on a worker thread and appends the reply to
		// rankList. onCreate is its only caller, so the list is filled once per activity.
		Thread accountThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 字符串参数
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("member_id", memberId));
					

					// 提交表单
					String result = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, company_architecture_url, params);
					if (result != null) {
						logger.infoIfEnabled(" return from server is " + result);
						JSONObject jsonObject = new JSONObject(result);
						resultCode = jsonObject.getString("result");
						// Only result 8 is parsed. Any other value adds nothing and leaves
						// rankList empty, so the branch popup never opens.
						if (resultCode.equals("8")) { // 成功
							// The blank first entry makes option index 0 stand for no branch.
							TextTriplet tt = new TextTriplet();
					        tt.setText1("");
					        tt.setText2("");
					        tt.setText3("");
					    	rankList.add(tt);
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								tempInfo = new TextTriplet();								
								JSONObject obj = jsonArray.getJSONObject(i);
								if (obj.has("rank2_cd")) {
									tempInfo.setText1(obj.getString("rank2_cd"));
								}
								if (obj.has("rank2_name")) {
									tempInfo.setText2(obj.getString("rank2_name"));
								}
								if (obj.has("rank3_data")) {
									// Each branch's subbranch array is kept as text, wrapped in an
									// object under rank3_data, so cal_rank3 can later parse it as
									// a JSONObject.
									tempInfo.setText3("{"+"\"rank3_data\":"+obj.getString("rank3_data")+"}");
								}
								
								 rankList.add(tempInfo);
								 
							}			
							
						}
					} else {
						// A null reply shows the network-error bar through the handler.
						Message message = Message.obtain();
						message.what = MSG_NET_ERROR;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// Parse failures are only printed. Entries added before the failure stay in
					// rankList.
					e.printStackTrace();		
					
				}
			}
		});
		accountThread.start();
	}
	
	/**
	 * Parses one branch's wrapped subbranch text. It appends to rank3List a blank entry, then one
	 * entry per subbranch: code in text1, name in text2, and the department array wrapped under
	 * rank4_data in text3. It appends rather than replaces, so callers clear rank3List first. A
	 * parse failure is printed and stops further appending.
	 */
	public void cal_rank3(String rank3data)
	{
		try {
			JSONObject jRank3 = new JSONObject(rank3data);
			if (jRank3.has("rank3_data")) {
				TextTriple tt = new TextTriple();
		        tt.setText1("");
		        tt.setText2("");
		        tt.setText3("");
		        rank3List.add(tt);
				JSONArray rank3 = jRank3.getJSONArray("rank3_data");
				for (int i = 0; i < rank3.length(); i++) {
					tempSub = new TextTriple();								
					JSONObject obj = rank3.getJSONObject(i);
					if(obj.has("rank4_data"))
					{
						tempSub.setText3("{"+"\"rank4_data\":"+obj.getString("rank4_data")+"}");
					}
					if (obj.has("rank3_cd")) {
						tempSub.setText1(obj.getString("rank3_cd"));
					}
					if (obj.has("rank3_name")) {
						tempSub.setText2(obj.getString("rank3_name"));
					}
					rank3List.add(tempSub);
					 
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/** 显示选择圖片对话框 */
	public void showAvatarDialog(CharSequence[] dialogItems) {
		// Item 0 starts the camera and item 1 the gallery, matching the item order built in
		// onClick. Any other index does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle("设置头像").setIcon(android.R.drawable.btn_star)
				.setItems(dialogItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) { // 拍照
							takePhoto();
						} else if (which == 1) { // 从相册中选取
							pickFromGallery();
						}
					}
				}).create().show();
	}

	/** 当前分行代码、副分行代码、部门代码*/
	private String rank2SelectedCode="";
	/**
	 * Codes of the options whose names match the current labels, empty when nothing matches. Save
	 * joins them into rank.
	 */
	private String rank3SelectCode="";
	private String rank4SelectCode="";
	/**
	 * 根据当前选择的分行、副分行、部门名称更新对应的下拉选项和代码
	 */
	public void updateRankSelection(){
		// Walks the tree by name. It finds the branch whose name equals the branch label and takes
		// its code and subbranch text, rebuilds rank3List from that text and finds the subbranch
		// matching its label, then rebuilds bumenList and finds the department. All three codes
		// are reset first, so a level with no match stays empty.
		String str3=null;
		String str4=null;
		rank2SelectedCode="";
		rank3SelectCode="";
		rank4SelectCode="";
		for (int i=0;i<rankList.size();i++)
		{			
			if(rankList.get(i).getText2().equals(rank2NameText.getText()))
			{
				str3 = rankList.get(i).getText3();
				rank2SelectedCode = rankList.get(i).getText1();
				break;
			}
			else{rank2SelectedCode="";}
		}
        // Clearing must come before cal_rank3, because cal_rank3 appends.
        rank3List.clear();	       

        cal_rank3(str3);
		
        for(int j=0;j<rank3List.size();j++)
        {
        	if(rank3List.get(j).getText2().equals(settings_userinfo_tv_3.getText()))
        	{
        		str4 = rank3List.get(j).getText3();
        		rank3SelectCode = rank3List.get(j).getText1();
        		break;
        	}
        	else{rank3SelectCode="";}
        }    
        // Likewise cleared before cal_rank4, which also appends.
        bumenList.clear();		
		cal_rank4(str4);
        
        for(int k=0;k<bumenList.size();k++)
        {
        	if(bumenList.get(k).getText2().equals(settings_userinfo_tv_2_right.getText()))
        	{
        		rank4SelectCode = bumenList.get(k).getText1();
        		break;        		
        	}
        	else{rank4SelectCode="";}
        }
	}
	
	/**
	 * 解析部门信息并加入现有的bumenList
	 */
	public void cal_rank4(String rank4Data)
	{
		try {
			// Same pattern as cal_rank3, one level down: a blank entry, then one code and name
			// pair per department, appended to bumenList.
			JSONObject jRank4 = new JSONObject(rank4Data);
			if (jRank4.has("rank4_data")) {
				TextPairHolder tt = new TextPairHolder();
		        tt.setText1("");
		        tt.setText2("");
		        bumenList.add(tt);
				JSONArray rank4 = jRank4.getJSONArray("rank4_data");
				for (int i = 0; i < rank4.length(); i++) {	
                    
					tempDepartment = new TextPairHolder();									
					JSONObject obj = rank4.getJSONObject(i);
					if (obj.has("rank4_cd")) {
						tempDepartment.setText1(obj.getString("rank4_cd"));
					}
					if (obj.has("rank4_name")) {
						tempDepartment.setText2(obj.getString("rank4_name"));
					}
					bumenList.add(tempDepartment);
					
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// One click handler for every clickable row; the view id picks the action.
		switch (v.getId()) {
		case R.id.layout_nickname_personal_information: // 安排跳转至昵称界面
			Intent i = new Intent();
			if (nicknameText.getText() != null) {
				i.putExtra("nickname", nicknameText.getText().toString());
			}
			i.setClass(PersonlInfoFirstInputActivity.this,
					ModifyNicknameActivity.class);
			startActivityForResult(i, REQUEST_MODIFY_NICKNAME);
			break;
		case R.id.layout_memebe_modify_personal_company2:
			// More than one entry means at least one real branch beyond the blank first one. The
			// popup lists the names in rankList order, including the blank.
			if(rankList.size()>1)
			{
                  String ppp[] = new String[rankList.size()];
                  for(int ddd=0;ddd<rankList.size();ddd++)
                  {
                	  ppp[ddd] = rankList.get(ddd).getText2().toString();
                  }
                  
                  zhiwuPopup = new BranchPopupWindow(PersonlInfoFirstInputActivity.this, ppp, handler);
				  zhiwuPopup.showAtLocation((View) findViewById(R.id.root_personal_information),
					Gravity.BOTTOM, 0, 0);
			}			
			break;
		case R.id.layout_memebe_modify_personal_company3:
			// The subbranch popup needs a chosen branch. updateRankSelection rebuilds rank3List
			// for that branch before the names are listed.
			if((rank2NameText.getText().length()>0)&&(!rank2NameText.getText().equals("")))
			{			
				updateRankSelection();
				    
			   	
				if(rank3List.size()>1)
				{
	                  String ppp[] = new String[rank3List.size()];
	                  for(int ddd=0;ddd<rank3List.size();ddd++)
	                  {
	                	  ppp[ddd] = rank3List.get(ddd).getText2().toString();
	                  }
	                  
	                  subZhiwuPopup = new SubbranchPopupWindow(PersonlInfoFirstInputActivity.this, ppp, handler);
					  subZhiwuPopup.showAtLocation((View) findViewById(R.id.root_personal_information),Gravity.BOTTOM, 0, 0);
				}
			}			
			break;
		case R.id.layout_memebe_modify_personal_company4:
			// The department popup needs a chosen subbranch. updateRankSelection rebuilds
			// bumenList for it first.
			if((settings_userinfo_tv_3.getText().length()>0)&&(!settings_userinfo_tv_3.getText().equals("")))
			{			
				updateRankSelection();
				    
			   	
				if(bumenList.size()>1)
				{
	                  String ppp[] = new String[bumenList.size()];
	                  for(int ddd=0;ddd<bumenList.size();ddd++)
	                  {
	                	  ppp[ddd] = bumenList.get(ddd).getText2().toString();
	                  }
	                  
	                  bumenPopup = new DepartmentPopupWindow(PersonlInfoFirstInputActivity.this, ppp, handler);
					  bumenPopup.showAtLocation((View) findViewById(R.id.root_personal_information),Gravity.BOTTOM, 0, 0);
				}
			}			
			break;
		case R.id.layout_memebe_modify_personal_company5:			
		  // The level popup starts from the current level text. This row gets its listener
		  // whatever AppConfig.useMockGps is set to, unlike the branch rows.
		  levelPopup = new HierarchyPopupWindow(
					PersonlInfoFirstInputActivity.this, levelText.getText()
							.toString().trim(), handler);
			levelPopup.showAtLocation(
					(View) findViewById(R.id.root_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;	
		case R.id.jobRL:
			Intent loginIntent = new Intent();
			
			loginIntent.setClass(PersonlInfoFirstInputActivity.this,
					JobSelectActivity.class);
			startActivityForResult(loginIntent, REQUEST_JOB_SIGN);
			break;
		case R.id.hobbiesRL:
			Intent intent = new Intent();
			intent.setClass(PersonlInfoFirstInputActivity.this,
					HobbiesSelectActivity.class);
			startActivityForResult(intent, REQUEST_HOBBIES_SIGN);
			break;
		case R.id.layout_head_portrait_personal_information: // 选择头像来源
			// Order matters, because showAvatarDialog treats index 0 as camera and 1 as gallery.
			CharSequence[] dialogItems = {"拍照","选择本地图片"};
			showAvatarDialog(dialogItems);
			break;
		case R.id.iv_head_portrait_personal_information: // 查看头像大图
			if(portraitPath==null&&headPortraitView.equals("")){}
			else{
				Intent h = new Intent();
				// Opens the picture viewer with the current portrait file path.
				h.putExtra("picture_path", portraitPath);
				h.setClass(PersonlInfoFirstInputActivity.this,
						ShowPictureActivity.class);
				startActivity(h);
			}
			break;
		case R.id.layout_phone_number_personal_information: // 安排跳转至手机号码界面
			Intent j = new Intent();
			if (phoneText.getText() != null) {
				j.putExtra("phonenumber", phoneText.getText().toString());
			}
			j.setClass(PersonlInfoFirstInputActivity.this,
					ModifyPhoneNumberActivity.class);
			startActivityForResult(j, REQUEST_MODIFY_PHONENUMBER);
			break;
		case R.id.layout_emailaddress_personal_information: // 安排跳转至电子邮箱界面
			Intent k = new Intent();
			if (emailText.getText() != null) {
				k.putExtra("emailaddress", emailText.getText().toString());
			}
			k.setClass(PersonlInfoFirstInputActivity.this,
					ModifyEmailAddressActivity.class);
			startActivityForResult(k, REQUEST_MODIFY_EMAILADDRESS);
			break;
		case R.id.layout_gender_personal_information: // 展示性别
			// Each picker popup gets the current label text and the handler, and opens at the
			// bottom of the root view.
			genderPopup = new GenderPopup(this,
					genderText.getText().toString().trim(), handler);
			genderPopup.showAtLocation(
					(View) findViewById(R.id.root_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_height_personal_information: // 展示身高
			heightPopup = new HeightPopup(this,
					heightText.getText().toString().trim(), handler);
			heightPopup.showAtLocation(
					(View) findViewById(R.id.root_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_weight_personal_information: // 展示体重
			weightPopup = new WeightPopupWindow(this,
					weightText.getText().toString().trim(), handler);
			weightPopup.showAtLocation(
					(View) findViewById(R.id.root_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_date_of_birth_personal_information: // 展示生日
			birthdayPopup = new BirthdayPopup(this,
					birthdayText.getText().toString().trim(), handler);
			birthdayPopup.showAtLocation(
					(View) findViewById(R.id.root_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_signature_personal_information:
			Intent o = new Intent();
			if (signText.getText() != null) {
				o.putExtra("signature", signText.getText().toString());
			}
			o.setClass(PersonlInfoFirstInputActivity.this, ModifySignatureActivity.class);
			startActivityForResult(o, REQUEST_MODIFY_SIGN);
			break;
		case R.id.btn_yes_personal_information: // 按下保存按钮
			// The selected codes are joined in branch, subbranch, department order. Example: codes
			// 01 and 03 with an empty department give rank 0103. Without a picker change the
			// stored rank is kept. This step runs before the network check.
			if (rankChanged)
			{
				rank = rank2SelectedCode+rank3SelectCode+rank4SelectCode;				
			}
			// 判断网络是否可用
			if (NetworkUtil.isNetworkAvailable(this)) {
				
				// User types other than 4 go through every check in order. Each failed check shows
				// one bar and returns without uploading.
				if(!userType.equals("4"))
				{
					nicknameValue = nicknameText.getText().toString();
					// 判断昵称是否可用
					if (nicknameValue.equals("")) {
						UndoBarController.showUndoBar(this,
								AppConfig.nickEmptyMsg, this, 1);
					} else if (nicknameValue.trim().equals("")) {
						UndoBarController.showUndoBar(this,
								AppConfig.nickEmptyMsg, this, 1);
					} else if (nicknameValue.getBytes().length < 4
							|| nicknameValue.getBytes().length > 30) {
						UndoBarController.showUndoBar(this,
								AppConfig.nickFormatMsg, this, 1);
					} else {
						// 判断手机号码是否可用
						height = heightText.getText().toString().trim();
						weight = weightText.getText().toString().trim();
						birthday = birthdayText.getText().toString().trim();
						
						mobile = phoneText.getText().toString().trim();
						job_value = settings_userinfo_jobText.getText().toString();
						hobbies_value = settings_userinfo_hobbiesText.getText().toString();
						
						if (mobile == null || mobile.length() < 1) {
							UndoBarController.showUndoBar(this,
									AppConfig.phoneEmptyMsg, this, 1);
						} else if (mobile.length() != 11
								|| !mobile.startsWith("1")) {
							UndoBarController.showUndoBar(this,
									AppConfig.phoneInvalidMsg, this, 1);
						} else {
							// 判断性别是否可用
							if (genderText.getText().toString().trim()
									.equals("男")) {
								// Gender text maps 男 to 1 and 女 to 2. Other text leaves sex
								// unchanged, which is null on a first save and then fails the
								// check below.
								sex = "1";
							} else if (genderText.getText().toString().trim()
									.equals("女")) {
								sex = "2";
							}
							if (sex == null || sex.length() < 1) {
								UndoBarController.showUndoBar(
										this, AppConfig.genderEmptyMsg, this, 1);
							} else if(height == null || height.length() < 1){
								UndoBarController.showUndoBar(
										this, AppConfig.heightEmptyMsg, this, 1);
							} else if(weight == null || weight.length() < 1){
								UndoBarController.showUndoBar(
										this, AppConfig.weightEmptyMsg, this, 1);
							} else if(birthday == null || birthday.length() < 2){
								UndoBarController.showUndoBar(
										this, AppConfig.birthEmptyMsg, this, 1);
							} else {
								// 判断邮箱地址是否可用
								email = emailText.getText().toString().trim();
								// Email and level are required unless the user type is 5. Type 5
								// must instead give a job and hobbies of at least two characters
								// each.
								if (!userType.equals("5")&&( (email == null || email.length() < 2))){
									UndoBarController.showUndoBar(this,
											AppConfig.emailEmptyMsg, this, 1);
								} else if (!userType.equals("5") && !EmailValidator.isValid(email)) {
									UndoBarController.showUndoBar(this,
											AppConfig.emailFormatMsg, this, 1);
								} else if(!userType.equals("5") && level.getBytes().length == 0){
									UndoBarController.showUndoBar(this, AppConfig.levelEmptyMsg, this, 1);
								} else if(userType.equals("5") && ( job_value == null || job_value.length() < 2)){
									UndoBarController.showUndoBar(this, "职业不能为空", this, 1);
								} else if(userType.equals("5") && ( hobbies_value == null || hobbies_value.length() < 2)){
									UndoBarController.showUndoBar(this, "爱好不能为空", this, 1);
								} else {
									sign = signText.getText().toString();
									// All checks passed. The save button is locked and progress
									// shown until the handler reports back, then the upload
									// starts.
									hwChange = "1";
									progressBar.setVisibility(View.VISIBLE);
									saveButton.setEnabled(false);
									uploadProfile();
								}
							}
						}
					}
				}else{
					// User type 4 keeps the stored nickname and sets sex to 1 only for 男,
					// otherwise 2. It checks only height, weight and birthday.
					nicknameValue = nickname;				
					if(genderText.getText().toString().trim().equals("男")){
						sex="1";
					}else{
						sex="2";
					}
					height = heightText.getText().toString().trim();
					weight = weightText.getText().toString().trim();
					birthday = birthdayText.getText().toString().trim();
					sign =signText.getText().toString();
					mobile = phoneText.getText().toString().trim();
					email =emailText.getText().toString().trim();
					if(height.length() < 1){
						UndoBarController.showUndoBar(this, AppConfig.heightEmptyMsg, this, 1);
					} else if(weight.length() < 1){
						UndoBarController.showUndoBar(this, AppConfig.weightEmptyMsg, this, 1);
					} else if(birthday.length() < 2){
						UndoBarController.showUndoBar(this, AppConfig.birthEmptyMsg, this, 1);
					} else {
					hwChange ="1";
					progressBar.setVisibility(View.VISIBLE);
					saveButton.setEnabled(false);
					uploadProfile();	
					}
				}
			
			} else {
				UndoBarController.showUndoBar(this, AppConfig.netErrorHint, this, 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);
		// Registered in the App's activity list; onDestroy removes it.
		App.getInstance().addActivity(this); // 加入退出管理

		// The option lists must exist before loadBranches runs below, because it appends to
		// rankList from another thread.
		rankList = Collections.synchronizedList(new ArrayList<TextTriplet>());
		rank3List = new ArrayList<TextTriple>();
		bumenList = new ArrayList<TextPairHolder>();

		branch_row = findViewById(R.id.view_change_passowrd_modify_zhihang);
		rank4_row =findViewById(R.id.view_change_passowrd_modify_bumen);
		level_row = findViewById(R.id.view_change_passowrd_modify_cengji);
		bmiFormat = new DecimalFormat("0.0");

		headPortraitLayout = (RelativeLayout) findViewById(R.id.layout_head_portrait_personal_information);
		headPortraitView = (ImageView) findViewById(R.id.iv_head_portrait_personal_information);
		nicknameLayout = (RelativeLayout) findViewById(R.id.layout_nickname_personal_information);
		phoneLayout = (RelativeLayout) findViewById(R.id.layout_phone_number_personal_information);
		emailLayout = (RelativeLayout) findViewById(R.id.layout_emailaddress_personal_information);
		genderLayout = (RelativeLayout) findViewById(R.id.layout_gender_personal_information);
		heightLayout = (RelativeLayout) findViewById(R.id.layout_height_personal_information);
		weightLayout = (RelativeLayout) findViewById(R.id.layout_weight_personal_information);
		birthLayout = (RelativeLayout) findViewById(R.id.layout_date_of_birth_personal_information);
		signaturLayout = (RelativeLayout) findViewById(R.id.layout_signature_personal_information);
		tv_settings_userinfo_company = (LinearLayout) findViewById(R.id.layout_memebe_modify_personal_company_visibility);
		settings_userinfo_rl_2 = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company2);
		settings_userinfo_rl_3 = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company3);
		settings_userinfo_rl_4 = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company4);
		settings_userinfo_rl_5  = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company5);
		
		//获取职业、爱好的view
		settings_jobLayout = (RelativeLayout) findViewById(R.id.jobRL);
		settings_hobbiesLayout = (RelativeLayout) findViewById(R.id.hobbiesRL);
		job = (Spinner) findViewById(R.id.jobSP);
		settings_userinfo_job_hobbies = (LinearLayout) findViewById(R.id.jobAndHobbiesLL);
		
		saveButton = (Button) findViewById(R.id.btn_yes_personal_information);
		progressBar = (ProgressBar) findViewById(R.id.pb_personal_information);
		scorePrefs = this.getSharedPreferences("userScoreInfo", MODE_PRIVATE);
		
		// 昵称内容布局
		nicknameDivider = findViewById(R.id.view_nickname_divider_personal_information);

		saveButton.setOnClickListener(this);
		headPortraitLayout.setOnClickListener(this);
		headPortraitView.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		heightLayout.setOnClickListener(this);
		weightLayout.setOnClickListener(this);
		birthLayout.setOnClickListener(this);
		signaturLayout.setOnClickListener(this);
		settings_jobLayout.setOnClickListener(this);
		settings_hobbiesLayout.setOnClickListener(this);
		
		nicknameText = (TextView) findViewById(R.id.tv_nickname_personal_information);
		phoneText = (TextView) findViewById(R.id.tv_phone_number_personal_information);
		emailText = (TextView) findViewById(R.id.tv_emailaddress_personal_information);
		genderText = (TextView) findViewById(R.id.tv_gender_personal_information);
		heightText = (TextView) findViewById(R.id.tv_height_personal_information);
		weightText = (TextView) findViewById(R.id.tv_weight_personal_information);
		birthdayText = (TextView) findViewById(R.id.tv_date_of_birth_personal_information);
		bmiText = (TextView) findViewById(R.id.tv_BMI_personal_information);
		signText = (TextView) findViewById(R.id.tv_signature_personal_information);
		rank2Text = (TextView) findViewById(R.id.text_memeber_id_modify_company_left2);		
		rank2NameText = (TextView) findViewById(R.id.text_memeber_id_modify_company_right2);
		companyNameText = (TextView) findViewById(R.id.text_memeber_id_modify_company_right1);
		levelText = (TextView) findViewById(R.id.text_memeber_id_modify_company_right5);
		rank3Text = (TextView) findViewById(R.id.text_memeber_id_modify_company_left3);
		settings_userinfo_tv_3 = (TextView) findViewById(R.id.text_memeber_id_modify_company_right3);
		rank4Text = (TextView) findViewById(R.id.text_memeber_id_modify_company_left4);
		settings_userinfo_tv_2_right =  (TextView) findViewById(R.id.text_memeber_id_modify_company_right4);

		memberIdText = (TextView) findViewById(R.id.tv_memeber_id_modify_personal_information);
		
		settings_userinfo_jobText = (TextView) findViewById(R.id.jobInputTV);
		settings_userinfo_hobbiesText = (TextView) findViewById(R.id.hobbiesInputTV);
		
		//开关关闭时隐藏分公司、副分公司和部门这三个箭头，否则允许选择
		if(!AppConfig.useMockGps)
		{
			// When AppConfig.useMockGps is false, the branch, subbranch and department arrows are
			// hidden and those rows get no click listener, so they only show stored values.
			findViewById(R.id.text_memeber_id_modify_company_iv2).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_memeber_id_modify_company_iv3).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_memeber_id_modify_company_iv4).setVisibility(View.INVISIBLE);
		    }else
		   {
		    	
		    	settings_userinfo_rl_2.setOnClickListener(this);
		    	settings_userinfo_rl_3.setOnClickListener(this);
		    	settings_userinfo_rl_4.setOnClickListener(this);
		    }
		jobMarray = getResources().getStringArray(R.array.job_for_registor);
		hobbiesMarray = getResources().getStringArray(R.array.hobbies_for_registor);
		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout, jobMarray);
		job.setAdapter(adapter);
		// The job spinner is display-only, taking neither clicks nor focus.
		job.setClickable(false);
		job.setFocusable(false);
		settings_userinfo_rl_5.setOnClickListener(this);
		
		birthRange = String
				.valueOf(Integer.valueOf(DateUtils.getCurrentYear()) - 30)
				+ DateUtils.getToday().substring(4, 10);
		/** bmi默认值 */
		bmi = (float) 24.221453;
		// The default 24.221453 is the BMI for 70 and 170, the same fallbacks the handler uses,
		// and it falls in 偏胖.
		bmiCategory = getBmiCategory(bmi);

		userInfoPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
		// memberId is read here, before loadBranches posts it.
		memberId = userInfoPrefs.getString("member_id", "");
		userType = userInfoPrefs.getString("user_type", "");
		nickname = userInfoPrefs.getString("nickname", "");
		
		rank2 = userInfoPrefs.getString("rank2", "");
		rank2Name = userInfoPrefs.getString("rank2_name", "");
		rank3 = userInfoPrefs.getString("rank3", "");
		rank3Name = userInfoPrefs.getString("rank3_name", "");
		rank4 = userInfoPrefs.getString("rank4", "");
		rank4Name = userInfoPrefs.getString("rank4_name", "");
		
		companyName = userInfoPrefs.getString("company_name", "");
		rank = userInfoPrefs.getString("rank", "");
		level = userInfoPrefs.getString("level", "");
		companyId = userInfoPrefs.getString("company_id", "");
		levelText.setText(level);
		lastLevel = level;
		photoUrl = "";
		// 没有分行、副分行或部门时隐藏对应的行
		if (rank2.length()==0) {
			// Empty codes hide rows from the top down. No rank2 hides all three organization rows,
			// no rank3 hides subbranch and department, and no rank4 hides only department.
			settings_userinfo_rl_2.setVisibility(View.GONE);
			settings_userinfo_rl_3.setVisibility(View.GONE);
			settings_userinfo_rl_4.setVisibility(View.GONE);
		}
		if (rank3.length()==0) {
			settings_userinfo_rl_3.setVisibility(View.GONE);
			settings_userinfo_rl_4.setVisibility(View.GONE);
		}
		if (rank4.length()==0) {
			settings_userinfo_rl_4.setVisibility(View.GONE);
		}
		
		// Both endpoints must be set before loadBranches runs and before any save.
		modifyInfoUrl = "http://api.example/index.php?m=Interface&a=modifyInformation";
		company_architecture_url = "http://api.example/index.php?m=Interface&a=getCompanyArchitecture";
		//加载当前成员所在单位的组织架构
		loadBranches();
		
		// User types 4 and 5 see job and hobbies instead of the company block. For type 5, a
		// member id starting with 1 is prefilled as the phone number.
		if (userType.equals("4")||userType.equals("5")) {
			tv_settings_userinfo_company.setVisibility(View.GONE);
			settings_userinfo_job_hobbies.setVisibility(View.VISIBLE);
			if(userType.equals("5")&&memberId.startsWith("1"))
			{
				phoneText.setText(memberId);
			}
		} else {
			tv_settings_userinfo_company.setVisibility(View.VISIBLE);
			companyNameText.setText(companyName);
			rank2Text.setText(rank2);
			rank2NameText.setText(rank2Name);
			rank3Text.setText(rank3);
			settings_userinfo_tv_3.setText(rank3Name);
			rank4Text.setText(rank4);
			settings_userinfo_tv_2_right.setText(rank4Name);
			levelText.setText(level);
		}

		// portraitDir, set just below, is read only by createCameraUri and createCropUri, which
		// run after user clicks.
		memberIdText.setText(memberId);

		// 用户资料上传相关属性设置
		portraitDir = healthRunDir + memberId + "/portrait/" ;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		App.getInstance().removeActivity(this); // 移出退出管理
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** 撤销事件 */
	@Override
	public void onUndo(Parcelable token) {
	}
}
