/*
 * Binds PdfSignPreviewActivity's fields to views in its layout and sends clicks on the sign,
 * submit and back controls to onViewClicked. The one-argument constructor uses the window's decor
 * view as the root, and each lookup throws when its id is missing, naming the field or method in
 * the message. unbind may run only once; it clears the fields and listeners.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class PdfSignPreviewActivity_ViewBinding implements Unbinder {
  private PdfSignPreviewActivity target;

  private View btnSignView;

  private View btnSubmitView;

  /**
   * iv_back fills no field of the activity; it is kept only so unbind can detach its listener.
   */
  private View ivBackView;

  @UiThread
  public PdfSignPreviewActivity_ViewBinding(PdfSignPreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PdfSignPreviewActivity_ViewBinding(final PdfSignPreviewActivity target,
      View source) {
    this.target = target;

    View view;
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_sign, "field 'btnSign' and method 'onViewClicked'");
    target.btnSign = Utils.castView(view, R.id.btn_sign, "field 'btnSign'", Button.class);
    btnSignView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so one tap cannot open the screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBackView = view;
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
    PdfSignPreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw IllegalStateException.
    this.target = null;

    target.view = null;
    target.tvTitle = null;
    target.frame = null;
    target.btnSign = null;
    target.btnSubmit = null;

    // Removing the listeners stops the views from holding references to the activity.
    btnSignView.setOnClickListener(null);
    btnSignView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
