/*
 * A circular progress control whose value is set only by touch. Each down, move or up event turns
 * the angle of the touch point around the view center into a value from 0 to 100 and redraws.
 * onDraw paints a gray full ring, a green arc for the progress starting at the top, and the number
 * in the middle.
 */
package agree.agree.vhs.healthrun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆形拖动条：进度 0~100，从 12 点方向顺时针，手指拖到哪里就是哪里。
 */
public class CircleSeekBar extends View {

    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleSeekBar(Context context) {
        super(context);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // atan2 takes dx and then the upward dy, so 0 degrees is 12 o'clock and angles
                // grow clockwise. A touch straight to the right gives 90, and one straight to the
                // left gives -90, which becomes 270 below.
                double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                if (angle < 0) {
                    angle += 360;
                }
                // Maps [0, 360) to 0–100 with rounding. For example, 270 degrees gives 75, and any
                // angle from 358.2 up rounds to 100.
                progress = (int) Math.round(angle * 100 / 360);
                invalidate();
                // Returning true on ACTION_DOWN makes the view receive the following move and up
                // events. Other actions, such as cancel, go to View's default handling and leave
                // progress unchanged.
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side but at least 4 px; a 240 px view gives 20.
        // The oval is inset by one full stroke while the stroke is centered on the oval edge, so
        // half a stroke of margin remains.
        float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 12f);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x2e, 0x8b, 0x57));
        // Android arcs measure 0 degrees at 3 o'clock, so -90 starts the arc at 12 o'clock.
        // Progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        // Text is switched to FILL with no stroke so the digits are not outlined with the ring's
        // width.
        paint.setStrokeWidth(0);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(getHeight() / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is a fifth of the height, and the baseline is pushed down a fifteenth of the
        // height to bring the digits near the vertical center.
        canvas.drawText(String.valueOf(progress), getWidth() / 2f, getHeight() / 2f + getHeight() / 15f, paint);
    }
}
