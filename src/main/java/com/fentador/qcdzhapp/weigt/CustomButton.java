/*
 * A button that disables itself once startCountDown runs, counts seconds down in its text and then
 * re-enables with its label. A java.util.Timer ticks on a background thread and posts what codes
 * to a Handler that does every view update: 0 shows the remaining count and the disabled
 * background, and 1 restores the label, the enabled state and the enabled background. Attributes
 * supply the starting count (60 by default), the label and both backgrounds.
 */
package com.fentador.qcdzhapp.weigt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;

import com.fentador.qcdzhapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomButton extends AppCompatButton {

    private String message;
    private int mMaxnum;
    private Timer timer;
    private Drawable enable, disEnable;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
        mMaxnum = a.getInteger(R.styleable.CustomButton_max, 60);
        message = a.getString(R.styleable.CustomButton_message);
        enable = a.getDrawable(R.styleable.CustomButton_background_enable);
        disEnable = a.getDrawable(R.styleable.CustomButton_background_disenable);
        a.recycle();// TypedArray对象一旦使用完成后，都要调用recycle方法
        setSend(message);
        setMaxNum(mMaxnum);
        if (enable != null)
            setBackground(enable);
    }


    public CustomButton(Context context) {
        this(context, null);
    }

    public void setSend(String send) {
        message = send;
        setText(message);
    }

    public void setMaxNum(int maxNum) {
        mMaxnum = maxNum;
    }

    /**
     * The first tick runs at once, so from 60 the text shows 59 right away and reaches 0 after 60
     * ticks. The next tick cancels the timer and posts 1, so the 0 stays visible for one second.
     */
    public void startCountDown() {
        setEnabled(false);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mMaxnum <= 0) {
                    timer.cancel();//倒计时结束，取消定时器
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                mMaxnum--;
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A button leaving the screen stops its countdown, so the timer no longer holds it.
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int command = msg.what;
            if (command == 0) {
                setText(mMaxnum + "秒");
                setEnabled(false);
                if (disEnable != null)
                    setBackground(disEnable);
            }
            if (command == 1) {
                mMaxnum = 60;
                setEnabled(true);
                setText(message == null ? "发送" : message);
                if (enable != null)
                    setBackground(enable);
            }
        }
    };

}
