/*
 * Binds UpLoadWebView's views by id into its fields and wires the back row's click to
 * onViewClicked. unbind clears those fields and removes the listener, and it may run only once per
 * binding.
 */
package com.fentador.qcdzhapp.web.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class UpLoadWebView_ViewBinding implements Unbinder {
    private UpLoadWebView target;

    /**
     * The back row is kept only so that unbind can remove its click listener.
     */
    private View view2131296587;

    @UiThread
    public UpLoadWebView_ViewBinding(UpLoadWebView target) {
        // Views are looked up under the activity window's decor view, so the layout must already
        // be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UpLoadWebView_ViewBinding(final UpLoadWebView target, View source) {
        this.target = target;

        View view;
        // Each lookup is required: an id missing from the layout stops the binding, and the quoted
        // text names the field or method in that error.
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
        target.progressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.ll_back, "method 'onViewClicked'");
        view2131296587 = view;
        // The debouncing listener drops a tap that comes while another is being handled, so a
        // double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UpLoadWebView target = this.target;
        // The first unbind nulls target, so a second call throws here instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.view = null;
        target.progressBar = null;
        target.tvTitle = null;
        target.ivBack = null;

        view2131296587.setOnClickListener(null);
        view2131296587 = null;
    }
}
