/*
 * Lets the user drag and pinch an image under a fixed clip frame and saves the framed area as a
 * JPEG. onCreate decodes the file named by the "string" extra, at full size when the "activity"
 * extra is "ModifyPersonalInformationActivity" and at half size otherwise, then rotates it by the
 * angle ClipView reads for that file. onTouch keeps drawMatrix in step with the gesture and
 * applies it to the preview. On confirm, onClick captures the window as shown, cuts the framed
 * square out of that capture, writes it to croppicture.jpg in external storage and passes the path
 * to ModifyPersonalInformationActivity under "bitmap".
 */
package velravo.vhs.healthrun.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.me.ModifyPersonalInformationActivity;
import velravo.vhs.healthrun.widget.ClipView;

/**
 * 头像处理页面
 * @class CropActivity
 */
public class CropActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	ImageView previewImage;//图片预览
	Button sureButton;//剪切完成
	ClipView clipView;
	private Button backButton;//返回
	private View decorView;

	private String imagePath;//图片路径
	private String sourceActivity;//来源Activity

	private String storageDir = Environment.getExternalStorageDirectory() + "/";

	/**
	 * drawMatrix is what the preview shows; savedMatrix is its snapshot at the start of a gesture.
	 * Each move rebuilds drawMatrix from the snapshot so changes do not compound.
	 */
	Matrix drawMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	int mode = 0;//模式：0 无，1 拖动，2 缩放
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger distance when the pinch began; each scale is measured against it.
	 */
	float oldDist = 1F;

	private Bitmap bitmap = null;//位图
	/**
	 * Both bar heights are filled in by measureBars just before a crop.
	 */
	int statusBarHeight = 0;//状态栏高度
	int titleBarHeight = 0;//标题栏高度

	/**
	 * 计算两点距离
	 * @param event
	 * @return float
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Distance between the first two pointers; fingers at (0,0) and (30,40) give 50.
		return FloatMath.sqrt(x * x + y * y);

	}
	
	/**
	 * 截屏并裁剪出选框内的图片
	 */
	private void cropBitmap() {
		measureBars();
		captureScreen();

		if (bitmap != null) {
			clipView = (ClipView) findViewById(R.id.clipview);
			int width = clipView.getWidth();
			int height = clipView.getHeight();
			// Takes the crop from the screen capture, not the decoded file. The frame is assumed
			// to sit vertically centered in the clip view. Example: a 720x1000 clip view with a 50
			// px status bar and no title bar starts at y = 50 + 140 = 190 and takes a 720x715
			// region from x = 0.
			bitmap = Bitmap.createBitmap(bitmap, 0, titleBarHeight
					+ statusBarHeight + (height - width) / 2, width, width-5);
		}
	}

	/**
	 * 计算中间点
	 * @param point
	 * @param event
	 */
	private void computeMidpoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// Example: pointers at (100,200) and (300,400) give a midpoint of (200,300), the fixed
		// point of the pinch.
		point.set(x / 2, y / 2);
	}

	/**
	 * 测量标题栏和状态栏的尺寸
	 */
	private void measureBars() {

		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is taken as the status bar height.
		statusBarHeight = rect.top;
		int contentTop = window.findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();

		// The content view's top minus the status bar gives the title bar height, or 0 if there is
		// none.
		titleBarHeight = contentTop - statusBarHeight;
		Log.v("11", "statusBarHeight = " + statusBarHeight
				+ ", titleBarHeight = " + titleBarHeight);
	}

	/**
	 * 捕获屏幕截图
	 */
	private void captureScreen() {
		decorView = getWindow().getDecorView();
		decorView.setDrawingCacheEnabled(true);
		decorView.buildDrawingCache();
		// The decor view's drawing cache holds the whole window, including the preview with its
		// current drag and zoom.
		bitmap = decorView.getDrawingCache();
	}

	/**
	 * 旋转图片
	 * @param angle(int)
	 */
	public void rotateBitmap(int angle) {
		Matrix matrix = new Matrix();
		// postRotate turns around the origin; createBitmap with this matrix builds a new filtered
		// bitmap sized to the rotated bounds.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	@Override
	public void onBackPressed() {

		// The preview lets go of the bitmap before it is recycled, so it does not draw a recycled
		// bitmap.
		previewImage.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();

		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		try {
			cropBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			String path = storageDir + "croppicture.jpg";

			File file = new File(path);

			// Creates the parent directory if it does not exist.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// Any earlier file is deleted so the new crop replaces it.
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.close();
			
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			
			// Only the file path goes to the next screen, not the bitmap itself.
			bundle.putString("bitmap",path);
			
			it.putExtras(bundle);
            
			if (sourceActivity.equals("ModifyPersonalInformationActivity")) {
				it.setClass(CropActivity.this, ModifyPersonalInformationActivity.class);
			} else {
				it.setClass(CropActivity.this, ModifyPersonalInformationActivity.class);
			}
			
			startActivity(it);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				// The window's drawing cache is recycled along with the cropped bitmap once the
				// next screen has been started.
				decorView.getDrawingCache().recycle();
				decorView = null;
				bitmap = null;
			}
			System.gc();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_activity);

		Intent intent = getIntent();
		imagePath = (String) intent.getExtras().get("string");
		sourceActivity = (String) intent.getExtras().get("activity");

		int degree = ClipView.readPictureDegree(imagePath);// 获取图片的旋角
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decodes at half width and half height, a quarter of the pixels.
		opt.inSampleSize = 2;
		try {
			// An OutOfMemoryError while decoding leaves bitmap null; one during rotation keeps the
			// unrotated image.
			if (sourceActivity.equals("ModifyPersonalInformationActivity")) {
				bitmap = BitmapFactory.decodeFile(imagePath);
			} else {
				bitmap = BitmapFactory.decodeFile(imagePath, opt);
			}
			// 旋转图片
			if (bitmap != null) {
				rotateBitmap(degree);
			}

		} catch (java.lang.OutOfMemoryError e) {
			// 超出最大可用内存，bitmap为null
		}

		if (bitmap == null) {
			Toast.makeText(this, "mBitmap is null", Toast.LENGTH_SHORT).show();
		}

		previewImage = (ImageView) findViewById(R.id.src_pic);
		previewImage.setOnTouchListener(this);
		previewImage.setImageBitmap(bitmap);

		sureButton = (Button) findViewById(R.id.sure);
		sureButton.setOnClickListener(this);
		
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CropActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void onDestroy() {

		previewImage.setImageBitmap(null);

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();

		super.onDestroy();
	}

	/**
	 * 滑动、缩放处理
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		ImageView view = (ImageView) v;
		// ACTION_MASK removes the pointer index bits, so a second finger's down and up match the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(drawMatrix);
			startPoint.set(event.getX(), event.getY());
			mode = 1;// 拖动
			Log.d("11", "mode=DRAG");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d("11", "oldDist=" + oldDist);
			// Zoom starts only when the fingers are more than 10 px apart, so a tiny starting
			// distance cannot produce a huge scale.
			if (oldDist > 10f) {
				savedMatrix.set(drawMatrix);
				computeMidpoint(midPoint, event);
				mode = 2;// 缩放
				Log.d("11", "mode=ZOOM");
			}

			break;

		case MotionEvent.ACTION_MOVE:

			if (mode == 1) {
				drawMatrix.set(savedMatrix);
				drawMatrix.postTranslate(event.getX() - startPoint.x, event
						.getY()
						- startPoint.y);
			} else if (mode == 2) {
				float newDist = spacing(event);
				Log.d("11", "newDist=" + newDist);
				if (newDist > 10f) {

					drawMatrix.set(savedMatrix);
					// Example: oldDist 100 and newDist 150 scale the snapshot by 1.5 around the
					// saved midpoint.
					float scale = (newDist / oldDist);
					drawMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}

			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; the next ACTION_DOWN takes a new snapshot.
			mode = 0;// 无
			Log.d("11", "mode=NONE");
			break;
		}

		// Applied on every event; returning true keeps the rest of the gesture coming to this
		// listener.
		view.setImageMatrix(drawMatrix);
		return true;
	}

}
