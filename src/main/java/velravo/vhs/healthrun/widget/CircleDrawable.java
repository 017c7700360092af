/*
 * Draws a bitmap clipped to a circle: a clamped BitmapShader paints a circle whose radius and
 * shader scale are recomputed whenever the bounds change.
 */
package velravo.vhs.healthrun.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

	protected final BitmapShader shader;
	protected final Paint paint;
	protected final int margin;
	protected Bitmap bitmap;
	protected float radius;

	public CircleDrawable(Bitmap bitmap, int margin) {
		this.margin = margin;
		this.bitmap = bitmap;

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
	}

	public void updateShaderMatrix() {
		Rect bounds = getBounds();
		if (bounds == null) {
			return;
		}

		Matrix matrix = new Matrix();

		// The larger scale makes the bitmap cover both dimensions: a 200x100 bitmap in 100x100
		// bounds scales by max(0.5, 1) = 1, filling the circle from the bitmap's left part.
		float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());

		matrix.postScale(scale, scale);
		shader.setLocalMatrix(matrix);
	}

	public void updateRadius() {
		// Half the shorter side minus the margin: 100x80 bounds with margin 4 give a radius of 36.
		Rect bounds = getBounds();
		// 以最小边长作为直径创建圆形图像
		radius = (bounds.width() < bounds.height()) ? 
				(bounds.width() / 2.0f - margin) : (bounds.height() / 2.0f - margin);
	}
	
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.drawCircle(bounds.width() / 2.0f, bounds.height() / 2.0f, radius, paint);
	}

	@Override
	public int getOpacity() {
		// Translucent because the area outside the circle is left unpainted.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Scale and radius are refreshed only here, so both reflect the most recent bounds.
		updateShaderMatrix();
		updateRadius();
	}
}
