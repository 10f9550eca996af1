/*
 * Binds RegisterActivity's views and click handling: the constructor fills the activity's fields
 * from the source view and routes four clicks to onViewClicked, and unbind undoes both. The four
 * clickable views are kept in their own fields so that unbind can detach their listeners;
 * btn_login and iv_back are held only that way. The activity's fields are usable only between the
 * constructor and unbind, and unbind may run once.
 */
package com.fentador.qcdzhapp.regist.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.CustomButton;

public class RegisterActivity_ViewBinding implements Unbinder {
    /**
     * Set while bound; unbind clears it and uses null to detect a second call.
     */
    private RegisterActivity target;

    /**
     * The four views that carry listeners, kept only so that unbind can remove them.
     */
    private View btnMsgView;
    private View btnCheckRealView;
    private View btnLoginView;
    private View ivBackView;

    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target) {
        // Without an explicit source, views are looked up from the whole window decor.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
        this.target = target;

        // Fails with the quoted field name if the layout lacks the id or the view has another
        // type.
        target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
        target.etCard = Utils.findRequiredViewAsType(source, R.id.et_card, "field 'etCard'", EditText.class);
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
        target.etVer = Utils.findRequiredViewAsType(source, R.id.et_ver, "field 'etVer'", EditText.class);
        // One lookup serves both as the field and as the click source, so the error text names
        // both uses.
        View view = Utils.findRequiredView(source, R.id.btn_msg, "field 'btnMsg' and method 'onViewClicked'");
        target.btnMsg = Utils.castView(view, R.id.btn_msg, "field 'btnMsg'", CustomButton.class);
        btnMsgView = view;
        // Debouncing drops a quick repeat tap, so a double tap does not send two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // All four listeners pass the tapped view, so onViewClicked has to tell them apart
                // by its id.
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_checkReal, "field 'btnCheckReal' and method 'onViewClicked'");
        target.btnCheckReal = Utils.castView(view, R.id.btn_checkReal, "field 'btnCheckReal'", Button.class);
        btnCheckRealView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // No activity field for this view; only its listener is bound.
        view = Utils.findRequiredView(source, R.id.btn_login, "method 'onViewClicked'");
        btnLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        ivBackView = view;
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
        RegisterActivity view = target;
        // A second unbind throws, because target is cleared on the first.
        if (view == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // After this, any code still touching these fields gets null.
        view.etName = null;
        view.etCard = null;
        view.etPhone = null;
        view.etVer = null;
        view.btnMsg = null;
        view.btnCheckReal = null;
        view.tvTitle = null;

        // Removing the listeners means the views no longer reference the activity.
        btnMsgView.setOnClickListener(null);
        btnMsgView = null;
        btnCheckRealView.setOnClickListener(null);
        btnCheckRealView = null;
        btnLoginView.setOnClickListener(null);
        btnLoginView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
    }
}
