/*
 * Horizontal progress bar that draws its own rounded track, a rounded filled part and a percentage
 * label. The value shown is the one passed to setProgressF; onDraw reads only getMax from the
 * ProgressBar base. Styled attributes set colours, bar heights and label visibility, and the
 * padding is then derived from the reached bar height. onMeasure stores mRealWidth, the width
 * inside horizontal padding, which onDraw uses to scale the value to pixels.
 */
package agree.agree.vhs.healthrun.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import velravo.vhs.healthrun.R;

public class HorizontalProgressBarWithNumber extends ProgressBar {

    protected static final int VISIBLE = 0;
    protected Paint mPaint = new Paint();
    protected int mRealWidth;
    protected int mTextColor = 0xfffc00d1;
    /**
     * Field initialisers run after the ProgressBar constructor has returned, so getResources is
     * usable here for the dp and sp conversions.
     */
    protected int mTextSize = sp2px(10);
    protected int mReachedProgressBarHeight = dp2px(2);
    protected int mReachedBarColor = mTextColor;
    protected int mUnReachedProgressBarHeight = dp2px(2);
    protected int mUnReachedBarColor = 0xffd3d6da;
    protected int mCircleColor = 0xff3F51B5;
    protected boolean mIfDrawText = true;
    protected boolean mIfDrawCircle = false;
    private static final int DEFAULT_COLOR_UNREACHED_COLOR = 0xffd3d6da;
    private static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 2;
    private static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 2;
    private static final int DEFAULT_TEXT_SIZE = 10;
    private static final int DEFAULT_TEXT_COLOR = 0xfffc00d1;
    private static final int DEFAULT_CIRCLE_COLOR = 0xff3F51B5;

    /**
     * Holds the value in the same units as getMax. floatFlag records whether that value came from
     * a Float, so the label keeps one decimal.
     */
    private float proess;
    private boolean floatFlag=false;
    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs,
                                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyledAttributes(attrs);

        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        mPaint.setAntiAlias(true);
    }

    private int measureHeight(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);

        // With an exact spec the given size is kept. Otherwise the height is the larger of the bar
        // heights and the text height, plus vertical padding, capped by the spec size under
        // AT_MOST. For example, a 30px text with 4px padding top and bottom gives 38.
        if (mode != View.MeasureSpec.EXACTLY) {
            float textHeight = mPaint.descent() - mPaint.ascent();
            int mPadding = getPaddingTop() + getPaddingBottom();

            int result = (int) (Math.max(Math.max(mReachedProgressBarHeight,
                    mUnReachedProgressBarHeight), Math.abs(textHeight))
                    + mPadding);
            if (mode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
            size = result;
        }
        return size;
    }

    private void obtainStyledAttributes(AttributeSet attrs) {
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.AgreeHorizontalProgressBarWithNumber);

        // Attribute indices are 0 unreached colour, 1 reached colour (defaulting to the text
        // colour), 2 and 3 reached and unreached heights, 4 circle colour, and 5 text visibility.
        // Any value other than 0 at index 5 hides the label.
        mCircleColor =attributes.getColor(4, DEFAULT_CIRCLE_COLOR);
        mReachedBarColor =attributes.getColor(1, mTextColor);
        mUnReachedBarColor = attributes.getColor(0,
                DEFAULT_COLOR_UNREACHED_COLOR);

        mReachedProgressBarHeight = (int) attributes.getDimension(2,
                mReachedProgressBarHeight);

        mUnReachedProgressBarHeight = (int) attributes.getDimension(3,
                mUnReachedProgressBarHeight);

        int textVisible = attributes
                .getInt(5,
                        VISIBLE);
        if (textVisible != VISIBLE) {
            mIfDrawText = false;
        }

        attributes.recycle();
        // This padding replaces any padding set in the layout and scales with the reached bar
        // height. At 6px height and 3px per dp, left and right become 4. Top and bottom become
        // 6*0.3+3 = 4.8, truncated to 4.
        int paddingLeft = (int) (1 * mReachedProgressBarHeight * 0.8);
        int paddingRight = (int) (1 * mReachedProgressBarHeight * 0.8);
        setPadding(paddingLeft, (int) (mReachedProgressBarHeight * 0.3 + dp2px(1)), paddingRight,
                (int) (mReachedProgressBarHeight * 0.3 + dp2px(1)));

    }

    /**
     * dp宽度和px宽度之间转换
     */
    protected int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Moves the origin to the left padding and the vertical middle, so the rectangles below
        // are placed relative to the bar's centre line.
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        // Scales the value to pixels and truncates it: 50 of max 100 over 400px gives 200.
        float progressWidth = (int) (proess * 1.0f / getMax() * mRealWidth);
        String text;
        if(floatFlag){
            text=proess+ "%";
        }else{
            text=(int)proess+"%";
        }
        float textWidth = mPaint.measureText(text);
        // Half of descent plus ascent is negative for normal fonts, so drawing at its negation
        // centres the text vertically on the centre line.
        float textHeight = (mPaint.descent() + mPaint.ascent()) / 2;
        // RL is summed in integer maths before becoming a float: height 6 with paddings 4 and 4
        // gives 7. It extends the filled part's right edge and trims the track's right edge by the
        // same amount.
        float RL = (mReachedProgressBarHeight + getPaddingBottom() + getPaddingTop()) / 2;
        // At zero or below, only the empty track is drawn and no label appears.
        if (proess >0) {
            // draw unreached bar
            mPaint.setColor(mUnReachedBarColor);
            canvas.drawRoundRect((new RectF(0, 0 - getPaddingTop() - getPaddingBottom(), mRealWidth+getPaddingRight() - RL, mReachedProgressBarHeight
                    - getPaddingBottom())), 15f, 15f, mPaint);
            // draw reached bar
            if (progressWidth > -1) {
                mPaint.setColor(mReachedBarColor);
                canvas.drawRoundRect(new RectF(0, 0 - getPaddingTop() - getPaddingBottom(), progressWidth + RL, mReachedProgressBarHeight
                        - getPaddingBottom()), 15f, 15f, mPaint);
            }
            //绘制圆
            if (mIfDrawCircle) {
                int circleX=(getHeight()/2-getPaddingTop());
                mPaint.setColor(mReachedBarColor);
                canvas.drawCircle(progressWidth, 0, circleX, mPaint);
            }
            // draw text
            if (mIfDrawText) {
                mPaint.setColor(getResources().getColor(R.color.agree_white));
                // Above 7 the label sits inside the filled part, ending at its right edge. At 7 or
                // less it starts half a text width past that edge, outside the short filled part.
                if (proess>7) {
                    canvas.drawText(text, progressWidth-textWidth,-textHeight, mPaint);
                }else{
                    canvas.drawText(text, progressWidth+textWidth/2,-textHeight, mPaint);
                }
            }
        }else{
            mPaint.setColor(mUnReachedBarColor);
            canvas.drawRoundRect((new RectF(0, 0 - getPaddingTop() - getPaddingBottom(), mRealWidth+getPaddingRight() - RL, mReachedProgressBarHeight
                    - getPaddingBottom())), 15f, 15f, mPaint);
        }
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec size whatever the mode.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, measureHeight(heightMeasureSpec));
        mRealWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }



    public synchronized void setProgressF(Object proess) {
        if(proess instanceof Float){
            floatFlag=true;
           // Floats are rounded to one decimal, so 12.34 becomes round(123.4)/10 = 12.3, shown as
           // "12.3%". Integers are shown without decimals. Any other type leaves the value as it
           // was but still redraws.
           this.proess= (Math.round((Float)proess*10f)/10f);
        }else if(proess instanceof Integer){
            floatFlag=false;
            this.proess=(Integer)proess+0.0f;
        }
        invalidate();
    }

    /**
     * sp宽度和px宽度之间转换
     */
    protected int sp2px(int spVal) {
        return (int) TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        spVal,
                        getResources().getDisplayMetrics());
    }
}
