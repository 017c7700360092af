/*
 * Lets a member edit their profile (portrait, nickname, phone, email, gender, height, weight,
 * birthday, signature and company position) and save it to the server. onCreate fills the views
 * from the "user_info" preferences, and onStart loads the company tree on a worker thread. Edits
 * come back either from child activities, through onActivityResult, or from popups that are handed
 * the shared Handler, which also receives the upload outcome. Saving checks the view texts in
 * onClick, copies them into the string fields and posts them with uploadPersonalInfo. On success
 * the handler writes those fields back to the preferences and finishes the screen.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.ShowPictureActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.util.CommonUtils;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.EmailValidator;
import velravo.vhs.healthrun.util.FileNameUtil;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.ImageUtil;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.StorageUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.entity.TextPairHolder;
import velravo.vhs.healthrun.entity.TextTriple;
import velravo.vhs.healthrun.entity.TextTriplet;
import velravo.vhs.healthrun.invate.HobbiesSelectActivity;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.widget.BirthdayPopup;
import velravo.vhs.healthrun.widget.BranchPopupWindow;
import velravo.vhs.healthrun.widget.ClipView;
import velravo.vhs.healthrun.widget.DepartmentPopupWindow;
import velravo.vhs.healthrun.widget.GenderPopup;
import velravo.vhs.healthrun.widget.HeightPopup;
import velravo.vhs.healthrun.widget.HierarchyPopupWindow;
import velravo.vhs.healthrun.widget.LoadingDialog;
import velravo.vhs.healthrun.widget.SubbranchPopupWindow;
import velravo.vhs.healthrun.widget.WeightPopupWindow;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改个人信息
 */
public class ModifyPersonalInformationActivity extends Activity
		implements View.OnClickListener, UndoBarController.UndoListener {

	private static final TagLogger LOG = LoggerProvider.getLogger();
	/**
	 * Root folder on external storage. onCreate appends the member ID and "portrait/" to build
	 * portraitDir, which is where the camera, crop and gallery results are written.
	 */
	private static final String SAVE_ROOT_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "HealthRun/";

	private ImageView portraitView;
	private TextView nicknameView, phoneView, emailView, genderView, heightView,
			weightView, birthdayView, bmiView, signatureView;

	private Button submitButton, backButton, saveButton;

	/**
	 * portraitDir ends with a separator, so file names are appended to it directly. portraitPath
	 * stays null until a crop target or a saved gallery image sets it. While it is null, the
	 * upload sends no photo file and tapping the portrait does nothing.
	 */
	private String portraitDir, portraitPath = null;
	private File portraitFile = null;
	/**
	 * Shared by decodeSampledPortrait, compressPortrait and the 2011 result branch, which must run
	 * in that order. Decoding sets it, compressing replaces it with the re-decoded JPEG, and the
	 * branch then writes it to disk and shows it.
	 */
	private Bitmap portraitBitmap;
	/**
	 * cameraUri keeps the camera's output target. Case 1 of onActivityResult crops this stored URI
	 * rather than anything in the result intent, so it must survive until the camera returns.
	 */
	private Uri portraitUri, cameraUri;
	private GenderPopup genderPopup;
	private HeightPopup heightPopup;
	private WeightPopupWindow weightPopup;
	private BirthdayPopup birthdayPopup;
	/**
	 * Numeric copies of the height and weight texts, used only for the BMI. The 10000 factor in
	 * the formula turns centimetres squared into metres squared. Height is an int, so
	 * height*height is integer math, while the weight makes the final division float.
	 */
	private int heightValue;
	private float weightValue;
	private String updateInfoUrl, companyTreeUrl, photoBaseUrl;
	/**
	 * Profile values as strings, in the form sent to the server. They are loaded from preferences
	 * in onCreate, overwritten from the views only when a save passes validation, and written back
	 * to preferences by handler case 3. sex holds "1" or "2", not the text shown. hwChanged is set
	 * to "1" on every save, and resultCode is written by both worker threads.
	 */
	private String nickname = "", photo, newPhoto, sex, height, weight,
			birth, sign, mobile, email, rank = "", level = "", defaultBirthday,
			memberId, userType, hwChanged, resultCode;
	/**
	 * The pattern "0.0" gives one decimal, so a BMI of 24.221 shows as 24.2.
	 */
	private DecimalFormat bmiFormat;
	private float bmiValue;
	private String bmiCategory;
	private SharedPreferences prefs;
	private LoadingDialog loadingDialog;
	private DisplayImageOptions imageOptions;
	private String placeholderText = "";

	private String companyId = "";
	private TextView companyNameView, branchView, subBranchView, level4View,
			companyLevel2View, level3View, level4ValueView, hierarchyView;
	private HierarchyPopupWindow companyLevelPopup;
	private BranchPopupWindow companyBranchPopup;
	private SubbranchPopupWindow companySubBranchPopup;
	private DepartmentPopupWindow companyDepartmentPopup;
	/**
	 * Company tree, three levels deep. loadCompanyTree builds rank2List, and
	 * refreshCompanySelection rebuilds rank3List and rank4List from the JSON text stored in the
	 * selected parent entry. Each filled list starts with a blank entry, so a picker opens only
	 * when the list size is above 1. The *Item fields are scratch slots reused while parsing.
	 */
	List<TextTriplet> rank2List;
	TextTriplet rank2Item;
	List<TextTriple> rank3List;
	TextTriple rank3Item;
	List<TextPairHolder> rank4List;
	TextPairHolder rank4Item;
	/**
	 * The rankN code fields come from preferences and are only displayed and used to hide rows.
	 * The codes sent on save come from the selected* fields instead. The rankN name fields follow
	 * the pickers through handler cases 12 to 14.
	 */
	private String rank2Code, rank2Name, rank3Code, rank3Name, rank4Code,
			rank4Name, companyName;
	/**
	 * Recomputed by refreshCompanySelection by matching the names currently shown, and left empty
	 * when no entry matches. On save they are joined into rank, but only when companyChanged is
	 * set.
	 */
	private String selectedRank2Code = "", selectedRank3Code = "",
			selectedRank4Code = "";
	/**
	 * Set by handler cases 12 to 14 (branch, sub-branch and department picks). Without it, a save
	 * sends the stored rank unchanged. A hierarchy pick in case 11 changes level but does not set
	 * this flag.
	 */
	boolean companyChanged = false;

	private RelativeLayout companyLayout, nicknameLayout, phoneLayout,
			emailLayout, genderLayout, heightLayout, weightLayout,
			birthdayLayout, signatureLayout, memberIdLayout, jobLayout,
			hobbiesLayout;
	private LinearLayout companyInfoLayout, jobAndHobbiesLayout;
	private RelativeLayout company2Layout, company3Layout, company4Layout,
			company5Layout;
	private TextView memberIdView, jobText, hobbiesText;
	private Spinner jobSpinner;
	/**
	 * The spinner adapter is backed by this same array, so the listener can index it directly by
	 * the selected position.
	 */
	private String[] jobNames;
	// 分割线
	View levelRowView, branchRowView, levelView;

	/**
	 * Turns a zoom ratio into a power-of-two decode sample size, rounding down. For example, 3.7
	 * floors to 3, whose highest one bit is 2, and 8.0 gives 8. Ratios below 1 floor to 0, and
	 * highestOneBit(0) is 0, so the result falls back to 1, which means no downscaling.
	 */
	private static int calculateSampleSize(final double zoom) {
		int sample = 1;
		final int powerOfTwo = (int) Math.floor(zoom);
		sample = Integer.highestOneBit(powerOfTwo);
		if (sample == 0) {
			sample = 1;
		}
		return sample;
	}

	/**
	 * Prepares the crop activity's output file: "portrait." plus the extension
	 * FileNameUtil.getExtension reports for the source image, or "jpg" when that is blank. If it
	 * reports "png", the target is portrait.png in portraitDir. It also sets portraitPath,
	 * portraitFile and portraitUri, so picking a picture marks a new photo for upload. When
	 * external storage is not mounted, it shows a toast and returns null.
	 */
	private Uri buildCropOutputUri(final Uri photoUri) {
		if (!StorageUtil.isSdCardMounted()) {
			Toast.makeText(ModifyPersonalInformationActivity.this, "请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
			return null;
		}

		final File portraitDirFile = new File(portraitDir);
		if (!portraitDirFile.exists()) {
			// Creates the whole member/portrait folder chain the first time a picture is chosen.
			portraitDirFile.mkdirs();
		}

		// The source path is looked up through ImageUtil.uriToPath first.
		// ImageUtil.getPathFromCursor is tried only when that lookup gives a blank path.
		String sourcePath = ImageUtil.uriToPath(photoUri);
		if (CommonUtils.isBlank(sourcePath)) {
			sourcePath = ImageUtil.getPathFromCursor(this, photoUri);
		}
		String photoFileName = FileNameUtil.getExtension(sourcePath);
		if (CommonUtils.isBlank(photoFileName)) {
			photoFileName = "jpg";
		}

		photoFileName = "portrait." + photoFileName;

		portraitPath = portraitDir + photoFileName;
		portraitFile = new File(portraitPath);
		portraitUri = Uri.fromFile(portraitFile);
		return portraitUri;
	}

	/**
	 * Writes the crop result to portraitPath as a JPEG at quality 100, creating the file first
	 * when it is absent. The file is returned only when compress reports success. A null bitmap, a
	 * failed compress or an I/O error all lead to null, and the errors are only printed.
	 */
	private File savePortraitBitmap(Bitmap portraitBitmap) {
		if (portraitBitmap != null) {
			File portraitFile = new File(portraitPath);
			if (!portraitFile.exists()) {
				try {
					portraitFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(portraitFile);
				if (portraitBitmap.compress(
						Bitmap.CompressFormat.JPEG, 100, outputStream)) {
					outputStream.flush();
					outputStream.close();
					return portraitFile;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// 根据BMI的值计算体型（偏瘦、正常、偏胖、轻度肥胖、中度肥胖、重度肥胖）
	private String getBmiCategory(float bmiV) {
		String categoryStr = "正常"; // 体型
		if (bmiV < 18.5) {
			categoryStr = "偏瘦";
		} else if (bmiV >= 18.5 && bmiV < 24) {
			categoryStr = "正常";
		} else if (bmiV >= 24 && bmiV < 27) {
			categoryStr = "偏胖";
		} else if (bmiV >= 27 && bmiV < 30) {
			categoryStr = "轻度肥胖";
		} else if (bmiV >= 30 && bmiV < 35) {
			categoryStr = "中度肥胖";
		} else if (bmiV >= 35) {
			categoryStr = "重度肥胖";
		}
		return categoryStr;
	}

	/**
	 * Starts the crop intent under request code 0 for a 1:1 square scaled to 200×200.
	 * "return-data" asks for the bitmap in the result extras, which onActivityResult case 0 reads.
	 * "output" points at the file from buildCropOutputUri, and calling that method here is what
	 * sets portraitPath for the next upload.
	 */
	private void cropImage(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("output", buildCropOutputUri(photoUri));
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

	/**
	 * Created with the activity and handled on the main thread; the worker threads reach the UI
	 * only by posting here. Codes 1, 2, 4 and 10 report a failed save (email taken, phone taken,
	 * network or server failure, nickname taken) and 3 reports success. The other codes carry a
	 * picked value in the message Bundle and are read by the popups given this handler in onClick.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Email already taken. The loading dialog is dismissed and the button disabled at save
			// time is enabled again, so the user can correct the value and retry.
			case 1:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				submitButton.setEnabled(true);
				UndoBarController.showUndoBar(
						ModifyPersonalInformationActivity.this,
						AppConfig.emailTakenMsg, ModifyPersonalInformationActivity.this,
						1);
				break;
			case 2:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				submitButton.setEnabled(true);
				UndoBarController.showUndoBar(
						ModifyPersonalInformationActivity.this,
						AppConfig.phoneTakenMsg, ModifyPersonalInformationActivity.this,
						1);
				break;
			case 3:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				// 数据修改成功
				SharedPreferences.Editor editor = getSharedPreferences(
						"user_info", 0).edit();
				// User type "4" keeps its stored nickname; every other type stores the validated
				// nickname. newPhoto is the photo name from the server's success reply, so the
				// next onCreate builds the portrait URL from it. Only the names and the combined
				// rank are stored; the per-level codes under "rank2", "rank3" and "rank4" keep
				// their old values.
				if (!userType.equals("4")) {
					editor.putString("nickname", nickname);
				}
				editor.putString("photo", newPhoto);
				editor.putString("sex", sex);
				editor.putString("height", height);
				editor.putString("weight", weight);
				editor.putString("birth", birth);
				editor.putString("sign", sign);
				editor.putString("mobile", mobile);
				editor.putString("email", email);

				editor.putString("level", level);
				editor.putString("rank2_name", rank2Name);
				editor.putString("rank3_name", rank3Name);
				editor.putString("rank4_name", rank4Name);
				editor.putString("rank", rank);
				// commit writes synchronously before finish, so the screen shown next reads the
				// new values.
				editor.commit();

				submitButton.setEnabled(true);
				finish();
				break;
			case 4:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				submitButton.setEnabled(true);
				UndoBarController.showUndoBar(
						ModifyPersonalInformationActivity.this,
						AppConfig.netBadRetryHint,
						ModifyPersonalInformationActivity.this, 1);
				break;
			// Only the view changes here. The "1"/"2" code is derived from this text when saving.
			case 5:
				genderView.setText(msg.getData().getString("gender"));
				break;
			case 6:
				// New height. The BMI is recomputed with the weight shown, or 70 kg when the
				// weight view is empty. For example, 180 cm and 70 kg give 700000 / 32400 ≈ 21.6,
				// shown as "21.6(正常)". The height string in the Bundle must parse as an integer.
				heightView.setText(msg.getData().getString("height"));

				if (weightView.getText().toString() != null
						&& weightView.getText().toString().length() > 0) {
					weightValue = Float.valueOf(weightView.getText().toString());
				} else {
					weightValue = 70.0f;
				}

				heightValue = Integer.valueOf(msg.getData().getString("height"));

				bmiValue = weightValue * 10000
						/ (heightValue * heightValue);
				bmiCategory = getBmiCategory(bmiValue);
				bmiView.setText(bmiFormat.format(bmiValue) + "(" + bmiCategory
						+ ")");
				break;
			case 7:
				// New weight. The BMI is recomputed with the height shown, or 170 cm when the
				// height view is empty. For example, 85 kg at 170 cm gives 850000 / 28900 ≈ 29.4,
				// shown as "29.4(轻度肥胖)".
				weightView.setText(msg.getData().getString("weight"));
				weightValue = Float.valueOf(msg.getData().getString("weight"));
				// bmi value
				if (heightView.getText().toString() != null
						&& heightView.getText().toString().length() > 0) {
					heightValue = Integer.valueOf(heightView.getText().toString());
				} else {
					heightValue = 170;
				}

				bmiValue = weightValue * 10000
						/ (heightValue * heightValue);
				bmiCategory = getBmiCategory(bmiValue);
				bmiView.setText(bmiFormat.format(bmiValue) + "(" + bmiCategory
						+ ")");
				break;
			case 8:
				birthdayView.setText(msg.getData().getString("birthday"));
				break;
			case 10:
				// Nickname already taken. The loading dialog is dismissed and the server's message
				// is shown in an undo bar.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				UndoBarController.showUndoBar(
						ModifyPersonalInformationActivity.this,
						AppConfig.nickTakenMsg, ModifyPersonalInformationActivity.this,
						1);
				break;
			case 11:
				// Hierarchy pick. level is sent on save as its own parameter, separate from rank.
				hierarchyView.setText(msg.getData().getString("hierarchy"));
				level = hierarchyView.getText().toString();
				break;
			case 12:
				// New branch. The sub-branch and department views and names are reset so that no
				// lower-level pick from the old branch survives. Picking the blank head entry
				// empties rank2List, so the branch picker stays closed until the next onStart
				// reloads the tree. refreshCompanySelection then recomputes the lists and selected
				// codes from the names shown.
				companyChanged = true;
				// company tree section 2 - branch
				branchView.setText(msg.getData().getString("branch"));
				rank2Name = branchView.getText().toString();
				if (rank2Name == null || rank2Name.length() == 0) {
					rank2List.clear();
				}
				subBranchView.setText(msg.getData().getString(""));
				level4ValueView.setText(msg.getData().getString(""));
				rank3List.clear();
				rank3Name = "";
				rank4List.clear();
				rank4Name = "";
				refreshCompanySelection();
				break;
			case 13:
				// New sub-branch. The department is reset either way. A blank or single-space pick
				// also clears rank3List before the refresh rebuilds it from the branch shown.
				companyChanged = true;
				// company tree section 3 - sub branch
				subBranchView.setText(msg.getData().getString("subbranch"));
				rank3Name = subBranchView.getText().toString();
				level4ValueView.setText(msg.getData().getString(""));

				if (rank3Name.length() > 0 && !rank3Name.equals(" ")) {
					rank4Name = "";
					rank4List.clear();
					refreshCompanySelection();
				} else {
					rank3List.clear();
					rank4Name = "";
					rank4List.clear();
					refreshCompanySelection();
				}
				break;
			case 14:
				// company tree section 4 - department
				companyChanged = true;
				level4ValueView.setText(msg.getData().getString("department"));
				rank4Name = level4ValueView.getText().toString();
				refreshCompanySelection();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The rank lists are created here, before any picker or handler case can reach
		// refreshCompanySelection. portraitDir and the URLs are set at the end, ahead of onStart's
		// tree load and of any click that needs them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_personal_information);
		App.getInstance().addActivity(this);

		// Divider views between the company rows. They are hidden together with the rows they
		// separate further down.
		levelRowView = findViewById(R.id.view_change_passowrd_modify_zhihang);
		branchRowView = findViewById(R.id.view_change_passowrd_modify_bumen);
		levelView = findViewById(R.id.view_change_passowrd_modify_cengji);

		rank2List = new ArrayList<TextTriplet>();
		rank3List = new ArrayList<TextTriple>();
		rank4List = new ArrayList<TextPairHolder>();

		companyLayout = (RelativeLayout) findViewById(R.id.layout_head_portrait_modify_personal_information);
		portraitView = (ImageView) findViewById(R.id.iv_head_portrait_modify_personal_information);
		nicknameLayout = (RelativeLayout) findViewById(R.id.layout_nickname_modify_personal_information);
		phoneLayout = (RelativeLayout) findViewById(R.id.layout_phone_number_modify_personal_information);
		emailLayout = (RelativeLayout) findViewById(R.id.layout_emailaddress_modify_personal_information);
		genderLayout = (RelativeLayout) findViewById(R.id.layout_gender_modify_personal_information);
		heightLayout = (RelativeLayout) findViewById(R.id.layout_height_modify_personal_information);
		weightLayout = (RelativeLayout) findViewById(R.id.layout_weight_modify_personal_information);
		birthdayLayout = (RelativeLayout) findViewById(R.id.layout_date_of_birth_modify_personal_information);
		signatureLayout = (RelativeLayout) findViewById(R.id.layout_signature_modify_personal_information);
		memberIdLayout = (RelativeLayout) findViewById(R.id.layout_memeber_id_modify_personal_information);
		companyInfoLayout = (LinearLayout) findViewById(R.id.layout_memebe_modify_personal_company_visibility);
		company2Layout = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company2);
		company3Layout = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company3);
		company4Layout = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company4);
		company5Layout = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company5);

		submitButton = (Button) findViewById(R.id.btn_change_passowrd_modify_personal_information);
		memberIdView = (TextView) findViewById(R.id.tv_memeber_id_modify_personal_information);

		backButton = (Button) findViewById(R.id.btn_back_modify_personal_information);
		saveButton = (Button) findViewById(R.id.btn_save_modify_personal_information);

		// 职业和兴趣
		jobLayout = (RelativeLayout) findViewById(R.id.jobRL);
		hobbiesLayout = (RelativeLayout) findViewById(R.id.hobbiesRL);
		jobSpinner = (Spinner) findViewById(R.id.jobSP);
		jobAndHobbiesLayout = (LinearLayout) findViewById(R.id.jobAndHobbiesLL);
		jobText = (TextView) findViewById(R.id.jobInputTV);
		hobbiesText = (TextView) findViewById(R.id.hobbiesInputTV);

		loadingDialog = new LoadingDialog(this, "保存中...");
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		companyLayout.setOnClickListener(this);
		portraitView.setOnClickListener(this);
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

		nicknameView = (TextView) findViewById(R.id.tv_nickname_modify_personal_information);
		phoneView = (TextView) findViewById(R.id.tv_phone_number_modify_personal_information);
		emailView = (TextView) findViewById(R.id.tv_emailaddress_modify_personal_information);
		genderView = (TextView) findViewById(R.id.tv_gender_modify_personal_information);
		heightView = (TextView) findViewById(R.id.tv_height_modify_personal_information);
		weightView = (TextView) findViewById(R.id.tv_weight_modify_personal_information);
		birthdayView = (TextView) findViewById(R.id.tv_date_of_birth_modify_personal_information);
		bmiView = (TextView) findViewById(R.id.tv_BMI_modify_personal_information);
		signatureView = (TextView) findViewById(R.id.tv_signature_modify_personal_information);

		companyLevel2View = (TextView) findViewById(R.id.text_memeber_id_modify_company_left2);
		branchView = (TextView) findViewById(R.id.text_memeber_id_modify_company_right2);
		companyNameView = (TextView) findViewById(R.id.text_memeber_id_modify_company_right1);
		hierarchyView = (TextView) findViewById(R.id.text_memeber_id_modify_company_right5);
		level3View = (TextView) findViewById(R.id.text_memeber_id_modify_company_left3);
		subBranchView = (TextView) findViewById(R.id.text_memeber_id_modify_company_right3);
		level4View = (TextView) findViewById(R.id.text_memeber_id_modify_company_left4);
		level4ValueView = (TextView) findViewById(R.id.text_memeber_id_modify_company_right4);

		// With AppConfig.useMockGps false, the branch, sub-branch and department rows show no
		// arrow and get no click listener, so they are read-only. The hierarchy row (company5) is
		// clickable in both cases.
		if (AppConfig.useMockGps == false) {
			findViewById(R.id.text_memeber_id_modify_company_iv2).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_memeber_id_modify_company_iv3).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_memeber_id_modify_company_iv4).setVisibility(View.INVISIBLE);
		} else {
			company2Layout.setOnClickListener(this);
			company3Layout.setOnClickListener(this);
			company4Layout.setOnClickListener(this);
		}
		company5Layout.setOnClickListener(this);

		bmiFormat = new DecimalFormat("0.0");
		// The current year minus 30, on the first of January: a year Y gives "(Y-30)-01-01". It
		// stays on screen until a stored birth value replaces it.
		defaultBirthday = Integer.valueOf(DateUtils.getCurrentYear()) - 30
				+ "-01-01";
		birthdayView.setText(defaultBirthday);

		getIntent();
		// Defaults for a fresh profile: sex "1", height "170", weight "70.0". These let the BMI
		// show right away: 700000 / 28900 ≈ 24.2, shown as "24.2(偏胖)".
		prefs = getSharedPreferences("user_info", 0);
		memberId = prefs.getString("member_id", "");
		userType = prefs.getString("user_type", "");
		nickname = prefs.getString("nickname", "");
		photo = prefs.getString("photo", "");
		sex = prefs.getString("sex", "1");
		height = prefs.getString("height", "170");
		weight = prefs.getString("weight", "70.0");
		birth = prefs.getString("birth", "");
		sign = prefs.getString("sign", "");
		mobile = prefs.getString("mobile", "");
		email = prefs.getString("email", "");
		rank2Code = prefs.getString("rank2", "");
		rank2Name = prefs.getString("rank2_name", "");
		rank3Code = prefs.getString("rank3", "");
		rank3Name = prefs.getString("rank3_name", "");
		rank4Code = prefs.getString("rank4", "");
		rank4Name = prefs.getString("rank4_name", "");
		companyName = prefs.getString("company_name", "");
		rank = prefs.getString("rank", "");
		level = prefs.getString("level", "");
		companyId = prefs.getString("company_id", "");

		jobNames = getResources().getStringArray(R.array.job_for_registor);
		ArrayAdapter<String> jobAdapter =
				new ArrayAdapter<String>(this, R.layout.spinner_layout, jobNames);
		jobSpinner.setAdapter(jobAdapter);
		// The spinner takes no taps of its own. It opens only through performClick from the job
		// row.
		jobSpinner.setClickable(false);
		jobSpinner.setFocusable(false);

		// 设置可能需要隐藏的组织分支信息
		if (rank2Code.length() == 0) {
			levelRowView.setVisibility(View.GONE);
			levelView.setVisibility(View.GONE);
			branchRowView.setVisibility(View.GONE);
			company2Layout.setVisibility(View.GONE);
			company3Layout.setVisibility(View.GONE);
			company4Layout.setVisibility(View.GONE);
		}

		if (rank3Code.length() == 0) {
			levelView.setVisibility(View.GONE);
			branchRowView.setVisibility(View.GONE);
			company3Layout.setVisibility(View.GONE);
			company4Layout.setVisibility(View.GONE);
		}

		if (rank4Code.length() == 0) {
			company4Layout.setVisibility(View.GONE);
			levelView.setVisibility(View.GONE);
		}

		photoBaseUrl = "http://api.example/VHS-RUN/uploads/member/";
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.portrait_male)
				.showImageForEmptyUri(R.drawable.portrait_male)
				.showImageOnFail(R.drawable.portrait_male)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The literal text "null" counts as no photo. A value containing "http" is loaded as a
		// full URL; otherwise the URL is built as photoBaseUrl + memberId + "/" + photo. Loading,
		// empty and failed images all fall back to the male placeholder.
		if (photo != null && photo.length() != 0 && !photo.equals("null")) {
			if (photo.contains("http")) {
				App.getInstance().displayImage(photo,
								portraitView, imageOptions);
			} else {
				App.getInstance().displayImage(
						photoBaseUrl + memberId + "/" + photo, portraitView, imageOptions);
			}
		} else {
			// Without a photo the placeholder follows the stored sex: "1" shows the male portrait,
			// and any other value shows the female one.
			if (sex.equals("1")) {
				portraitView.setImageResource(R.drawable.portrait_male);
			} else {
				portraitView.setImageResource(R.drawable.portrait_female);
			}
		}

		if (nickname != null && nickname.length() != 0) {
			nicknameView.setText(nickname);
		}
		if (mobile != null && mobile.length() != 0) {
			phoneView.setText(mobile);
		}
		if (email != null && email.length() != 0) {
			emailView.setText(email);
		}
		if (sex != null && sex.length() != 0) {
			if (sex.equals("1")) {
				genderView.setText("男");
			} else {
				genderView.setText("女");
			}
		}
		if (height != null && height.length() != 0) {
			heightView.setText(height);
			// A stored height must be an integer string and a stored weight a float string,
			// because these parses throw on anything else.
			heightValue = Integer.valueOf(height);
		}
		if (weight != null && weight.length() != 0) {
			weightView.setText(weight);
			weightValue = Float.valueOf(weight);
		}
		if (birth != null && birth.length() != 0) {
			birthdayView.setText(birth);
		}
		// compute bmi and display it
		if (weight != null && weight.length() != 0 && height != null
				&& height.length() != 0) {
			bmiValue = weightValue * 10000
					/ (heightValue * heightValue);
			bmiCategory = getBmiCategory(bmiValue);
			bmiView.setText(bmiFormat.format(bmiValue) + "(" + bmiCategory
					+ ")");
		}
		if (sign != null && sign.length() != 0) {
			signatureView.setText(sign);
		}

		// User types "4" and "5" see neither the member ID nor the company block. The other types
		// see both, filled from whichever stored values are non-empty.
		if (userType.equals("4") || userType.equals("5")) {
			memberIdLayout.setVisibility(View.GONE);
			companyInfoLayout.setVisibility(View.GONE);
		} else {
			memberIdView.setText(memberId);
			companyInfoLayout.setVisibility(View.VISIBLE);
			if (companyName != null && companyName.length() != 0) {
				companyNameView.setText(companyName);
			}
			if (rank2Code != null && rank2Code.length() != 0) {
				companyLevel2View.setText(rank2Code);
			}
			if (rank2Name != null && rank2Name.length() != 0) {
				branchView.setText(rank2Name);
			}
			if (rank3Code != null && rank3Code.length() != 0) {
				level3View.setText(rank3Code);
			}
			if (rank3Name != null && rank3Name.length() != 0) {
				subBranchView.setText(rank3Name);
			}
			if (rank4Code != null && rank4Code.length() != 0) {
				level4View.setText(rank4Code);
			}
			if (rank4Name != null && rank4Name.length() != 0) {
				level4ValueView.setText(rank4Name);
			}
			if (level != null && level.length() != 0) {
				hierarchyView.setText(level);
			}
		}

		// For member ID M this becomes <external storage>/HealthRun/M/portrait/, so each member's
		// portrait files stay separate.
		portraitDir = SAVE_ROOT_DIR + memberId + File.separator + "portrait"
				+ File.separator;

		updateInfoUrl = "http://api.example/index.php?m=Interface&a=modifyInformation";
		companyTreeUrl = "http://api.example/index.php?m=Interface&a=getCompanyArchitecture";
	}

	@Override
	protected void onStart() {
		// Runs each time the screen becomes visible, including on return from the child editors,
		// so rank2List is reloaded in place.
		super.onStart();
		loadCompanyTree();
	}

	/**
	 * Posts the profile as multipart form data on a new thread and reports back only through
	 * handler messages. When portraitPath is set, the file there is added under "photo". The field
	 * values must already have been set by onClick's save branch, because they are read here, not
	 * taken from the views. Server result "1" maps to message 1, "2" to 2, "3" to 10 and "8" to 3.
	 * Any other result, a null reply or an exception maps to 4.
	 */
	private void uploadPersonalInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, File> myfile = new HashMap<String, File>();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					if (portraitPath != null) {
						myfile.put("photo", new File(portraitPath));
					}

					params.add(new BasicNameValuePair("member_id", memberId));
					params.add(new BasicNameValuePair("nickname", nickname));
					params.add(new BasicNameValuePair("sex", sex));
					params.add(new BasicNameValuePair("height", height));
					params.add(new BasicNameValuePair("weight", weight));
					params.add(new BasicNameValuePair("birth", birth));
					params.add(new BasicNameValuePair("sign", sign));
					params.add(new BasicNameValuePair("mobile", mobile));
					params.add(new BasicNameValuePair("email", email));
					params.add(new BasicNameValuePair("rank", rank));
					params.add(new BasicNameValuePair("rank", rank));
					params.add(new BasicNameValuePair("level", level));
					params.add(new BasicNameValuePair("hw_chg", hwChanged));
					params.add(new BasicNameValuePair("company", companyId));

					String returnResult = HttpUtil.postWithFiles(
							AppConfig.connectTimeout, AppConfig.connectTimeout, updateInfoUrl, params, myfile);

					if (returnResult != null) {
						LOG.infoIfEnabled("return from server is " + returnResult);
						JSONObject jsonObject = new JSONObject(returnResult);
						resultCode = jsonObject.getString("result");

						if (resultCode.equals("1")) {
							Message message = Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
						} else if (resultCode.equals("2")) {
							Message message = Message.obtain();
							message.what = 2;
							handler.sendMessage(message);
						} else if (resultCode.equals("3")) {
							Message message = Message.obtain();
							message.what = 10;
							handler.sendMessage(message);
						} else if (resultCode.equals("8")) {
							// modify personal information successful
							newPhoto = jsonObject.getString("photo");
							Message message = Message.obtain();
							message.what = 3;
							handler.sendMessage(message);
						} else {
							// failed
							Message message = Message.obtain();
							message.what = 4;
							handler.sendMessage(message);
						}
					} else {
						// failed
						Message message = Message.obtain();
						message.what = 4;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 4;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Copies the chosen job into jobText; the entry 无 clears the text instead. It is attached only
	 * when the job row is tapped, just before the spinner opens.
	 */
	class JobItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			String jobName = jobNames[arg2];
			if (jobName != null && jobName.equals("无")) {
				jobText.setText("");
			} else {
				jobText.setText(jobName);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Opens a chooser for any openable image under request code 2. The chosen URI goes to
	 * cropImage in onActivityResult.
	 */
	private void pickImageFromGallery() {
		Intent pickPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickPhotoIntent.addCategory(Intent.CATEGORY_OPENABLE);
		pickPhotoIntent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(pickPhotoIntent, "选择图片"),
				2);
	}

	/**
	 * Starts the camera under request code 1, writing to the file prepared by createCameraUri.
	 * Case 1 later crops that same file.
	 */
	private void takePhoto() {
		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				createCameraUri());
		startActivityForResult(takePhotoIntent, 1);
	}

	/**
	 * Targets portrait.jpg in portraitDir and stores the URI in cameraUri for the crop step. It
	 * does not set portraitPath; the following buildCropOutputUri call does. When storage is not
	 * mounted, it shows a toast and returns null.
	 */
	private Uri createCameraUri() {
		// 保存图片信息(本地路径和摄像头uri)
		if (!StorageUtil.isSdCardMounted()) {
			Toast.makeText(ModifyPersonalInformationActivity.this, "请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
			return null;
		}

		final File portraitDirFile = new File(portraitDir);
		if (!portraitDirFile.exists()) {

			portraitDirFile.mkdirs();
		}
		portraitFile = new File(portraitDir + "portrait.jpg");
		portraitUri = Uri.fromFile(portraitFile);
		cameraUri = portraitUri;
		return portraitUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		// These locals shadow the fields of the same names. A returned value therefore changes
		// only the view, and the fields are refilled from the views when saving.
		String nickname, email, phone, sign, hobbies;

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
					// Crop result: the bitmap comes from the "data" extra and is written to
					// portraitPath. With no extras the bitmap stays null and savePortraitBitmap
					// writes nothing.
					if (data.getExtras() != null) {
						bitmap = data.getParcelableExtra("data");
						portraitView.setImageBitmap(bitmap);
					}
					savePortraitBitmap(bitmap);
					break;
				case 1:
					cropImage(cameraUri);
					break;
				case 2:
					cropImage(data.getData());
					break;
				case 3:
					// An empty returned nickname blanks the view, and a later save then stops at
					// the empty-nickname check.
					nickname = data.getStringExtra("nickname_back");
					if (nickname != null && !nickname.equals("")) {
						nicknameView.setText(nickname);
					} else {
						nicknameView.setText("");
					}
					break;
				case 4:
					email = data.getStringExtra("emailaddress_back");
					if (email != null && !email.equals("")) {
						emailView.setText(email);
					} else {
						emailView.setText("");
					}
					break;
				case 5:
					phone = data.getStringExtra("phonenumber_back");
					if (phone != null && !phone.equals("")) {
						phoneView.setText(phone);
					} else {
						phoneView.setText("");
					}
					break;
				case 6:
					// 此处获取签名
					sign = data.getStringExtra("signature_back");
					if (sign != null && !sign.equals("")) {
						signatureView.setText(sign);
					} else {
						signatureView.setText("");
					}
					break;
				case 301:
					// Hobbies and the job text only update their views; uploadPersonalInfo sends
					// no field for either.
					hobbies = data.getStringExtra("hobbiesBack");
					if (hobbies != null && !hobbies.equals("")) {
						hobbiesText.setText(hobbies);
					} else {
						hobbiesText.setText("");
					}
					break;
				case 1011:

					// Points portraitPath at portrait.jpg, so the next save uploads this file, and
					// decodes it at full size for display.
					portraitPath=portraitDir + "portrait.jpg";
					portraitBitmap = BitmapFactory.decodeFile(portraitPath);
					portraitView.setImageBitmap(portraitBitmap);
					break;
				case 2011:
					// Decodes the picked image, shrinks it through JPEG compression, and writes it
					// as portrait.jpg at quality 100 after deleting any older file. The result is
					// then shown. Any failure is caught, and the previous portrait stays on
					// screen.
					getContentResolver();
					Uri originalUri = data.getData();
					try {
						// The source authority is recorded in ClipView before decoding.
						ClipView.setImageAuthority(originalUri.getAuthority());

						decodeSampledPortrait(originalUri, 900);

						compressPortrait();

						// Setting portraitPath here makes the next save upload this file and lets
						// a tap on the portrait open it.
						portraitPath = portraitDir + "portrait.jpg";

						File file = new File(portraitPath);
						if(!file.getParentFile().exists()){

							file.getParentFile().mkdirs();
						}
						if (file.exists()){
							file.delete();
						}
						String myJpgPath = portraitPath;

						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(myJpgPath);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}

						portraitBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						portraitView.setImageBitmap(portraitBitmap);

						fos.close();
					} catch (Exception e) {
						// 处理失败时保留原头像
					}

					break;
				default:
					break;
			}

		}
	}

	/**
	 * Requires a non-null portraitBitmap. The first loop pass repeats quality 100, so the
	 * qualities tried are 100, 100, 90, 80 and so on. The check uses whole kilobytes: 308,223
	 * bytes is 300 KB and stops the loop, while 308,224 bytes is 301 KB and continues it.
	 */
	private void compressPortrait() {
		ByteArrayOutputStream compBoutputStream = new ByteArrayOutputStream();
		portraitBitmap.compress(Bitmap.CompressFormat.JPEG, 100, compBoutputStream);
		int compOptions = 100;
		try {
			// 压缩到300KB以内
			while (compBoutputStream.toByteArray().length / 1024 > 300) {
				compBoutputStream.reset();
				portraitBitmap.compress(Bitmap.CompressFormat.JPEG, compOptions,
						compBoutputStream);
				compOptions -= 10;
			}
			ByteArrayInputStream compBinputStream = new ByteArrayInputStream(
					compBoutputStream.toByteArray());
			// The bytes are decoded again, so portraitBitmap holds the lossy version that is shown
			// and later written out.
			portraitBitmap = BitmapFactory
					.decodeStream(compBinputStream, null, null);

			compBoutputStream.close();
			compBinputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.btn_back_modify_personal_information:
				finish();
				break;

			case R.id.btn_save_modify_personal_information:
				// 保存个人信息
				if (companyChanged) {
					rank = selectedRank2Code + selectedRank3Code + selectedRank4Code;
				}

				// 检测网络
				if (NetworkUtil.isNetworkAvailable(ModifyPersonalInformationActivity.this)) {
					nickname = nicknameView.getText().toString();
					if (nickname != null && !nickname.equals("") && !nickname.trim().equals("")) {
						// The length is counted in bytes of the platform default charset, UTF-8 on
						// Android. "ab" (2 bytes) fails, while "跑步" (6 bytes) passes; the limit is
						// 30 bytes.
						if (nickname.getBytes().length >= 4 && nickname.getBytes().length <= 30) {
							if (!nickname.contains("'") && !nickname.contains("·")
									&& !nickname.contains("\"")) {
								// 检测手机号
								mobile = phoneView.getText().toString().trim();
								if (mobile != null && mobile.length() >= 1) {
									// A phone number must be exactly 11 characters starting with
									// "1". No other character check is made here.
									if (mobile.length() == 11 && mobile.startsWith("1")) {
										sex = genderView.getText().toString().trim();
										// Any text other than 男 maps to "2", including an empty
										// view.
										if (sex.equals("男")) {
											sex = "1";
										} else {
											sex = "2";
										}

										// 检测邮箱
										email = emailView.getText().toString().trim();
										// User type "5" skips the email checks, so its email is
										// sent as typed, even if empty.
										if (!userType.equals("5")) {
											if (email != null && email.length() >= 2) {
												if (EmailValidator.isValid(email)) {
													height = heightView.getText().toString().trim();
													weight = weightView.getText().toString().trim();
													birth = birthdayView.getText().toString().trim();
													sign = signatureView.getText().toString();
													// The button is disabled and the dialog shown before
													// the thread starts. Handler cases 1 to 4 undo both
													// when the reply arrives.
													hwChanged = "1";
													submitButton.setEnabled(false);
													loadingDialog.show();
													uploadPersonalInfo();
												} else {
													// email is invalid
													UndoBarController.showUndoBar(
															ModifyPersonalInformationActivity.this,
															AppConfig.emailFormatMsg, ModifyPersonalInformationActivity.this,
															1);
												}
											} else {
												// email is empty
												UndoBarController.showUndoBar(
														ModifyPersonalInformationActivity.this,
														AppConfig.emailEmptyMsg, ModifyPersonalInformationActivity.this,
														1);
											}
										} else {
											height = heightView.getText().toString().trim();
											weight = weightView.getText().toString().trim();
											birth = birthdayView.getText().toString().trim();
											sign = signatureView.getText().toString();
											hwChanged = "1";
											submitButton.setEnabled(false);
											loadingDialog.show();
											uploadPersonalInfo();
										}
									} else {
										// phone number is invalid
										UndoBarController.showUndoBar(
												ModifyPersonalInformationActivity.this,
												AppConfig.phoneInvalidMsg, ModifyPersonalInformationActivity.this,
												1);
									}
								} else {
									// phone number is empty
									UndoBarController.showUndoBar(
											ModifyPersonalInformationActivity.this,
											AppConfig.phoneEmptyMsg, ModifyPersonalInformationActivity.this,
											1);
								}
							} else {
								// nickname in invalid
								UndoBarController
										.showUndoBar(ModifyPersonalInformationActivity.this,
												AppConfig.nickFormatMsg,
												ModifyPersonalInformationActivity.this, 1);
							}
						} else {
							// nickname is invalid
							UndoBarController.showUndoBar(
									ModifyPersonalInformationActivity.this,
									AppConfig.nickFormatMsg, ModifyPersonalInformationActivity.this,
									1);
						}
					} else {
						// nickname is empty
						UndoBarController.showUndoBar(ModifyPersonalInformationActivity.this,
								AppConfig.nickEmptyMsg, ModifyPersonalInformationActivity.this, 1);
					}
				} else {
					// network not available
					UndoBarController.showUndoBar(ModifyPersonalInformationActivity.this,
							AppConfig.netErrorHint, ModifyPersonalInformationActivity.this, 1);
				}
				break;
			case R.id.layout_head_portrait_modify_personal_information:
				// The item order is what showPhotoDialog relies on: index 0 opens the camera and
				// index 1 the gallery.
				final CharSequence[] items = {"拍照", "选择本地图片"};
				showPhotoDialog(items);
				break;
			case R.id.iv_head_portrait_modify_personal_information:
				// The viewer needs a local file, so the tap does nothing until a portrait has been
				// picked in this session.
				if (portraitPath == null) {
					return;
				}
				intent = new Intent();
				intent.putExtra("picture_path", portraitPath);
				intent.setClass(ModifyPersonalInformationActivity.this, ShowPictureActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_nickname_modify_personal_information:
				intent = new Intent();
				if (nicknameView.getText() != null) {
					intent.putExtra("nickname", nicknameView.getText().toString());
				}
				intent.setClass(ModifyPersonalInformationActivity.this, ModifyNicknameActivity.class);
				// Each editor's request code must match the onActivityResult case that reads its
				// result key: nickname 3, phone 5, email 4, signature 6.
				startActivityForResult(intent, 3);
				break;
			case R.id.layout_phone_number_modify_personal_information:
				intent = new Intent();
				if (phoneView.getText() != null) {
					intent.putExtra("phonenumber", phoneView.getText().toString());
				}
				intent.setClass(ModifyPersonalInformationActivity.this, ModifyPhoneNumberActivity.class);
				startActivityForResult(intent, 5);
				break;
			case R.id.layout_emailaddress_modify_personal_information:
				intent = new Intent();
				if (emailView.getText() != null) {
					intent.putExtra("emailaddress", emailView.getText().toString());
				}
				intent.setClass(ModifyPersonalInformationActivity.this, ModifyEmailAddressActivity.class);
				startActivityForResult(intent, 4);
				break;
			case R.id.layout_gender_modify_personal_information:
				// The popup starts from the current text and gets the shared handler. The handler
				// case that reads the matching Bundle key applies the pick: 5 "gender", 6
				// "height", 7 "weight", 8 "birthday".
				genderPopup = new GenderPopup(ModifyPersonalInformationActivity.this,
						genderView.getText().toString().trim(), handler);
				genderPopup.showAtLocation((View) findViewById(R.id.root_modify_personal_information),
						Gravity.BOTTOM, 0, 0);
				break;
			case R.id.layout_height_modify_personal_information:
				heightPopup = new HeightPopup(ModifyPersonalInformationActivity.this,
						heightView.getText().toString().trim(), handler);
				heightPopup.showAtLocation((View) findViewById(R.id.root_modify_personal_information),
						Gravity.BOTTOM, 0, 0);
				break;
			case R.id.layout_weight_modify_personal_information:
				weightPopup = new WeightPopupWindow(ModifyPersonalInformationActivity.this,
						weightView.getText().toString().trim(), handler);
				weightPopup.showAtLocation((View) findViewById(R.id.root_modify_personal_information),
						Gravity.BOTTOM, 0, 0);
				break;
			case R.id.layout_date_of_birth_modify_personal_information:
				birthdayPopup = new BirthdayPopup(ModifyPersonalInformationActivity.this,
						birthdayView.getText().toString().trim(), handler);
				birthdayPopup.showAtLocation((View) findViewById(R.id.root_modify_personal_information),
						Gravity.BOTTOM, 0, 0);
				break;
			case R.id.layout_signature_modify_personal_information:
				intent = new Intent();
				if (signatureView.getText() != null) {
					intent.putExtra("signature", signatureView.getText().toString());
				}
				intent.setClass(ModifyPersonalInformationActivity.this, ModifySignatureActivity.class);
				startActivityForResult(intent, 6);
				break;
			case R.id.layout_memebe_modify_personal_company2:
				// The size must be above 1 because entry 0 is the blank head. Before the tree has
				// loaded the list is empty, so nothing opens.
				if (rank2List.size() > 1) {
					String[] params = new String[rank2List.size()];
					for (int i = 0; i < rank2List.size(); i++) {
						params[i] = rank2List.get(i).getName().toString();
					}

					companyBranchPopup = new BranchPopupWindow(ModifyPersonalInformationActivity.this,
							params, handler);
					companyBranchPopup
							.showAtLocation((View) findViewById(R.id.root_modify_personal_information),
									Gravity.BOTTOM, 0, 0);
				}
				break;
			case R.id.layout_memebe_modify_personal_company3:
				// The sub-branch picker needs a branch. The refresh builds rank3List from the
				// selected branch's data before the size is checked.
				if (branchView.getText().length() <= 0 || branchView.getText().equals("")) {
					break;
				}

				refreshCompanySelection();
				if (rank3List.size() > 1) {
					String[] params = new String[rank3List.size()];
					for (int i = 0; i < rank3List.size(); i++) {
						params[i] = rank3List.get(i).getName().toString();
					}

					companySubBranchPopup =
							new SubbranchPopupWindow(ModifyPersonalInformationActivity.this,
									params, handler);
					companySubBranchPopup.showAtLocation((View) findViewById(R.id.root_modify_personal_information),
									Gravity.BOTTOM, 0, 0);
				}
				break;
			case R.id.layout_memebe_modify_personal_company4:
				// Same as for the sub-branch row: a sub-branch must be shown, and rank4List is
				// rebuilt from it before the size check.
				if (subBranchView.getText().length() <= 0 || subBranchView.getText().equals("")) {
					break;
				}

				refreshCompanySelection();
				if (rank4List.size() > 1) {
					String[] params = new String[rank4List.size()];
					for (int i = 0; i < rank4List.size(); i++) {
						params[i] = rank4List.get(i).getName().toString();
					}

					companyDepartmentPopup = new DepartmentPopupWindow(
							ModifyPersonalInformationActivity.this, params, handler);
					companyDepartmentPopup
							.showAtLocation((View) findViewById(R.id.root_modify_personal_information),
									Gravity.BOTTOM, 0, 0);
				}
				break;
			case R.id.layout_memebe_modify_personal_company5:
				// The hierarchy popup starts from the current text; its pick returns through
				// handler case 11.
				companyLevelPopup = new HierarchyPopupWindow(
						ModifyPersonalInformationActivity.this,
						hierarchyView.getText().toString().trim(), handler);
				companyLevelPopup.showAtLocation((View) findViewById(R.id.root_modify_personal_information),
						Gravity.BOTTOM, 0, 0);
				break;
			case R.id.jobRL:
				// The listener is attached before performClick opens the dropdown, so the first
				// pick is already caught.
				jobSpinner.setOnItemSelectedListener(new JobItemSelectedListener());
				jobSpinner.performClick();
				break;
			case R.id.hobbiesRL:
				Intent invate = new Intent();
				invate.setClass(ModifyPersonalInformationActivity.this,
						HobbiesSelectActivity.class);
				// Hobbies come back under request code 301 with the key "hobbiesBack".
				startActivityForResult(invate, 301);
				break;
			case R.id.btn_change_passowrd_modify_personal_information:
				// This is the button held in submitButton, which is disabled while a save is
				// running. It opens the password screen.
				intent = new Intent();
				intent.setClass(ModifyPersonalInformationActivity.this,
						ModifyPasswordActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Decodes in two passes. The first pass reads only the bounds, and the stream is opened again
	 * because that pass consumes it. An unreadable image (size -1) returns early, and an
	 * OutOfMemoryError is caught. In both cases portraitBitmap keeps its previous value. For
	 * 3000×2000 with maxSize 900, 3000/900 is 3, the sample size is 2, and the result is about
	 * 1500×1000.
	 */
	public void decodeSampledPortrait(Uri uri, int maxSize) throws FileNotFoundException,
			IOException {
		final ContentResolver resolver = getContentResolver();
		InputStream is = resolver.openInputStream(uri);

		final BitmapFactory.Options optionsForSize = new BitmapFactory.Options();
		optionsForSize.inJustDecodeBounds = true;
		optionsForSize.inDither = true;
		optionsForSize.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(is, null, optionsForSize);
		is.close();

		if (optionsForSize.outWidth == -1 || optionsForSize.outHeight == -1) {
			return;
		}
		int finalSize;
		if (optionsForSize.outHeight > optionsForSize.outWidth) {
			finalSize = optionsForSize.outHeight;
		} else {
			finalSize = optionsForSize.outWidth;
		}
		// Both operands are ints, so the ratio is truncated before calculateSampleSize sees it.
		// For example, 1700/900 gives 1, so the image decodes at full size.
		double scaleSize = finalSize > maxSize ? finalSize / maxSize : 1.0;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = calculateSampleSize(scaleSize);
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		is = resolver.openInputStream(uri);
		try {
			portraitBitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError e) {
			// 内存不足时忽略
		}
		if (portraitBitmap == null) {
		}

		is.close();
	}

	/**
	 * Posts member_id on a new thread. On result "8" it rebuilds rank2List as a blank head entry
	 * followed by one entry per branch. Other result codes leave the list as it was. A null reply
	 * sends message 4, which shows the retry bar, and exceptions are only printed.
	 */
	public void loadCompanyTree() {
		new Thread(new Runnable() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("member_id", memberId));

					String companyTree = HttpUtil.post(AppConfig.connectTimeout,
							AppConfig.connectTimeout, companyTreeUrl, params);
					if (companyTree != null) {
						LOG.infoIfEnabled(" return from server is " + companyTree);
						JSONObject jsonObject = new JSONObject(companyTree);
						resultCode = jsonObject.getString("result");
						if (resultCode.equals("8")) {
							rank2List.clear();
							TextTriplet first = new TextTriplet();
							first.setCode("");
							first.setName("");
							first.setData("");
							// This blank head entry is why the pickers open only above size 1, and
							// why choosing it in the branch popup reaches handler case 12 with an
							// empty name.
							rank2List.add(first);

							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								rank2Item = new TextTriplet();
								JSONObject childJsonObject = jsonArray.getJSONObject(i);
								if (childJsonObject.has("rank2_cd")) {
									rank2Item.setCode(childJsonObject.getString("rank2_cd"));
								}
								if (childJsonObject.has("rank2_name")) {
									rank2Item.setName(childJsonObject.getString("rank2_name"));
								}
								if (childJsonObject.has("rank3_data")) {
									// The raw array is wrapped as {"rank3_data": [...]} so that
									// parseRank3Data can parse it as an object and check for the
									// key.
									rank2Item.setData("{\"rank3_data\":"
											+ childJsonObject.getString("rank3_data") + "}");
								}
								rank2List.add(rank2Item);
							}
						}
					} else {
						// failed
						Message message = Message.obtain();
						message.what = 4;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void showPhotoDialog(final CharSequence[] items) {
		new AlertDialog.Builder(ModifyPersonalInformationActivity.this)
				.setTitle("设置头像").setIcon(
				android.R.drawable.btn_star).setItems(items,
				new DialogInterface.OnClickListener() {
					// Index 0 takes a photo and index 1 picks from the gallery, matching the items
					// built in onClick.
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							takePhoto();
						} else if (item == 1) {
							pickImageFromGallery();
						}
					}
				}).create().show();
	}

	/**
	 * Walks the tree by the names shown. It finds the branch whose name equals branchView, parses
	 * its data into rank3List, then does the same for the sub-branch and rank4List, then finds the
	 * department code. When a level has no match, its data string stays null. The parser below
	 * then throws inside its own try, its list stays empty, and every deeper selected code stays
	 * empty.
	 */
	public void refreshCompanySelection() {
		selectedRank2Code = "";
		selectedRank3Code = "";
		selectedRank4Code = "";
		String pl3jStr = null;
		for (int i = 0; i < rank2List.size(); i++) {
			if (rank2List.get(i).getName().equals(branchView.getText())) {
				pl3jStr = rank2List.get(i).getData();
				selectedRank2Code = rank2List.get(i).getCode();
				break;
			} else {
				selectedRank2Code = "";
			}
		}
		rank3List.clear();
		parseRank3Data(pl3jStr);

		String pl4jStr = null;
		for (int i = 0; i < rank3List.size(); i++) {
			if (rank3List.get(i).getName().equals(subBranchView.getText())) {
				pl4jStr = rank3List.get(i).getData();
				selectedRank3Code = rank3List.get(i).getCode();
				break;
			} else {
				selectedRank3Code = "";
			}
		}
		rank4List.clear();
		parseRank4Data(pl4jStr);

		for (int i = 0; i < rank4List.size(); i++) {
			if (rank4List.get(i).getName().equals(level4ValueView.getText())) {
				selectedRank4Code = rank4List.get(i).getCode();
				break;
			} else {
				selectedRank4Code = "";
			}
		}
	}

	/**
	 * Expects the text {"rank3_data": [...]} built by loadCompanyTree. It appends a blank head
	 * entry and then one entry per sub-branch, wrapping each rank4_data array the same way for
	 * parseRank4Data. Missing keys leave the entry's fields unset, and unparseable or null text is
	 * caught, leaving the list empty.
	 */
	public void parseRank3Data(String params) {
		try {
			JSONObject pl3j = new JSONObject(params);
			if (pl3j.has("rank3_data")) {
			    TextTriple first = new TextTriple();
			    first.setCode("");
			    first.setName("");
			    first.setData("");
                rank3List.add(first);

			    JSONArray jsonArray = pl3j.getJSONArray("rank3_data");
			    for (int i = 0; i < jsonArray.length(); i++) {
			        rank3Item = new TextTriple();
			        JSONObject childJsonObject = jsonArray.getJSONObject(i);
			        if (childJsonObject.has("rank4_data")) {
			            rank3Item.setData("{\"rank4_data\":"
			                    + childJsonObject.getString("rank4_data") + "}");
			        }
			        if (childJsonObject.has("rank3_cd")) {
			            rank3Item.setCode(childJsonObject.getString("rank3_cd"));
			        }
			        if (childJsonObject.has("rank3_name")) {
			            rank3Item.setName(childJsonObject.getString("rank3_name"));
			        }
			        rank3List.add(rank3Item);
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The deepest level, so entries carry only a code and a name, after a blank head entry. The
	 * same input format and failure handling apply as in parseRank3Data.
	 */
	public void parseRank4Data(String params) {
		try {
			JSONObject pl4j = new JSONObject(params);
			if (pl4j.has("rank4_data")) {
                TextPairHolder first = new TextPairHolder();
                first.setCode("");
                first.setName("");
                rank4List.add(first);

                JSONArray jsonArray = pl4j.getJSONArray("rank4_data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    rank4Item = new TextPairHolder();
                    JSONObject childJsonObject = jsonArray.getJSONObject(i);
                    if (childJsonObject.has("rank4_cd")) {
                        rank4Item.setCode(childJsonObject.getString("rank4_cd"));
                    }
                    if (childJsonObject.has("rank4_name")) {
                        rank4Item.setName(childJsonObject.getString("rank4_name"));
                    }
                    rank4List.add(rank4Item);
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUndo(Parcelable token) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, taking this screen out of App's activity registry.
		App.getInstance().removeActivity(this);
	}
}
