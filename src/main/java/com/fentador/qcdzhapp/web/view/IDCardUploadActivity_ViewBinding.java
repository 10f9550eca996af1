/*
 * Binds the views of an IDCardUploadActivity from a root view and routes clicks on four of them to
 * the activity's single onViewClicked(View) handler. The constructor looks each view up by
 * resource id, writes it into the activity's fields, and keeps each clickable view in its own
 * field so unbind can later remove that view's listener. unbind clears both the activity fields
 * and the listeners, and it may run only once, because a second call finds target already null and
 * throws.
 */
package com.fentador.qcdzhapp.web.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class IDCardUploadActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled in. unbind sets it to null, and that null is how a
     * repeated unbind is detected.
     */
    private IDCardUploadActivity target;

    /**
     * These four fields hold the clickable views only so that unbind can detach their listeners.
     */
    private View view2131296554;
    private View view2131296555;
    private View view2131296559;
    private View view2131296341;

    @UiThread
    public IDCardUploadActivity_ViewBinding(IDCardUploadActivity target) {
        // Uses the window's decor view as the search root, so every lookup covers the whole
        // activity layout. The content view must already be set, or the required lookups below
        // will fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IDCardUploadActivity_ViewBinding(final IDCardUploadActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent. The string names the field or method in
        // that error message.
        target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv1, "field 'iv1' and method 'onViewClicked'");
        target.iv1 = Utils.castView(view, R.id.iv1, "field 'iv1'", ImageView.class);
        view2131296554 = view;
        // The debouncing listener ignores a further click on any debounced view until its
        // re-enable has run on the main thread. This keeps a double tap from calling onViewClicked
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv2, "field 'iv2' and method 'onViewClicked'");
        target.iv2 = Utils.castView(view, R.id.iv2, "field 'iv2'", ImageView.class);
        view2131296555 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
        // iv_back and btn_submit get a listener but no field, because the activity only reacts to
        // their clicks.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        view2131296559 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
        view2131296341 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        IDCardUploadActivity target = this.target;
        // Copies target to a local first, so the fields can still be cleared after this.target is
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view = null;
        target.tvTitle = null;
        target.iv1 = null;
        target.iv2 = null;
        target.tvTip = null;

        // Removing each listener drops the view's reference to the anonymous listener, which
        // captures the activity.
        view2131296554.setOnClickListener(null);
        view2131296554 = null;
        view2131296555.setOnClickListener(null);
        view2131296555 = null;
        view2131296559.setOnClickListener(null);
        view2131296559 = null;
        view2131296341.setOnClickListener(null);
        view2131296341 = null;
    }
}
