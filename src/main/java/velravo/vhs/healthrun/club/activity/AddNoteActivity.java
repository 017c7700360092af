/*
 * Lets a user write a short text post for a club, attach photos picked from the gallery or camera,
 * and upload both. The photo grid's adapter keeps a list of file paths that ends with a null
 * entry, which draws as an add tile. Tapping that tile launches the picker, and the picker's
 * result replaces the whole list through showPhotos. On submit, addNote validates the text and
 * re-encodes each picked photo into a new JPEG via compressPhoto. It then hands the text, the club
 * id from the launching intent and the new file paths to HttpHelper.uploadAsync, and
 * addPhotographBack reads a JSON reply.
 */
package velravo.vhs.healthrun.club.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.lling.photopicker.PhotoPickerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.club.adapter.ImageGridAdapter;
import velravo.vhs.healthrun.club.net.DisplayUtil;
import velravo.vhs.healthrun.club.net.HttpHelper;
import velravo.vhs.healthrun.club.net.ReflectUtils;
import velravo.vhs.healthrun.club.view.MyGridView;
import velravo.vhs.healthrun.util.NetworkUtil;

import org.json.JSONObject;

/**
 * 添加动态
 * 
 * 
 */
public class AddNoteActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private EditText noteEdit; // 动态内容
	private MyGridView gridView; // 相片显示

	private int itemSize; // 每个图片的大小
	private ImageGridAdapter photoAdapter; // 适配器

	/**
	 * 相册
	 * 
	 * @param photoPaths
	 */
	private void showPhotos(ArrayList<String> photoPaths) {
		// Clearing first means a new pick replaces the earlier selection instead of adding to it;
		// addPaths then appends the null add tile.
		photoAdapter.clear();
		photoAdapter.addPaths(photoPaths);
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		noteEdit = (EditText) findViewById(R.id.noteText);
		ReflectUtils.hideKeyboardOnDone(this, noteEdit);
		// Four equal square columns: screen width minus the dpToPx result for 4, divided by 4;
		// e.g. a 1080 px screen with dpToPx giving 12 yields (1080 - 12) / 4 = 267 px per tile.
		itemSize = (DisplayUtil.getScreenWidth(getApplicationContext()) -
				DisplayUtil.dpToPx(getApplicationContext(), 4)) / 4;

		gridView = (MyGridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);

		photoAdapter = new ImageGridAdapter(this, itemSize);
		gridView.setAdapter(photoAdapter);
		// An empty list still gets the trailing null from addPaths, so the grid opens with just
		// the add tile.
		photoAdapter.addPaths(new ArrayList<String>());
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 101 is the request code used in onItemClick; a cancelled picker leaves the current
		// photos untouched.
		if (resultCode == RESULT_OK && requestCode == 101) {
			showPhotos(data.getStringArrayListExtra("picker_result"));
		}
	}

	/**
	 * 压缩照片
	 * 
	 * @param photoPath
	 * @return
	 */
	public String compressPhoto(String photoPath) {
		String filePath = null;

		try {
			if (photoPath != null) {
				// Compressed copies go to a folder on external storage, and the file name adds a
				// timestamp in the pattern yyyyMMddssSSS so each call writes a new file.
				String fileNamePath = Environment.getExternalStorageDirectory() + "/meitian_photos";

				File fileName = new File(fileNamePath);
				if (fileName.exists()) {
					fileName.delete();
					fileName.mkdir();
				} else {
					fileName.mkdir();
				}
				// 设置上传文件路径及名称
				String targetPath = fileNamePath + "/"
						+ "vhs" + new SimpleDateFormat("yyyyMMddssSSS").format(new Date()) + ".jpg";

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode only reads the image size into outWidth and outHeight without
				// allocating pixels.
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(photoPath, options);

				int Width = options.outWidth;
				int Height = options.outHeight;

				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inSampleSize = 1;

				// Both ratios are integer divisions done before widening to double, and the cast
				// below truncates their sum before halving: a 3000 x 4000 photo gives 5 and 5, so
				// inSampleSize becomes 5; anything under 600 px wide and 720 px high gives 0,
				// which BitmapFactory treats as 1.
				double sampleSizeW = Width / 600;
				double sampleSizeH = Height / 720;
				// A zero size means the first decode could not read the file, so the sample size
				// stays at 1.
				if (Width != 0 && Height != 0) {
					options.inSampleSize = (int) (sampleSizeW + sampleSizeH) / 2; // 压缩比
				}
				options.inJustDecodeBounds = false;

				Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);

				FileOutputStream fos = new FileOutputStream(targetPath);
				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// JPEG at quality 100 is buffered in memory and then written in one call; if
					// the second decode returned null this throws, the exception is caught below
					// and null is returned.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					fos.write(stream.toByteArray());
				} finally {
					fos.close();
				}
				// Only set after a successful write, so any failure makes the method return null
				// and addNote skips that photo.
				filePath = targetPath;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return filePath;
	}

	/**
	 * 添加动态(点击添加按钮)
	 * 
	 * @param view
	 */
	public void addNote(View view) {
		// Checks run in order: empty text, more than 150 chars, then network; only an exactly
		// empty string is rejected, so whitespace passes the first check.
		String description = noteEdit.getText().toString();

		// 内容
		if ("".equals(description)) {
			Toast.makeText(this, "输入信息不能为空", Toast.LENGTH_SHORT).show();
		} else if (description.length() > 150) {
			Toast.makeText(this, "输入信息最多150个字", Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, AppConfig.netErrorHint, Toast.LENGTH_SHORT).show();
		} else {
			try {
				Map<String, String> argc = new HashMap<String, String>();
				argc.put("description", URLEncoder.encode(description, "UTF-8"));
				argc.put("clubId", getIntent().getStringExtra("clubId"));
				// The adapter's live list includes the trailing null tile; compressPhoto returns
				// null for it, so it never reaches fileName.
				List<String> photoPaths = photoAdapter.getPaths();

				// 获取图片链接
				List<String> fileName = new ArrayList<String>();
				for (String photo : photoPaths) {
					String file = compressPhoto(photo);
					if (file != null)
						fileName.add(file);
				}

				// At least one photo must compress successfully; text alone is not uploaded.
				if (fileName.size() == 0) {
					Toast.makeText(this, "请选择上传摄影作品", Toast.LENGTH_SHORT).show();
				} else {
					// The loading indicator appears only after all photos are compressed, which
					// runs on this thread before the upload starts.
					showLoading();
					HttpHelper.uploadAsync("http://api.example/club/media/addPhotograph.htm", argc, fileName, AddNoteActivity.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加动态返回
	 * 
	 * @param jsonObject
	 */
	public void addPhotographBack(JSONObject jsonObject) {
		try {
			// Loading is hidden before parsing so a reply missing result or info still clears it;
			// the JSONException is only logged.
			hideLoading();
			String result = jsonObject.getString("result");

			// On "200" the info message is shown and the screen closes; otherwise code and message
			// are shown and the user stays on the form to retry.
			if ("200".equals(result)) {
				Toast.makeText(this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, result + ":" + jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addnote);
		// The activity itself is the click listener, so this relies on BaseActivity implementing
		// View.OnClickListener.
		findViewById(R.id.backBtn).setOnClickListener(this);

		initViews();
	}

	/**
	 * gridView监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the null add tile opens the picker, with the camera shown and max_num 6; tapping an
		// existing photo does nothing here, since removal goes through the adapter's delete
		// overlay.
		if (photoAdapter.getPath(position) == null) {
			Intent intent = new Intent(AddNoteActivity.this, PhotoPickerActivity.class);
			intent.putExtra("is_show_camera", true);
			intent.putExtra("select_mode", 1);
			intent.putExtra("max_num", 6);
			startActivityForResult(intent, 101);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// recordEvent gets false here and true in onResume, bracketing the time this screen is
		// visible under the title_addnote string.
		ReflectUtils.recordEvent(this, false, R.string.title_addnote);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReflectUtils.recordEvent(this, true, R.string.title_addnote);
	}

}
