/*
 * Binds SignForwardNoIndexActivity's view, tvTitle and rootView fields to layout views and sends
 * back-arrow clicks to its no-argument onViewClicked. Lookups go through the decor view by
 * default, and a missing id or wrong view type throws with the field name. unbind clears the
 * fields and the listener and may run only once.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class SignForwardNoIndexActivity_ViewBinding implements Unbinder {
  private SignForwardNoIndexActivity target;

  private View ivBackView;

  @UiThread
  public SignForwardNoIndexActivity_ViewBinding(SignForwardNoIndexActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignForwardNoIndexActivity_ViewBinding(final SignForwardNoIndexActivity target,
      View source) {
    this.target = target;

    View view;
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", FrameLayout.class);
    // iv_back gets only a click handler, kept so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBackView = view;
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
    SignForwardNoIndexActivity target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.tvTitle = null;
    target.rootView = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
