/*
 * Collects a first-time profile through a shared main-thread handler, child activities and a
 * background download. Popups receive the handler and post message codes 5–8 and 11–14, which
 * update the views, recompute BMI and re-resolve the rank selection. Text-editing screens and the
 * camera, gallery and crop flow report back through onActivityResult request codes. The rank lists
 * form a tree: rank2Items is filled by loadRankLevels, and refreshRankSelection rebuilds
 * rank3Items and rank4Items from JSON strings stored in the matched parent items. The save button
 * validates according to userType and then calls saveInfoAndOpenLogin; handler code 3 instead
 * stores the profile, creates Summary and Goal records and opens SportTargetActivity.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.ShowPictureActivity;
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
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.CommonUtils;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.FileNameUtil;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.ImageUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.StorageUtil;
import velravo.vhs.healthrun.util.TagLogger;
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

/**
 * First-time profile form. Saving writes the fields to the "user_info" preferences and opens
 * LoginMobileEditActivity. The company hierarchy (rank2 → rank3 → rank4) is downloaded and mapped
 * between display names and codes. UndoBarController.showUndoBar is given this activity as its listener;
 * onUndo does nothing.
 */
public class PersonalInfoFirst1Activity extends Activity implements
		View.OnClickListener, UndoBarController.UndoListener {

	private String signature, mobile, email;

	private String submitFlag;

	/**
	 * Holds the "result" field of the hierarchy response; only the value "8" makes loadRankLevels
	 * read the "data" array.
	 */
	private String serverResult;

	/**
	 * Set in onCreate to healthRunDir + memberId + "/portrait/", so it stays null until onCreate
	 * has read memberId; both output-URI builders concatenate onto it.
	 */
	private String portraitDir;
	/**
	 * The most recent camera or crop output path, null until one is created. Tapping the portrait
	 * opens ShowPictureActivity only when it is non-null.
	 */
	private String photoPath;
	private File photoFile;
	private Uri photoUri;
	/**
	 * Kept because onActivityResult request code 1 crops this saved URI rather than reading one
	 * from the returned Intent.
	 */
	private Uri cameraUri;

	private RelativeLayout headPortraitLayout, nicknameLayout, phoneLayout,
			emailLayout, genderLayout, heightLayout, weightLayout,
			birthdayLayout, signatureLayout, rank2Layout, rank3Layout,
			rank4Layout, levelLayout, jobLayout, hobbiesLayout;

	private LinearLayout companyContainer, jobAndHobbiesLayout;

	private Spinner jobSpinner;

	private ImageView headPortraitView;

	private TextView nicknameView, phoneView, emailView, genderView,
			heightView, weightView, birthdayView, bmiView, signatureView,
			memberIdView, companyView, rank2CodeView, rank2NameView, levelView,
			rank3CodeView, rank3NameView, rank4CodeView, rank4NameView,
			jobView, hobbiesView;

	private Button saveButton;

	private ProgressBar progressBar;

	/**
	 * userPrefs is the "user_info" store read in onCreate; scorePrefs ("userScoreInfo") is only
	 * written by handler code 3.
	 */
	private SharedPreferences userPrefs, scorePrefs;
	/**
	 * "4" and "5" hide the company block and show job and hobbies. "4" skips nickname validation
	 * and keeps originalNickname; "5" additionally requires job and hobbies.
	 */
	private String userType;
	private String memberId;
	private String originalNickname;
	private String rank2Code;
	private String rank2Name;
	private String rank3Code;
	private String rank3Name;
	private String rank4Code;
	private String rank4Name;
	private String companyName;
	private String level = "";
    /**
     * Copy of level as loaded in onCreate; message 11 changes level but leaves this copy
     * unchanged.
     */
    private String levelCopy = "";
	private String companyId = "";

	private String modifyInfoUrl;

	private String companyArchitectureUrl;

	private GenderPopup genderPicker;
	private HeightPopup heightPicker;
	private WeightPopupWindow weightPicker;
	private BirthdayPopup birthdayPicker;

	private HierarchyPopupWindow levelPicker;
    /**
     * Set by messages 12–14. Only when true does the save click rebuild rank from the three ids;
     * otherwise the rank loaded from preferences is kept.
     */
    boolean rankChanged = false;

	private BranchPopupWindow branchPicker;
	private SubbranchPopupWindow subbranchPicker;
	private DepartmentPopupWindow departmentPicker;

	/**
	 * Current year minus 30, followed by characters 4 to 9 of DateUtils.getToday(), as built in
	 * onCreate.
	 */
	private String minBirthday;
	private String nicknameValue = "";
	private String genderCode, heightText, weightText, birthDate;
	/**
	 * age and heightCm are reused as scratch values by the BMI messages 6 and 7 and by the goal
	 * computation in message 3.
	 */
	private int age, heightCm;
	private float weightKg;
	private DecimalFormat bmiFormat;
	/**
	 * Starts at 24.221453, which is 70 kg over 1.70 m squared, so the category matches the
	 * defaults used by messages 6 and 7.
	 */
	private float bmi;
	private String bmiCategory;

	private String photoUrl;

	/**
	 * Loaded from string-array resources in onCreate; jobOptions backs the display-only job
	 * spinner.
	 */
	private String[] jobOptions, hobbyOptions;

	private String jobValue, hobbyValue;

	// 运动目标相关
	private int bmr, targetCalorie, targetStep;
	/**
	 * Rounded to two decimals with HALF_UP before it is stored in the Goal.
	 */
	private float targetDistance;
	private GoalDao goalDao;
	private SummaryDao summaryDao;

	/**
	 * Concatenation rank2Id + rank3Id + rank4Id, for example "01" + "02" + "" gives "0102"; the
	 * initial value comes from the "rank" preference.
	 */
	private String rank = "";
	/**
	 * Codes of the currently matched rank items. refreshRankSelection resets all three to ""
	 * before matching, so an unmatched level leaves its id empty.
	 */
	private String rank2Id = "", rank3Id = "", rank4Id = "";

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views even when loadRankLevels posts from its worker
	 * thread. Codes 1, 2, 4 and 10 hide the progress bar, re-enable save and show a message bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				saveButton.setEnabled(true);
				UndoBarController.showUndoBar(PersonalInfoFirst1Activity.this,
						AppConfig.emailTakenMsg, PersonalInfoFirst1Activity.this, 1);
				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				saveButton.setEnabled(true);
				UndoBarController.showUndoBar(PersonalInfoFirst1Activity.this,
						AppConfig.phoneTakenMsg, PersonalInfoFirst1Activity.this,
						1);
				break;
			case 3:
                // Code 3 path: marks height and weight as initialised in the score store, then
                // writes the profile with a synchronous commit before the database records are
                // created.
                scorePrefs.edit().putBoolean("hasInitHW", true).commit();
				SharedPreferences.Editor prefEditor = getSharedPreferences(
						"user_info", 0).edit();
                // 用户类型为4时不保存昵称和部门信息
                if (!userType.equals("4")) {
                    prefEditor.putString("nickname", nicknameValue);
                    prefEditor.putString("level", level);
                    prefEditor.putString("rank2_name", rank2Name);
                    prefEditor.putString("rank3_name", rank3Name);
                    prefEditor.putString("rank4_name", rank4Name);
                    prefEditor.putString("rank", rank);
                }
				// Unlike saveInfoAndOpenLogin, this path also stores photo, mobile and email.
				prefEditor.putString("photo", photoUrl);
				prefEditor.putString("sex", genderCode);
				prefEditor.putString("height", heightText);
				prefEditor.putString("weight", weightText);
				prefEditor.putString("birth", birthDate);
				prefEditor.putString("sign", signature);
				prefEditor.putString("mobile", mobile);
				prefEditor.putString("email", email);
				prefEditor.commit();

				// 创建新用户概要记录
				summaryDao = SummaryDao
						.getInstance(PersonalInfoFirst1Activity.this);
				// A new member's summary starts at rank 1 with 50 score and 50 experience; the two
				// honor strings are zero-filled counters of 8 and 9 characters.
				Summary summary = new Summary();
				summary.setMember_id(memberId);
				summary.setRank(1);
				summary.setScore(50);
				summary.setExperience(50);
				summary.setHonor_num(0);
				summary.setHonor_action_times("00000000");
				summary.setHonor_action_distance("000000000");
				summary.setDistance(0);
				summary.setSeconds(0);
				summary.setCalorie(0);
				summary.setStep(0);
				summary.setTimes(0);
				summary.setVoice("1");
				summaryDao.insertSummary(summary);

				// 创建新用户目标记录
				goalDao = GoalDao.getInstance(PersonalInfoFirst1Activity.this);
				Goal goal = new Goal();
				goal.setYmd(DateUtils.getToday());
				goal.setMember_id(memberId);
				goal.setMode("1");
				// 每日目标初始由系统生成
				// 计算基础代谢值
				age = Integer.valueOf(DateUtils.getCurrentYear())
						- Integer.valueOf(birthDate.substring(0, 4));
				weightKg = Float.valueOf(weightText);
				heightCm = Integer.valueOf(heightText);
				if (genderCode.equals("1")) { // 男性
					// Worked example for code "1" with 70 kg, 170 cm, age 30: 13.7*70 + 5*170 -
					// 6.8*30 + 66 = 959 + 850 - 204 + 66 = 1671, truncated toward zero by the int
					// cast.
					bmr = (int) (13.7 * weightKg + 5.0 * heightCm - 6.8 * age + 66.0);
					logger.infoIfEnabled(
							"TimeUtil.getStringNowYear()为"
									+ DateUtils.getCurrentYear());
					logger.infoIfEnabled("birth为" + birthDate);
					logger.infoIfEnabled("weight_number为" + weightKg);
					logger.infoIfEnabled("height_number为" + heightCm);
					logger.infoIfEnabled("age为" + age);
					logger.infoIfEnabled("BMR为" + bmr);
				} else { // 女性
					// Any genderCode other than "1" takes this branch, so a null genderCode throws
					// earlier at equals rather than reaching here.
					bmr = (int) (9.6 * weightKg + 1.8 * heightCm - 4.7 * age + 655.0);
					logger.infoIfEnabled(
							"TimeUtil.getStringNowYear()为"
									+ DateUtils.getCurrentYear());
					logger.infoIfEnabled("birth为" + birthDate);
					logger.infoIfEnabled("weight_number为" + weightKg);
					logger.infoIfEnabled("height_number为" + heightCm);
					logger.infoIfEnabled("age为" + age);
					logger.infoIfEnabled("BMR为" + bmr);
				}
				// 每日摄入目标=30kcal/kg * 体重（kg）- 基础代谢 * 1.1
				targetCalorie = (int) (30 * weightKg - bmr * 1.1);
				if (targetCalorie < 100) {
					targetCalorie = 100;
				}

				// 每日距离目标=每日摄入目标/(基础代谢*0.038)
				BigDecimal b = new BigDecimal(targetCalorie / (bmr * 0.038));
				targetDistance = b.setScale(2, BigDecimal.ROUND_HALF_UP)
						.floatValue();

				// 每日步数目标=230000*每日摄入目标（卡）/（基础代谢*身高（cm）*0.042）
				targetStep = (int) (targetCalorie * 230000 / (bmr
						* heightCm * 0.042));
				goal.setCalorie(targetCalorie);
				goal.setDistance(targetDistance);
				goal.setStep(targetStep);
				goal.setSlim_month(0);
				goal.setSlim_weight(0);
				goalDao.insertGoal(goal);

				progressBar.setVisibility(View.GONE);
				saveButton.setEnabled(true);
				// 跳转至运动目标界面
				intent = new Intent();
				// The value 1 tells SportTargetActivity it was opened from this profile flow;
				// finish() below removes this form from the back stack.
				intent.putExtra("isFromPersonalInformation", 1);
				intent.setClass(PersonalInfoFirst1Activity.this,
						SportTargetActivity.class);
				startActivity(intent);
				finish();
				break;
			case 4:
				progressBar.setVisibility(View.GONE);
				saveButton.setEnabled(true);
				UndoBarController.showUndoBar(PersonalInfoFirst1Activity.this,
						AppConfig.netBadRetryHint, PersonalInfoFirst1Activity.this, 1);
				break;
			case 5:
				genderView.setText(msg.getData().getString("gender"));
				break;
			case 6:
				heightView.setText(msg.getData().getString("height"));
				// Code 6, new height: weight falls back to 70 kg when the weight view is empty.
				// BMI is kg*10000/cm², e.g. 70*10000 / (170*170) = 700000 / 28900 ≈ 24.22, shown
				// as "24.2" with the 24–27 category.
				if (weightView.getText().toString() != null
						&& weightView.getText().toString().length() > 0) {
					weightKg = Float.valueOf(weightView.getText().toString());
				} else {
					weightKg = 70.0f;
				}
				// heightCm*heightCm is int arithmetic; a height string of "0" makes the float
				// division yield Infinity rather than throw.
				heightCm = Integer.valueOf(msg.getData().getString("height"));
				bmi = weightKg * 10000 / (heightCm * heightCm);
				bmiCategory = getBmiCategory(bmi);
				// The label is refreshed only when the weight text has more than one character, so
				// a BMI computed from the 70 kg fallback is never displayed.
				if (weightView.getText().toString().length() > 1) {
					bmiView.setText(bmiFormat.format(bmi) + "(" + bmiCategory
							+ ")");
				}
				break;
			case 7:
				// Code 7 mirrors code 6 with weight as the new value and 170 cm as the fallback
				// height.
				weightView.setText(msg.getData().getString("weight"));
				weightKg = Float.valueOf(msg.getData().getString("weight"));
				if (heightView.getText().toString() != null
						&& heightView.getText().toString().length() > 0) {
					heightCm = Integer.valueOf(heightView.getText().toString());
				} else {
					heightCm = 170;
				}
				bmi = weightKg * 10000 / (heightCm * heightCm);
				bmiCategory = getBmiCategory(bmi);
				if (heightView.getText().toString().length() > 1) {
					bmiView.setText(bmiFormat.format(bmi) + "(" + bmiCategory
							+ ")");
				}
				break;
			case 8:
				birthdayView.setText(msg.getData().getString("birthday"));
				break;
			case 10:
				UndoBarController.showUndoBar(PersonalInfoFirst1Activity.this,
						AppConfig.nickTakenMsg, PersonalInfoFirst1Activity.this,
						1);
				progressBar.setVisibility(View.GONE);
				saveButton.setEnabled(true);
				break;
			case 11:
				// Code 11 copies the chosen level into both the view and the level field that is
				// saved.
				levelView.setText(msg.getData().getString("hierarchy"));
                level = levelView.getText().toString();
				break;
			case 12:
                 // Code 12, new rank-2 choice: the rank-3 and rank-4 names and lists are reset
                 // because they belong to the previous branch. Choosing the blank entry also
                 // empties rank2Items, which leaves the rank-2 picker with nothing to open, since
                 // it needs more than one item.
                 rankChanged = true;
				rank2NameView.setText(msg.getData().getString("branch"));
                rank2Name = rank2NameView.getText().toString();
				if (rank2Name == null || rank2Name.length() == 0) {
					rank2Items.clear();
				}

				rank3NameView.setText(msg.getData().getString(""));
				rank4NameView.setText(msg.getData().getString(""));
				rank3Items.clear();
                rank3Name = "";
				rank4Items.clear();
                rank4Name = "";
				// Recomputes the ids and rebuilds rank3Items for the new branch so the rank-3
				// picker can open.
				refreshRankSelection();
				break;
			case 13:
                // Code 13: a non-empty rank-3 choice clears rank 4 and rebuilds the lists. The
                // blank choice only empties rank3Items, and the ids are not recomputed on that
                // path.
                rankChanged = true;
				rank4NameView.setText(msg.getData().getString(""));
				rank3NameView.setText(msg.getData().getString("subbranch"));
				rank3Name = rank3NameView.getText().toString();
				if (rank3Name.length() > 0) {
					rank4Name = "";
					rank4Items.clear();
					refreshRankSelection();
				} else {
					rank3Items.clear();
				}
				break;
			case 14:
                // Code 14: a rank-4 choice needs no list reset; refreshRankSelection just resolves
                // rank4Id for the new name.
                rankChanged = true;
				rank4NameView.setText(msg.getData().getString("department"));
                rank4Name = rank4NameView.getText().toString();
				refreshRankSelection();
				break;
			}
		}
	};

	/**
	 * Item 0 is a blank entry. text1 holds the code, text2 the display name and text3 the child
	 * list wrapped as {"rank3_data": ...}, which is parsed later on demand.
	 */
	List<TextTriplet> rank2Items;
	TextTriplet rank2Item;

	/**
	 * Rebuilt by refreshRankSelection from the matched rank-2 item; it uses the same blank-first
	 * layout, with text3 wrapping "rank4_data".
	 */
	List<TextTriple> rank3Items;
	TextTriple rank3Item;

	/**
	 * Rebuilt from the matched rank-3 item; each entry holds only a code (text1) and a name
	 * (text2).
	 */
	List<TextPairHolder> rank4Items;
	TextPairHolder rank4Item;

	/**
	 * Evaluated once at class load from the external storage root and shared by every instance.
	 */
	private static final String healthRunDir = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "HealthRun/";

	private static final TagLogger logger = LoggerProvider.getLogger();

	private View nicknameDividerView;
	View departmentDivider, levelDivider, branchDivider;

	/**
	 * Builds the crop destination portraitDir + "crop_portrait." + the source's extension, for
	 * example a ".png" source gives crop_portrait.png, with "jpg" when no extension is found. It
	 * also updates photoPath, so tapping the portrait afterwards shows this file. It returns null
	 * after a toast when storage is not mounted.
	 */
	private Uri createCropOutput(Uri source) {
		Uri uri = null;
		if (StorageUtil.isSdCardMounted()) { // 如果SD卡存在，才进行下一步操作
			File portraitFolder = new File(portraitDir);
			if (!portraitFolder.exists()) {
				portraitFolder.mkdirs();
			}

			// Tries a direct URI-to-path conversion first and falls back to a cursor lookup when
			// that yields a blank path.
			String imagePath = ImageUtil.uriToPath(source);

			if (CommonUtils.isBlank(imagePath)) {
				imagePath = ImageUtil.getPathFromCursor(this, source);
			}

			String extension = FileNameUtil.getExtension(imagePath);
			extension = CommonUtils.isBlank(extension) ? "jpg" : extension;
			photoPath = portraitDir + "crop_portrait." + extension;
			photoFile = new File(photoPath);
			photoUri = Uri.fromFile(photoFile);
			uri = photoUri;
		} else {
			Toast.makeText(PersonalInfoFirst1Activity.this, "请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
			uri = null;
		}
		return uri;
	}

	/**
	 * Bands are [<18.5], [18.5,24), [24,27), [27,30), [30,35) and [>=35], so every finite value
	 * hits exactly one branch. NaN fails every comparison and returns the initial default label.
	 */
	private String getBmiCategory(float BMI) {
		String result = "正常";
		if (BMI < 18.5) {
			result = "偏瘦";
		} else if ((BMI >= 18.5) && (BMI < 24)) {
			result = "正常";
		} else if ((BMI >= 24) && (BMI < 27)) {
			result = "偏胖";
		} else if ((BMI >= 27) && (BMI < 30)) {
			result = "轻度肥胖";
		} else if ((BMI >= 30) && (BMI < 35)) {
			result = "中度肥胖";
		} else if ((BMI >= 35)) {
			result = "重度肥胖";
		}
		return result;
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 *            原始图片
	 */
	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", createCropOutput(uri));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String result;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data.getExtras() != null) {
					Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
					headPortraitView.setImageBitmap(bitmap);
				}
				break;
			case 1:
				// Uses the URI saved by createCameraOutputUri because the capture was asked to
				// write to that file.
				startCrop(cameraUri);
				break;
			case 2:
				// The gallery result's data URI becomes the crop source, and createCropOutput
				// derives the extension from it.
				startCrop(data.getData());
				break;
			case 3:
				result = data.getStringExtra("nickname_back");
				if (result == null || result.equals("")) {
					nicknameView.setText("");
				} else {
					nicknameView.setText(result);
				}
				break;
			case 4:
				result = data.getStringExtra("emailaddress_back");
				if (result == null || result.equals("")) {
					emailView.setText("");
				} else {
					emailView.setText(result);
				}
				break;
			case 5:
				result = data.getStringExtra("phonenumber_back");
				if (result == null || result.equals("")) {
					phoneView.setText("");
				} else {
					phoneView.setText(result);
				}
				break;
			case 6:
				result = data.getStringExtra("signature_back");
				if (result == null || result.equals("")) {
					signatureView.setText("");
				} else {
					signatureView.setText(result);
				}
				break;
			case 301:
				result = data.getStringExtra("hobbiesBack");
				if (result == null || result.equals("")) {
					hobbiesView.setText("");
				} else {
					hobbiesView.setText(result);
				}
				break;
			case 302:
				result = data.getStringExtra("jobBack");
				if (result == null || result.equals("")) {
					jobView.setText("");
				} else {
					jobView.setText(result);
				}
				break;
			}
		}
	}

	/**
	 * Unlike handler code 3, it writes no mobile, email or photo, and it blanks "oldMemberId".
	 * apply() persists asynchronously. This activity is not finished, so going back returns to the
	 * filled form.
	 */
	private void saveInfoAndOpenLogin() {
		SharedPreferences.Editor prefEditor = getSharedPreferences(
				"user_info", MODE_PRIVATE).edit();
		prefEditor.putString("nickname", nicknameValue);
		prefEditor.putString("sex", genderCode);
		prefEditor.putString("height", heightText);
		prefEditor.putString("weight", weightText);
		prefEditor.putString("birth", birthDate);
		prefEditor.putString("sign", signature);
		// 用户类型为4时不保存部门信息
		if (!userType.equals("4")) {
			prefEditor.putString("level", level);
			prefEditor.putString("rank2_name", rank2Name);
			prefEditor.putString("rank3_name", rank3Name);
			prefEditor.putString("rank4_name", rank4Name);
			prefEditor.putString("rank", rank);
		}
		prefEditor.putString("oldMemberId", "");
		prefEditor.apply();
		progressBar.setVisibility(View.GONE);
		saveButton.setEnabled(true);
        Intent intent = new Intent();
        intent.setClass(PersonalInfoFirst1Activity.this, LoginMobileEditActivity.class);
        startActivity(intent);
	}

	// 选择本地图片
	private void pickImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 2 routes the picked image to startCrop in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}

	// 拍照
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 1; the output URI is built first so onActivityResult can find the photo
		// through cameraUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraOutputUri());
		startActivityForResult(intent, 1);
	}

	// 创建 拍照后 输出的Uri
	private Uri createCameraOutputUri() {
		Uri uri = null;
		if (StorageUtil.isSdCardMounted()) {
			// 如果SD卡存在，才进行下一步操作
			File portraitFolder = new File(portraitDir);
			if (!portraitFolder.exists()) {
				portraitFolder.mkdirs();
			}
			photoPath = portraitDir + "portrait.jpg";
			photoFile = new File(photoPath);
			photoUri = Uri.fromFile(photoFile);
			cameraUri = photoUri;
			uri = photoUri;
		} else {
			Toast.makeText(PersonalInfoFirst1Activity.this, "请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
			uri = null;
		}
		return uri;
	}

	/**
	 * Posts member_id to companyArchitectureUrl on a new thread, so that URL must be set before
	 * the call. A null response posts message 4. Result "8" appends a blank item and then one item
	 * per data element to rank2Items. Any other result, or any exception, which is only printed,
	 * leaves the list as it was, and the rank-2 picker stays closed because it needs more than one
	 * item.
	 */
	public void loadRankLevels() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("member_id", memberId));
					String resultStr = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, companyArchitectureUrl,
							params);
					if (resultStr != null) {
						logger.infoIfEnabled(" return from server is "
								+ resultStr);
						JSONObject json = new JSONObject(resultStr);
						serverResult = json.getString("result");
						if (serverResult.equals("8")) { // 信息有效
							TextTriplet blankItem = new TextTriplet();
							blankItem.setText1("");
							blankItem.setText2("");
							blankItem.setText3("");
							rank2Items.add(blankItem);
							JSONArray dataList = json.getJSONArray("data");
							for (int i = 0; i < dataList.length(); i++) {
								rank2Item = new TextTriplet();
								JSONObject jasonObject = dataList
										.getJSONObject(i);
								if (jasonObject.has("rank2_cd")) {
									rank2Item.setText1(jasonObject
											.getString("rank2_cd"));
								}
								if (jasonObject.has("rank2_name")) {
									rank2Item.setText2(jasonObject
											.getString("rank2_name"));
								}
								if (jasonObject.has("rank3_data")) {
									// The raw array text is wrapped in an object so
									// parseRank3Items can read it back under the key "rank3_data".
									rank2Item.setText3("{\"rank3_data\":"
											+ jasonObject.getString("rank3_data")
											+ "}");
								}
								rank2Items.add(rank2Item);
							}
						}
					} else {
						Message msg = Message.obtain();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 选择头像来源
	public void showAvatarSourceDialog(CharSequence[] source) {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setIcon(android.R.drawable.btn_star)
				.setItems(source, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePhoto();
						} else if (which == 1) {
							pickImageFromGallery();
						}
					}
				}).create().show();
	}

	public void back(View view) {
		finish();
	}

	// 公司
	public void parseRank3Items(String rank3) {
		try {
			JSONObject rank3JObject = new JSONObject(rank3);
			if (rank3JObject.has("rank3_data")) {
				TextTriple blankItem = new TextTriple();
				blankItem.setText1("");
				blankItem.setText2("");
				blankItem.setText3("");
				rank3Items.add(blankItem);
				JSONArray dataList = rank3JObject.getJSONArray("rank3_data");
				for (int i = 0; i < dataList.length(); i++) {
					rank3Item = new TextTriple();
					JSONObject jasonObject = dataList.getJSONObject(i);
					if (jasonObject.has("rank4_data")) {
						rank3Item.setText3("{\"rank4_data\":"
								+ jasonObject.getString("rank4_data") + "}");
					}
					if (jasonObject.has("rank3_cd")) {
						rank3Item.setText1(jasonObject.getString("rank3_cd"));
					}
					if (jasonObject.has("rank3_name")) {
						rank3Item.setText2(jasonObject.getString("rank3_name"));
					}
					rank3Items.add(rank3Item);
				}
			}
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	// 公司
	public void parseRank4Items(String rank4) {
		try {
			JSONObject rank4JObject = new JSONObject(rank4);
			if (rank4JObject.has("rank4_data")) {
				TextPairHolder blankItem = new TextPairHolder();
				blankItem.setText1("");
				blankItem.setText2("");
				rank4Items.add(blankItem);
				JSONArray dataList = rank4JObject.getJSONArray("rank4_data");
				for (int i = 0; i < dataList.length(); i++) {
					rank4Item = new TextPairHolder();
					JSONObject jasonObject = dataList.getJSONObject(i);
					if (jasonObject.has("rank4_cd")) {
						rank4Item.setText1(jasonObject.getString("rank4_cd"));
					}
					if (jasonObject.has("rank4_name")) {
						rank4Item.setText2(jasonObject.getString("rank4_name"));
					}
					rank4Items.add(rank4Item);
				}
			}
		} catch (Exception e4) {
			e4.printStackTrace();
		}
	}

	/**
	 * Walks down the tree by display name. It finds the rank-2 item whose name equals the rank-2
	 * view text, rebuilds rank3Items from its text3, then does the same for rank 3 and rank 4,
	 * recording each matched code as an id. The first match wins, so duplicate names resolve to
	 * the earliest item. When nothing matches, rank2 or rank3 stays null and is passed to the
	 * parser as is.
	 */
	public void refreshRankSelection() {
        rank2Id = "";
        rank3Id = "";
        rank4Id = "";
		// 级别2
		String rank2 = null;
		for (int i = 0; i < rank2Items.size(); i++) {
			if (rank2Items.get(i).getText2()
					.equals(rank2NameView.getText())) {
				rank2 = rank2Items.get(i).getText3();
                rank2Id = rank2Items.get(i).getText1();
				break;
			} else {
                rank2Id = "";
			}
		}
		rank3Items.clear();
		parseRank3Items(rank2);

		String rank3 = null;
		for (int i = 0; i < rank3Items.size(); i++) {
			if (rank3Items.get(i).getText2()
					.equals(rank3NameView.getText())) {
				rank3 = rank3Items.get(i).getText3();
				rank3Id = rank3Items.get(i).getText1();
				break;
			} else {
                rank3Id = "";
			}
		}
		rank4Items.clear();
		parseRank4Items(rank3);

		for (int i = 0; i < rank4Items.size(); i++) {
			if (rank4Items.get(i).getText2()
					.equals(rank4NameView.getText())) {
				rank4Id = rank4Items.get(i).getText1();
				break;
			} else {
                rank4Id = "";
			}
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;

		switch (view.getId()) {

		case R.id.layout_nickname_personal_information:// 修改昵称

			intent = new Intent();
			if (nicknameView.getText() != null) {
				intent.putExtra("nickname", nicknameView.getText().toString());
			}
			intent.setClass(PersonalInfoFirst1Activity.this,
					ModifyNicknameActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.layout_memebe_modify_personal_company2:
            // More than one item means at least one real branch beyond the blank entry.
            if (rank2Items.size() > 1) {
                String rank2Options[] = new String[rank2Items.size()];
                for (int i = 0; i < rank2Items.size(); i++) {
                    rank2Options[i] = rank2Items.get(i).getText2().toString();
                }
                branchPicker = new BranchPopupWindow(
                        PersonalInfoFirst1Activity.this, rank2Options, handler);
                branchPicker
                        .showAtLocation((View) findViewById(R.id.root_personal_information),
                                Gravity.BOTTOM, 0, 0);
            }
			break;
		case R.id.layout_memebe_modify_personal_company3:
			// Rank 3 opens only after a rank-2 name is shown; refreshRankSelection rebuilds
			// rank3Items for that name first.
			if (rank2NameView.getText().length() > 0
					&& !rank2NameView.getText().equals("")) {
				refreshRankSelection();
				if (rank3Items.size() > 1) {
					String rank3Options[] = new String[rank3Items.size()];
					for (int i = 0; i < rank3Items.size(); i++) {
						rank3Options[i] = rank3Items.get(i).getText2()
								.toString();
					}
					subbranchPicker = new SubbranchPopupWindow(
							PersonalInfoFirst1Activity.this, rank3Options,
							handler);
					subbranchPicker.showAtLocation(
							(View) findViewById(R.id.root_personal_information),
							Gravity.BOTTOM, 0, 0);
				}
			}
			break;
		case R.id.layout_memebe_modify_personal_company4:
			// Rank 4 likewise requires a rank-3 name, and rank4Items is rebuilt from it before the
			// options are listed.
			if (rank3NameView.getText().length() > 0
					&& !rank3NameView.getText().equals("")) {
				refreshRankSelection();

				if (rank4Items.size() > 1) {
					String rank4Options[] = new String[rank4Items.size()];
					for (int i = 0; i < rank4Items.size(); i++) {
						rank4Options[i] = rank4Items.get(i).getText2()
								.toString();
					}
					departmentPicker = new DepartmentPopupWindow(
							PersonalInfoFirst1Activity.this, rank4Options,
							handler);
					departmentPicker
							.showAtLocation(
									(View) findViewById(R.id.root_personal_information),
									Gravity.BOTTOM, 0, 0);
				}
			}
			break;
		case R.id.layout_memebe_modify_personal_company5:
			levelPicker = new HierarchyPopupWindow(
					PersonalInfoFirst1Activity.this, levelView.getText()
							.toString().trim(), handler);
			levelPicker.showAtLocation(
					(View) findViewById(R.id.root_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.jobRL:
			intent = new Intent();
			intent.setClass(PersonalInfoFirst1Activity.this,
					JobSelectActivity.class);
			startActivityForResult(intent, 302);
			break;
		case R.id.hobbiesRL:
			intent = new Intent();
			intent.setClass(PersonalInfoFirst1Activity.this,
					HobbiesSelectActivity.class);
			startActivityForResult(intent, 301);
			break;
		case R.id.layout_head_portrait_personal_information://修改头像
			showAvatarSourceDialog(new CharSequence[] { "拍照", "选择本地图片" });
			break;
		case R.id.iv_head_portrait_personal_information:
			// 查看大图
			if (photoPath != null) {
				Intent showPicture = new Intent();
				showPicture.putExtra("picture_path", photoPath);
				showPicture.setClass(PersonalInfoFirst1Activity.this,
						ShowPictureActivity.class);
				startActivity(showPicture);
			}
			break;
		case R.id.layout_phone_number_personal_information:// 修改电话号码
			intent = new Intent();
			if (phoneView.getText() != null) {
				intent.putExtra("phonenumber", phoneView.getText().toString());
			}
			intent.setClass(PersonalInfoFirst1Activity.this,
					ModifyPhoneNumberActivity.class);
			startActivityForResult(intent, 5);
			break;
		case R.id.layout_emailaddress_personal_information:// 修改邮箱地址
			intent = new Intent();
			if (emailView.getText() != null) {
				intent.putExtra("emailaddress", emailView.getText().toString());
			}
			intent.setClass(PersonalInfoFirst1Activity.this,
					ModifyEmailAddressActivity.class);
			startActivityForResult(intent, 4);
			break;
		case R.id.layout_gender_personal_information:
			genderPicker = new GenderPopup(PersonalInfoFirst1Activity.this,
					genderView.getText().toString().trim(), handler);
			genderPicker.showAtLocation(
					(View) findViewById(R.id.root_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_height_personal_information:
			heightPicker = new HeightPopup(PersonalInfoFirst1Activity.this,
					heightView.getText().toString().trim(), handler);
			heightPicker.showAtLocation(
					(View) findViewById(R.id.root_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_weight_personal_information:
			weightPicker = new WeightPopupWindow(
					PersonalInfoFirst1Activity.this, weightView.getText()
							.toString().trim(), handler);
			weightPicker.showAtLocation(
					(View) findViewById(R.id.root_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_date_of_birth_personal_information:
			birthdayPicker = new BirthdayPopup(
					PersonalInfoFirst1Activity.this, birthdayView.getText()
							.toString().trim(), handler);
			birthdayPicker.showAtLocation(
					(View) findViewById(R.id.root_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_signature_personal_information:// 修改签名
			intent = new Intent();
			if (signatureView.getText() != null) {
				intent.putExtra("signature", signatureView.getText().toString());
			}
			intent.setClass(PersonalInfoFirst1Activity.this,
					ModifySignatureActivity.class);
			startActivityForResult(intent, 6);
			break;
		case R.id.btn_yes_personal_information:
            // Rebuilt before the network check, so the new code is kept even when the save is
            // refused for lack of network.
            if (rankChanged) {
                rank = rank2Id + rank3Id + rank4Id;
            }
			if (NetworkUtil
					.isNetworkAvailable(PersonalInfoFirst1Activity.this)) {
				// For user types other than "4", checks run in this order: nickname, gender,
				// height, weight, birthday, and for type "5" also job and hobbies. The first
				// failure shows its message and stops.
				if (!userType.equals("4")) {
					nicknameValue = nicknameView.getText().toString();
					if (nicknameValue == null || nicknameValue.equals("")
							|| nicknameValue.trim().equals("")
							|| nicknameValue.trim().equals("")) {
						UndoBarController.showUndoBar(
								PersonalInfoFirst1Activity.this,
								AppConfig.nickEmptyMsg, PersonalInfoFirst1Activity.this,
								1);
					} else if (!(nicknameValue.getBytes().length >= 4 && nicknameValue
							.getBytes().length <= 30)) {
						UndoBarController.showUndoBar(PersonalInfoFirst1Activity.this,
								AppConfig.nickFormatMsg, PersonalInfoFirst1Activity.this,
								1);
					} else {
						heightText = heightView.getText().toString().trim();
						weightText = weightView.getText().toString().trim();
						birthDate = birthdayView.getText().toString().trim();
						mobile = phoneView.getText().toString().trim();
						jobValue = jobView.getText().toString();
						hobbyValue = hobbiesView.getText().toString();
						// If the gender text matches neither label, genderCode keeps its previous
						// value, null on the first attempt, which the next check reports as empty.
						if (genderView.getText().toString().trim().equals("男")) {
							genderCode = "1";
						} else {
							if (genderView.getText().toString().trim()
									.equals("女")) {
								genderCode = "2";
							}
						}
						if (genderCode == null || genderCode.length() < 1) {
							UndoBarController.showUndoBar(PersonalInfoFirst1Activity.this,
									AppConfig.genderEmptyMsg, PersonalInfoFirst1Activity.this,
									1);
						} else if (heightText == null || heightText.length() < 1) {
							UndoBarController.showUndoBar(PersonalInfoFirst1Activity.this,
									AppConfig.heightEmptyMsg, PersonalInfoFirst1Activity.this,
									1);
						} else if (weightText == null || weightText.length() < 1) {
							UndoBarController.showUndoBar(PersonalInfoFirst1Activity.this,
									AppConfig.weightEmptyMsg, PersonalInfoFirst1Activity.this,
									1);
						} else if (birthDate == null || birthDate.length() < 2) {
							UndoBarController.showUndoBar(PersonalInfoFirst1Activity.this,
									AppConfig.birthEmptyMsg, PersonalInfoFirst1Activity.this,
									1);
						} else {
							email = emailView.getText().toString().trim();
							
							if (!userType.equals("5")) {
							}
							if (userType.equals("5")) {
								if (jobValue == null || jobValue.length() < 2) {
									UndoBarController.showUndoBar(PersonalInfoFirst1Activity.this,
											"职业不能为空", PersonalInfoFirst1Activity.this,
											1);
									// This break leaves the whole switch, so save is not started
									// and the button stays enabled.
									break;
								} else if (hobbyValue == null
										|| hobbyValue.length() < 2) {
									UndoBarController.showUndoBar(PersonalInfoFirst1Activity.this,
											"爱好不能为空", PersonalInfoFirst1Activity.this,
											1);
									break;
								}
							}
							// The progress bar and disabled button are undone inside
							// saveInfoAndOpenLogin.
							signature = signatureView.getText().toString();
							submitFlag = "1";
							progressBar.setVisibility(View.VISIBLE);
							saveButton.setEnabled(false);
							saveInfoAndOpenLogin();
						}
					}
				} else {
					// Type "4" runs no checks: the stored nickname is reused, and any gender text
					// other than the male label becomes "2".
					nicknameValue = originalNickname;
					if (genderView.getText().toString().trim().equals("男")) {
						genderCode = "1";
					} else {
						genderCode = "2";
					}
					heightText = heightView.getText().toString().trim();
					weightText = weightView.getText().toString().trim();
					birthDate = birthdayView.getText().toString().trim();
					signature = signatureView.getText().toString();
					mobile = phoneView.getText().toString().trim();
					email = emailView.getText().toString().trim();

					submitFlag = "1";
					progressBar.setVisibility(View.VISIBLE);
					saveButton.setEnabled(false);
					saveInfoAndOpenLogin();

				}
			} else {
				UndoBarController.showUndoBar(PersonalInfoFirst1Activity.this, AppConfig.netErrorHint, PersonalInfoFirst1Activity.this, 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo_first1);
		App.getInstance().addActivity(this);

		rank2Items = new ArrayList<TextTriplet>();
		rank3Items = new ArrayList<TextTriple>();
		rank4Items = new ArrayList<TextPairHolder>();

		departmentDivider = findViewById(R.id.view_change_passowrd_modify_zhihang);

		branchDivider = findViewById(R.id.view_change_passowrd_modify_bumen);

		levelDivider = findViewById(R.id.view_change_passowrd_modify_cengji);

		bmiFormat = new DecimalFormat("0.0");

		headPortraitLayout = (RelativeLayout) findViewById(R.id.layout_head_portrait_personal_information);
		headPortraitView = (ImageView) findViewById(R.id.iv_head_portrait_personal_information);
		nicknameLayout = (RelativeLayout) findViewById(R.id.layout_nickname_personal_information);
		phoneLayout = (RelativeLayout) findViewById(R.id.layout_phone_number_personal_information);
		emailLayout = (RelativeLayout) findViewById(R.id.layout_emailaddress_personal_information);
		genderLayout = (RelativeLayout) findViewById(R.id.layout_gender_personal_information);
		heightLayout = (RelativeLayout) findViewById(R.id.layout_height_personal_information);
		weightLayout = (RelativeLayout) findViewById(R.id.layout_weight_personal_information);
		birthdayLayout = (RelativeLayout) findViewById(R.id.layout_date_of_birth_personal_information);
		signatureLayout = (RelativeLayout) findViewById(R.id.layout_signature_personal_information);

		companyContainer = (LinearLayout) findViewById(R.id.layout_memebe_modify_personal_company_visibility);
		rank2Layout = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company2);
		rank3Layout = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company3);
		rank4Layout = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company4);
		levelLayout = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company5);

		jobLayout = (RelativeLayout) findViewById(R.id.jobRL);
		hobbiesLayout = (RelativeLayout) findViewById(R.id.hobbiesRL);

		jobSpinner = (Spinner) findViewById(R.id.jobSP);

		jobAndHobbiesLayout = (LinearLayout) findViewById(R.id.jobAndHobbiesLL);

		saveButton = (Button) findViewById(R.id.btn_yes_personal_information);

		progressBar = (ProgressBar) findViewById(R.id.pb_personal_information);

		scorePrefs = this.getSharedPreferences("userScoreInfo", Context.MODE_PRIVATE);

		nicknameDividerView = findViewById(R.id.view_nickname_divider_personal_information);

		saveButton.setOnClickListener(this);

		headPortraitLayout.setOnClickListener(this);
		headPortraitView.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		heightLayout.setOnClickListener(this);
		weightLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		signatureLayout.setOnClickListener(this);
		jobLayout.setOnClickListener(this);
		hobbiesLayout.setOnClickListener(this);

		nicknameView = (TextView) findViewById(R.id.tv_nickname_personal_information);
		phoneView = (TextView) findViewById(R.id.tv_phone_number_personal_information);
		emailView = (TextView) findViewById(R.id.tv_emailaddress_personal_information);
		genderView = (TextView) findViewById(R.id.tv_gender_personal_information); // 性别
		heightView = (TextView) findViewById(R.id.tv_height_personal_information); // 身高
		weightView = (TextView) findViewById(R.id.tv_weight_personal_information);
		birthdayView = (TextView) findViewById(R.id.tv_date_of_birth_personal_information);
		bmiView = (TextView) findViewById(R.id.tv_BMI_personal_information); // BMI
		signatureView = (TextView) findViewById(R.id.tv_signature_personal_information);

		rank2CodeView = (TextView) findViewById(R.id.text_memeber_id_modify_company_left2);
		rank2NameView = (TextView) findViewById(R.id.text_memeber_id_modify_company_right2);
		companyView = (TextView) findViewById(R.id.text_memeber_id_modify_company_right1);
		levelView = (TextView) findViewById(R.id.text_memeber_id_modify_company_right5);

		rank3CodeView = (TextView) findViewById(R.id.text_memeber_id_modify_company_left3);
		rank3NameView = (TextView) findViewById(R.id.text_memeber_id_modify_company_right3);
		rank4CodeView = (TextView) findViewById(R.id.text_memeber_id_modify_company_left4);
		rank4NameView = (TextView) findViewById(R.id.text_memeber_id_modify_company_right4);
		
		memberIdView = (TextView) findViewById(R.id.tv_memeber_id_modify_personal_information); // 工号

		jobView = (TextView) findViewById(R.id.jobInputTV);
		hobbiesView = (TextView) findViewById(R.id.hobbiesInputTV);

		// When AppConfig.useMockGps is false, the rank-2 to rank-4 rows get no click listener and
		// their arrow icons are hidden; the level row below is always clickable.
		if (!AppConfig.useMockGps) {
			findViewById(R.id.text_memeber_id_modify_company_iv2).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_memeber_id_modify_company_iv3).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_memeber_id_modify_company_iv4).setVisibility(View.INVISIBLE);
		} else {
			rank2Layout.setOnClickListener(this);
			rank3Layout.setOnClickListener(this);
			rank4Layout.setOnClickListener(this);
		}

		jobOptions = this.getResources().getStringArray(R.array.job_for_registor);
		hobbyOptions = this.getResources().getStringArray(R.array.hobbies_for_registor);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(PersonalInfoFirst1Activity.this, R.layout.spinner_layout, jobOptions);

        jobSpinner.setAdapter(adapter);
        // The spinner only displays jobOptions; job selection goes through JobSelectActivity.
        jobSpinner.setClickable(false);
        jobSpinner.setFocusable(false);

		levelLayout.setOnClickListener(this);

		// 当前日期的30年前
		minBirthday = Integer.valueOf(DateUtils.getCurrentYear()) - 30
				+ DateUtils.getToday().substring(4, 10);
		bmi = 24.221453f;
		bmiCategory = getBmiCategory(bmi);

		userPrefs = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);

		// 用户基本信息
		memberId = userPrefs.getString("member_id", "");
		userType = userPrefs.getString("user_type", "");
		originalNickname = userPrefs.getString("nickname", "");
		rank2Code = userPrefs.getString("rank2", "");
		rank2Name = userPrefs.getString("rank2_name", "");
		rank3Code = userPrefs.getString("rank3", "");
		rank3Name = userPrefs.getString("rank3_name", "");
		rank4Code = userPrefs.getString("rank4", "");
		rank4Name = userPrefs.getString("rank4_name", "");
		companyName = userPrefs.getString("company_name", "");
		rank = userPrefs.getString("rank", "");
		level = userPrefs.getString("level", "");
		companyId = userPrefs.getString("company_id", "");

		levelView.setText(level);
        levelCopy = level;
		photoUrl = "";
		// Visibility cascades: no rank-2 code hides all three rows, no rank-3 code hides rank 3
		// and rank 4, and no rank-4 code hides only rank 4.
		if (rank2Code.length() == 0) {
			rank2Layout.setVisibility(View.GONE);
			rank3Layout.setVisibility(View.GONE);
			rank4Layout.setVisibility(View.GONE);
		}

		if (rank3Code.length() == 0) {
			rank3Layout.setVisibility(View.GONE);
			rank4Layout.setVisibility(View.GONE);
		}

		if (rank4Code.length() == 0) {
			rank4Layout.setVisibility(View.GONE);
		}

		companyArchitectureUrl = "http://service.example/index.php?m=Interface&a=getCompanyArchitecture";
		// Started only after companyArchitectureUrl is set, because the worker thread reads that
		// field.
		loadRankLevels();

		if (userType.equals("4") || userType.equals("5")) {
			companyContainer.setVisibility(View.GONE);
			jobAndHobbiesLayout.setVisibility(View.VISIBLE);
			if (userType.equals("5")) {
				// For type "5", a memberId starting with "1" is pre-filled as the phone value.
				if (memberId.startsWith("1")) {
					phoneView.setText(memberId);
				}
			}
		} else {
			companyView.setText(companyName);
			rank2CodeView.setText(rank2Code);
			rank2NameView.setText(rank2Name);
			rank3CodeView.setText(rank3Code);
			rank3NameView.setText(rank3Name);
			rank4CodeView.setText(rank4Code);
			rank4NameView.setText(rank4Name);
			levelView.setText(level);
		}

		memberIdView.setText(memberId);
		// Depends on memberId loaded above; the camera and crop output builders require this
		// directory.
		portraitDir = healthRunDir + memberId + "/portrait/";
		
		modifyInfoUrl = "http://service.example/index.php?m=Interface&a=modifyInformation";

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate so the App-level activity list does not keep this
		// instance.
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

	@Override
	public void onUndo(Parcelable token) {
	}

}
