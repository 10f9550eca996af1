/*
 * Connects MainActivity's rbBusiness and rlRoot fields to layout views and attaches click
 * handlers, and unbind reverses both. The four tab buttons call onViewClicked(View), and the
 * QR-code area calls the no-argument onViewClicked. Each clickable view is kept in a field so
 * unbind can remove its listener.
 */
package com.fentador.qcdzhapp.main.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View rbBusinessView;
  private View rbAlreadyView;
  private View rbLawView;
  private View rbMineView;
  private View llQrCodeView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root where views are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.rb_business, "field 'rbBusiness' and method 'onViewClicked'");
    target.rbBusiness = Utils.castView(view, R.id.rb_business, "field 'rbBusiness'", RadioButton.class);
    rbBusinessView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before they reach the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rb_already, "method 'onViewClicked'");
    rbAlreadyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_law, "method 'onViewClicked'");
    rbLawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_mine, "method 'onViewClicked'");
    rbMineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_qr_code, "method 'onViewClicked'");
    llQrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The QR-code area calls the no-argument overload, not the tab handler.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbBusiness = null;
    target.rlRoot = null;

    // Removing the listeners stops clicks from reaching the activity after unbinding.
    rbBusinessView.setOnClickListener(null);
    rbBusinessView = null;
    rbAlreadyView.setOnClickListener(null);
    rbAlreadyView = null;
    rbLawView.setOnClickListener(null);
    rbLawView = null;
    rbMineView.setOnClickListener(null);
    rbMineView = null;
    llQrCodeView.setOnClickListener(null);
    llQrCodeView = null;
  }
}
