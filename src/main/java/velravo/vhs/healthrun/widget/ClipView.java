/*
 * Crop overlay that dims everything above and below a centred square as wide as the view, and
 * outlines the square. It also offers a static helper that reads an image file's EXIF rotation.
 */
package velravo.vhs.healthrun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/**
 * 裁剪框：宽度为边长、上下居中的正方形，框外蒙上半透明黑色。
 */
public class ClipView extends View {

	/** 所选图片来源的 authority（如相册或文件管理器） */
	private static String imageAuthority;

	private final Paint maskPaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maskPaint.setColor(0xAA000000);
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}

	public static void setImageAuthority(String authority) {
		imageAuthority = authority;
	}

	/** 读出图片 EXIF 中的旋转角度（0、90、180、270） */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// Missing tags read as normal. Any value other than the three rotations, including
			// mirrored ones, gives 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// An unreadable file is logged and reported as 0 degrees.
			e.printStackTrace();
		}
		return degree;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// For example, a 600 × 1000 view gives top 200, so the square spans y 200 to 800.
		int top = (height - width) / 2;
		canvas.drawRect(0, 0, width, top, maskPaint);
		canvas.drawRect(0, top + width, width, height, maskPaint);
		// Inset 1px at the sides so the 2px stroke is not half cut off at the view's edges.
		canvas.drawRect(1, top, width - 1, top + width, borderPaint);
	}
}
