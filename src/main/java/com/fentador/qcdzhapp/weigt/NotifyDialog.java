/*
 * A message dialog with a title, content and an OK button, plus a cancel button that can be
 * hidden. Views are inflated and bound in the constructor, so setOkText and setCancelText take
 * effect before show. Each button closes the dialog and then tells the listener, OK as affirm and
 * cancel as cancel. Cancelling the dialog another way, such as with the back key, reports cancel
 * through the cancel listener.
 */
package com.fentador.qcdzhapp.weigt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;

public class NotifyDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Button btnCancel;
    private Button btnOK;
    private String title;
    private String content;
    private boolean hideCancel;
    private onLister lister;

    public void setLister(onLister lister) {
        this.lister = lister;
    }

    public NotifyDialog(@NonNull Context context, boolean hideCancel, String title, String content) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.content = content;
        this.hideCancel = hideCancel;
        init();
    }

    public NotifyDialog(@NonNull Context context, boolean hideCancel, String content) {
        // Uses a fixed default title.
        this(context, hideCancel, "提示", content);
    }

    private void init() {
        View root = View.inflate(mContext, R.layout.dialog_info, null);
        setContentView(root);
        TextView tvTitle = root.findViewById(R.id.tv_title);
        TextView tvContent = root.findViewById(R.id.tv_content);
        btnOK = root.findViewById(R.id.btn_ok);
        btnCancel = root.findViewById(R.id.btn_cancel);
        LinearLayout linearLayout = root.findViewById(R.id.ll_cancel);
        if (hideCancel)
            linearLayout.setVisibility(View.GONE);
        else
            linearLayout.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        tvContent.setText(content);
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // This listener fires only when the dialog is cancelled. The cancel button calls dismiss
        // rather than cancel, so the listener hears cancel once for each close.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (lister != null)
                    lister.cancel();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // The isShowing check skips dismiss for a dialog that is already closed, and the
                // callback runs after the dialog is gone.
                if (isShowing())
                    dismiss();
                if (lister != null)
                    lister.affirm();
                break;
            case R.id.btn_cancel:
                if (isShowing())
                    dismiss();
                if (lister != null)
                    lister.cancel();
                break;
        }
    }

    public void setOkText(String ok) {
        if (btnOK != null)
            btnOK.setText(ok);
    }

    public void setCancelText(String cancel) {
        if (btnCancel != null)
            btnCancel.setText(cancel);
    }

    public interface onLister {
        void cancel();

        void affirm();
    }

    /**
     * The same listener under the spelling some callers use; setLister takes either.
     */
    public interface OnLister extends onLister {
    }
}
