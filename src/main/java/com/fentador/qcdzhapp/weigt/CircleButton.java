/*
 * A round press-and-hold button that draws a filled circle and, while a finger stays down, a ring
 * arc that sweeps clockwise from the top in proportion to the held time over a limit in seconds.
 * Touch down notifies the listener and starts a chain of 100 ms ticks on a Handler, and each tick
 * raises heldTime and redraws. The listener's over receives the full limit when the ticks reach
 * it, or the truncated held seconds if the finger lifts first. Lifting resets heldTime and drops
 * pending ticks.
 */
package com.fentador.qcdzhapp.weigt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fentador.qcdzhapp.R;

public class CircleButton extends View {

    private Context mContext;
    private float x, y, heldTime;//x,y为圆心,heldTime为已按下的时间
    private int circleColor, circleRadius, ringColor, ringWidth, time;//时间秒为单位
    /**
     * Runs the tick chain on the thread that created the view; release() stops pending ticks and
     * discards this handler.
     */
    private Handler mHandler = new Handler();
    private String msg;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private Listener listener;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
        // The ring width is 3 px when the attribute is unset.
        ringWidth = (int) typedArray.getDimension(R.styleable.CircleButton_circle_ring_width, 3);
        // A color given as text is parsed with Color.parseColor, and unparsable text falls back to
        // gray; otherwise getColor reads the attribute with gray as the default. The circle color
        // below follows the same steps with white.
        String rc = typedArray.getString(R.styleable.CircleButton_circle_ring_color);
        if (rc != null) {
            try {
                ringColor = Color.parseColor(rc);
            } catch (Exception e) {
                e.printStackTrace();
                ringColor = Color.GRAY;
            }
        } else {
            ringColor = typedArray.getColor(R.styleable.CircleButton_circle_ring_color, Color.GRAY);
        }
        String cc = typedArray.getString(R.styleable.CircleButton_circle_color);
        if (cc != null) {
            try {
                circleColor = Color.parseColor(cc);
            } catch (Exception e) {
                e.printStackTrace();
                circleColor = Color.WHITE;
            }
        } else {
            circleColor = typedArray.getColor(R.styleable.CircleButton_circle_color, Color.WHITE);
        }
        // Limit in seconds that the full 360-degree sweep stands for; it is 10 when the attribute
        // is unset.
        time = typedArray.getInt(R.styleable.CircleButton_switch_on_color, 10);
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://触碰或点击
                if (listener != null)
                    listener.start();
                start();
                break;
            case MotionEvent.ACTION_UP://取消点击
            case MotionEvent.ACTION_CANCEL://手势被系统取消，同松开
                // over is reported here only when the finger lifts before the limit, because at
                // the limit the tick has already called over(time), so this check stops it from
                // firing twice. The cast drops tenths, so 3.7 s reports 3.
                if (listener != null)
                    if (heldTime < time)
                        listener.over((int) heldTime);
                // Resetting and redrawing clears the arc, and removing callbacks ends the tick
                // chain so the next press counts from zero.
                heldTime = 0;
                invalidate();
                mHandler.removeCallbacksAndMessages(null);
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The center is in the view's own coordinates and is halved as an int before widening to
        // float, so a width of 201 gives 100.
        x = (right - left) / 2;
        y = (bottom - top) / 2;
        // Half the shorter side; for example, 200x100 gives 50.
        if (right - left > bottom - top) {
            circleRadius = (bottom - top) / 2;
        } else {
            circleRadius = (right - left) / 2;
        }
        Log.e("bm", "圆心，x:" + x + "，y:" + y + ",直径：" + circleRadius + "，圆弧宽：" + ringWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);//设置填满
        // The filled circle is inset by the full ring width so the ring is drawn outside it.
        canvas.drawCircle(x, y, circleRadius - ringWidth, circlePaint);// 小圆
        Paint ringPaint = new Paint();
        // The bounds are inset by half the ring width because a stroke is centered on its path,
        // which keeps the outer edge at circleRadius; with center 50, radius 50 and width 6 the
        // oval spans 3 to 97.
        RectF oval = new RectF(x - circleRadius + ringWidth / 2, y - circleRadius + ringWidth / 2,
                x + circleRadius - ringWidth / 2, y + circleRadius - ringWidth / 2);// 设置个新的长方形，扫描测量
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);//设置空心
        ringPaint.setStrokeWidth(ringWidth);
        // Starts at -90 degrees (twelve o'clock) and sweeps clockwise; heldTime 2.5 with time 10
        // gives 90 degrees.
        canvas.drawArc(oval, -90, heldTime / time * 360, false, ringPaint);  //根据进度画圆弧
    }


    /**
     * Each tick adds 0.1 s every 100 ms and schedules the next tick until heldTime reaches time.
     */
    private void start() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stepping in whole tenths avoids float drift: 0.3 times 10 rounds to 3, plus 1
                // gives 4, and dividing gives 0.4, so the >= test against time is met after
                // time*10 ticks.
                heldTime = (Math.round(heldTime * 10) + 1) / 10f;
                invalidate();
                if (heldTime >= time && listener != null) {
                    listener.over(time);
                } else {
                    start();
                }
            }
        }, 100);
    }

    /**
     * Stops any pending tick and drops the handler.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Callbacks for the touch cycle: start on press, and over with either the held seconds or the
     * limit.
     */
    public interface Listener {
        void start();

        void over(int time);
    }

    /**
     * Converts dp to pixels with the display density and adds 0.5 before the cast to round; 10 dp
     * at density 1.5 gives 15.5, which becomes 15.
     */
    private int dp2px(float dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        float density = displayMetrics.density;// 屏幕密度（0.75 / 1.0 / 1.5）
        Log.e("bm", "屏幕密度：" + density);
        return (int) (dp * density + 0.5f);
    }
}
