/*
 * Looks up the views that all certification screens share and stores them in the activity's
 * fields. Clicks on back, send-code and submit are routed to onViewClicked. The three clickable
 * views are kept in fields so unbind can remove their listeners later. unbind may run only once,
 * and subclass bindings call it after clearing their own fields.
 */
package com.fentador.qcdzhapp.certification.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.CustomButton;

public class CertBaseActivity_ViewBinding implements Unbinder {
    private CertBaseActivity target;

    private View btnMsgView;
    private View ivBackView;
    private View btnSubmitView;

    @UiThread
    public CertBaseActivity_ViewBinding(CertBaseActivity target) {
        // Without an explicit source, the decor view of the activity's window is the root searched
        // for every id.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CertBaseActivity_ViewBinding(final CertBaseActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvCerNo = Utils.findRequiredViewAsType(source, R.id.tv_cerNo, "field 'tvCerNo'", TextView.class);
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
        target.etVer = Utils.findRequiredViewAsType(source, R.id.et_ver, "field 'etVer'", EditText.class);
        // btn_msg is both a bound field and a click target. It is looked up once as a plain View,
        // cast for the field, kept for unbind, and given the listener.
        view = Utils.findRequiredView(source, R.id.btn_msg, "field 'btnMsg' and method 'onViewClicked'");
        target.btnMsg = Utils.castView(view, R.id.btn_msg, "field 'btnMsg'", CustomButton.class);
        btnMsgView = view;
        // DebouncingOnClickListener ignores clicks that arrive right after one it has passed on,
        // so a quick double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // iv_back and btn_submit have no field in the activity, so only the View kept here refers
        // to them.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
        btnSubmitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        CertBaseActivity view = target;
        // A second unbind throws, because target was cleared by the first call.
        if (view == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        view.tvTitle = null;
        view.tvName = null;
        view.tvCerNo = null;
        view.etPhone = null;
        view.etVer = null;
        view.btnMsg = null;

        // Removing the listeners drops the views' references to the activity through those
        // listeners.
        btnMsgView.setOnClickListener(null);
        btnMsgView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        btnSubmitView.setOnClickListener(null);
        btnSubmitView = null;
    }
}
