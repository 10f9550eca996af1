/*
 * Binds SrrzWebViewActivity's title and close views and routes clicks on the back view to its
 * no-argument onViewClicked. unbind clears both fields and the back listener, and it may run only
 * once, since a second call finds target already null and throws.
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

public class SrrzWebViewActivity_ViewBinding implements Unbinder {
    private SrrzWebViewActivity target;

    /**
     * Kept only so unbind can remove the back view's listener.
     */
    private View view2131296559;

    @UiThread
    public SrrzWebViewActivity_ViewBinding(SrrzWebViewActivity target) {
        // Searches from the decor view, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SrrzWebViewActivity_ViewBinding(final SrrzWebViewActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // The close view is bound as a field only. Its visibility is set by the activity, and no
        // click handler is attached.
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        view2131296559 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is ignored because the activity's handler takes no argument.
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SrrzWebViewActivity target = this.target;
        // Reading target into a local first lets the fields be cleared after this.target is
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.ivClose = null;

        view2131296559.setOnClickListener(null);
        view2131296559 = null;
    }
}
