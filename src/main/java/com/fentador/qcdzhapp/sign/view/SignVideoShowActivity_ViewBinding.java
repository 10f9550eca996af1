/*
 * Connects SignVideoShowActivity's fields and click handler to its layout. The constructor looks
 * up tv_title, rootView and btn_get_video by id and casts each to its field's type. Clicks on
 * btn_get_video and iv_back are sent to onViewClicked through debouncing listeners. unbind undoes
 * this: it clears the fields and both listeners, and a second call throws because target is
 * already null.
 */
package com.fentador.qcdzhapp.sign.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class SignVideoShowActivity_ViewBinding implements Unbinder {
    private SignVideoShowActivity target;

    /**
     * These hold the two clickable views so that unbind can remove their listeners.
     */
    private View view98b;
    private View viewa96;

    public SignVideoShowActivity_ViewBinding(SignVideoShowActivity target) {
        // Uses the window's decor view as the root, so the lookups search the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    public SignVideoShowActivity_ViewBinding(final SignVideoShowActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.frame = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'frame'", FrameLayout.class);
        // The description string names the field and the method that need this view; Butter Knife
        // uses it in the error raised when the id is absent.
        view = Utils.findRequiredView(source, R.id.btn_get_video, "field 'btnGetVideo' and method 'onViewClicked'");
        target.btnGetVideo = Utils.castView(view, R.id.btn_get_video, "field 'btnGetVideo'", Button.class);
        view98b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // iv_back has no field, only the click binding, so only the view reference is kept.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        viewa96 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SignVideoShowActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.frame = null;
        target.btnGetVideo = null;

        view98b.setOnClickListener(null);
        view98b = null;
        viewa96.setOnClickListener(null);
        viewa96 = null;
    }
}
