/*
 * Ring progress indicator that strokes a full circle in one colour and then an arc in a second
 * colour over it, the arc's sweep being progress as a share of 360 degrees. Colours, stroke width
 * and maximum come from styled attributes at construction and can be changed through setters. Only
 * setProgress requests a redraw, so the other setters show at the next draw.
 */
package agree.agree.vhs.healthrun.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import velravo.vhs.healthrun.R;

public class EnterPriseViewProgress extends View {
    private Paint mPaint;
    private int roundColor;//圆环颜色
    private int roundProgressColor;//圆环进度颜色
    private float roundWidth;//圆环宽度
    private int maxProgroess;//最大进度，默认100
    private int progress;//进度

    public EnterPriseViewProgress(Context context) {
        super(context);
        initView(context, null);
    }

    public EnterPriseViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    /**
     * 初始化资源
     */
    private void initView(Context context, AttributeSet attributeSet) {
        mPaint = new Paint();
        // Attribute indices 0 to 3 map to ring colour, progress colour, stroke width and maximum,
        // with defaults red, green, 5 pixels and 100.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet
                , R.styleable.AgreeEnterPriseViewProgress);
        if (typedArray != null) {
            roundColor = typedArray.getColor(0, Color.RED);
            roundProgressColor = typedArray.getColor(1, Color.GREEN);
            roundWidth = typedArray.getDimension(2, 5);
            maxProgroess = typedArray.getInteger(3, 100);
            typedArray.recycle();
        }
    }

    public int getCricleColor() {
        return roundColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public synchronized int getMax() {
        return maxProgroess;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public float getRoundWidth() {
        return roundWidth;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre is taken from the width alone and used for both axes, so the ring is laid out
        // as if the view were square. The radius is pulled in by half the stroke so the stroke
        // stays inside: width 200 and roundWidth 10 give centre 100 and radius 95, the stroke
        // spanning 90 to 100 from the centre.
        int center = getWidth() / 2;
        int radius = (int) (center - roundWidth / 2);
        mPaint.setColor(roundColor);
        // 设置空心
        mPaint.setStyle(Paint.Style.STROKE);
        // 设置圆环宽度
        mPaint.setStrokeWidth(roundWidth);
        // 消除锯齿
        mPaint.setAntiAlias(true);
        // 绘制圆环（底层带颜色）
        canvas.drawCircle(center, center, radius, mPaint);
       // 设置圆环宽度
        mPaint.setStrokeWidth(roundWidth);
        mPaint.setColor(roundProgressColor);
        // The arc uses the circle's bounds and starts at 90 degrees, the bottom of the ring, since
        // Android angles run clockwise from three o'clock. Its sweep uses integer maths, so 25 of
        // 100 gives 90 degrees and 1 of 7 gives 51.
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        // 根据进度画弧度
        canvas.drawArc(oval, 90, progress * 360 / maxProgroess, false, mPaint);
    }

    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.maxProgroess = max;
    }

    /**
     * Negative values throw; values above the maximum are clamped, so with max 100 a call with 150
     * stores 100. postInvalidate lets this be called from a non-UI thread.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > maxProgroess) {
            progress = maxProgroess;
        }
        if (progress <= maxProgroess) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }


}
