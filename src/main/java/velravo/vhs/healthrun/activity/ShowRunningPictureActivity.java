/*
 * Shows the picture named by the intent's picture_path extra full screen. The value 男 or 女 selects
 * a bundled male or female head image, and any other value goes to the app image loader as a URI.
 * The activity registers with App while alive and closes on a tap.
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowRunningPictureActivity extends Activity {

	private PhotoView photoView;
	private  Bitmap bitmap;
	
	/**
	 * Same loader settings as the portrait viewer: the male portrait appears while loading, for an
	 * empty URI and on failure.
	 */
	private DisplayImageOptions displayOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_runninginfo_picture);
		App.getInstance().addActivity(this);
		
		photoView=(PhotoView)findViewById(R.id.iv_runninginfo_picture);
	
		//接收上一activity传过来的图片路径
		Intent intent = getIntent();
		
		String runningPicPth =intent.getStringExtra("picture_path");
		
		System.out.println("picture_path = "+runningPicPth);
		
		//设置图片加载的参数
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.portrait_male)
				.showImageForEmptyUri(R.drawable.portrait_male)
				.showImageOnFail(R.drawable.portrait_male).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Only these two branches decode a bitmap themselves, so only they leave one for onDestroy
		// to recycle.
		if(runningPicPth.equals("男")){
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.hear_sex_man);
			photoView.setImageBitmap(bitmap);
		}else if(runningPicPth.equals("女")){
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.head_sex_girl);
			photoView.setImageBitmap(bitmap);
		}else{
			App.getInstance().displayImage(runningPicPth, photoView, displayOptions);
		}
	
		//点击图片，则关闭该页面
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
		// Clears the view before recycling so it never draws a recycled bitmap.
		if(bitmap !=null){
			photoView.setImageDrawable(null);
			bitmap.recycle();
		}
	}

	
	

}
