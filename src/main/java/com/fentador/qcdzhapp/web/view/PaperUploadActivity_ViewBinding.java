/*
 * Binds PaperUploadActivity's title and photo views, and sends clicks on the photo, back and
 * submit views to onViewClicked(View), which tells them apart by view id. The constructor fills
 * the activity's fields and keeps each clicked view so unbind can detach its listener. unbind
 * clears fields and listeners, and a second call throws because target is already null.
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

public class PaperUploadActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind. A null value marks the bindings as already released.
     */
    private PaperUploadActivity target;

    /**
     * Kept only so unbind can remove the listeners on the photo, back and submit views.
     */
    private View view2131296566;
    private View view2131296559;
    private View view2131296341;

    @UiThread
    public PaperUploadActivity_ViewBinding(PaperUploadActivity target) {
        // Searches from the decor view, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PaperUploadActivity_ViewBinding(final PaperUploadActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // ivPaper is both a field and a click source, so one lookup serves both, and castView
        // checks that it is an ImageView.
        view = Utils.findRequiredView(source, R.id.iv_paper, "field 'ivPaper' and method 'onViewClicked'");
        target.ivPaper = Utils.castView(view, R.id.iv_paper, "field 'ivPaper'", ImageView.class);
        view2131296566 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Back and submit are looked up only for their clicks and get no field.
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
        PaperUploadActivity target = this.target;
        // Copied to a local before nulling, so the field clearing below still reaches the
        // activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.ivPaper = null;

        // Detaching the listeners stops the views from holding the anonymous listeners, which
        // capture the activity.
        view2131296566.setOnClickListener(null);
        view2131296566 = null;
        view2131296559.setOnClickListener(null);
        view2131296559 = null;
        view2131296341.setOnClickListener(null);
        view2131296341 = null;
    }
}
