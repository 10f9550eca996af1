/*
 * Shows a scrollable notice dialog whose confirm button stays disabled for ten seconds while a
 * Handler counts down once per second on its label. Cancel, confirm and back-press or
 * outside-touch cancellation each report to an optional ClickListener before the dialog closes.
 */
package com.fentador.qcdzhapp.weigt;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;

public class SlNotify extends DialogFragment {

    /**
     * Seconds left. countdown decrements it before each one-second post, so the label shows 9 down
     * to 1 and the button unlocks when the count reaches 0.
     */
    private int count=10;
    private ClickListener listener;
    private Button btnConfirm;
    private Handler mHandler = new Handler();

    public SlNotify() {
    }

    /**
     * The text is passed through arguments, so a fragment recreated by the empty constructor still
     * gets its content.
     */
    public SlNotify(String content) {
        Bundle args = new Bundle();
        args.putString("content", content);
        setArguments(args);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_notify_sl, container, false);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        TextView tvContent = view.findViewById(R.id.tv_content);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        tvContent.setText(getArguments() == null ? null : getArguments().getString("content"));
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.cancel();
                }
                SlNotify.this.dismiss();
            }
        });
        // The button stays disabled until the countdown ends. The countdown starts here, so the
        // first tick lands one second after the view is built.
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.confirm();
                }
                SlNotify.this.dismiss();
            }
        });
        countdown();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 倒计时 10 秒
     */
    private void countdown() {
        count--;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // At zero, pending posts are cleared and the Handler is set to null; onCancel
                // checks for null so it only clears a Handler that is still counting.
                if(count==0){
                    btnConfirm.setEnabled(true);
                    btnConfirm.setText("我已阅读");
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler=null;
                }else{
                    btnConfirm.setText("我已阅读("+count+")");
                    countdown();
                }
            }
        },1000);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener!=null){
            listener.cancel();
        }
        // Stops pending ticks so they no longer touch the button after the dialog is cancelled;
        // once the countdown has finished, the Handler is already null.
        if(mHandler!=null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler=null;
        }
    }

    public interface ClickListener{
        void confirm();
        void cancel();
    }
}
