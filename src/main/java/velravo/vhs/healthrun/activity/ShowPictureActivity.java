/*
 * Displays the user's portrait full screen. A local file path from the intent comes first. Without
 * one, a stored custom photo is loaded from the server through the app image loader, and failing
 * that a built-in male or female portrait is shown. The activity registers itself with App on
 * create, removes itself on destroy, and closes on any tap.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPictureActivity extends Activity {

	private PhotoView photoView;
	private Bitmap bitmap;

	private SharedPreferences userPrefs;
	private String photo;
	private String sex;
	private String memberId;
	private String photoBaseUrl;

	/**
	 * Makes the loader show the male portrait while loading, for an empty URI and on failure, and
	 * cache in memory and on disk with RGB_565 bitmaps.
	 */
	private DisplayImageOptions displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_picture);
		App.getInstance().addActivity(this);

		photoView = (PhotoView) findViewById(R.id.iv_show_picture);

		userPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		memberId = userPrefs.getString("member_id", "");
		photo = userPrefs.getString("photo", "");
		// Defaults to "1", which selects the male portrait. Any other value shows the female one.
		sex = userPrefs.getString("sex", "1");

		// “用户所有图片所在的根目录”
		photoBaseUrl = "http://api.server.example/VHS-RUN/uploads/member/";

		// 设置图片加载的参数
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.portrait_male).showImageForEmptyUri(R.drawable.portrait_male)
				.showImageOnFail(R.drawable.portrait_male).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		Intent intent = getIntent();

		// 获取所跳转的activity中传递过来的图片的路径
		String picturePath = intent.getStringExtra("picture_path");

		// 如果获取到的传递过来的图片的路径为空，则认为没有存储自定义头像
		if (picturePath == null || picturePath.length() == 0) {
			// With no intent path, the stored photo name decides. If it is set, the URL is base +
			// member id + "/" + photo, so member 42 with photo a.jpg gives
			// .../uploads/member/42/a.jpg.
			if (photo == null || photo.length() == 0) {
				if (sex.equals("1")) {
					photoView.setImageDrawable(getResources().getDrawable(R.drawable.portrait_male));
				} else {
					photoView.setImageDrawable(getResources().getDrawable(R.drawable.portrait_female));
				}
			} else {
				// 加载自定义的图片
				App.getInstance().displayImage(photoBaseUrl + memberId + "/" + photo, photoView, displayOptions);
			}
		} else {
			// Only this branch assigns bitmap, so onDestroy recycles a decoded file image and
			// leaves loader-managed images alone.
			bitmap = BitmapFactory.decodeFile(picturePath);
			photoView.setImageBitmap(bitmap);
		}

		// 若单击了屏幕，则关闭该Activity
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
		if (bitmap != null) {
			photoView.setImageDrawable(null);
			bitmap.recycle();
		}
	}

}
