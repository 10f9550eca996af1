/*
 * Connects NameDelayActivity's annotated fields and click handler to the views of its layout, and
 * later undoes that. The constructor looks up each view by id, throwing when a required one is
 * absent, and assigns the seven fields. It also hooks both the submit button and the back icon to
 * onViewClicked. unbind clears those fields and listeners and may run only once per binding.
 */
package com.fentador.qcdzhapp.already.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class NameDelayActivity_ViewBinding implements Unbinder {
  private NameDelayActivity target;

  /**
   * Kept only so unbind can remove the listeners: view2468 is the submit button and view2710 the
   * back icon.
   */
  private View view2468;

  private View view2710;

  public NameDelayActivity_ViewBinding(NameDelayActivity target) {
    // With no explicit root it searches the window's decor view, so it must run after the layout
    // has been set.
    this(target, target.getWindow().getDecorView());
  }

  public NameDelayActivity_ViewBinding(final NameDelayActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'etNumber'", EditText.class);
    target.etOldDate = Utils.findRequiredViewAsType(source, R.id.et_old_date, "field 'etOldDate'", EditText.class);
    target.etNewDate = Utils.findRequiredViewAsType(source, R.id.et_new_date, "field 'etNewDate'", EditText.class);
    target.etReason = Utils.findRequiredViewAsType(source, R.id.et_reason, "field 'etReason'", EditText.class);
    target.etRemark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    view2468 = view;
    // The debouncing listener filters clicks that arrive in a quick burst, so one tap reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    view2710 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NameDelayActivity target = this.target;
    // A second call throws instead of silently clearing nothing, and target is nulled before the
    // fields so the check holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.etNumber = null;
    target.etOldDate = null;
    target.etNewDate = null;
    target.etReason = null;
    target.etRemark = null;
    target.btnSubmit = null;

    view2468.setOnClickListener(null);
    view2468 = null;
    view2710.setOnClickListener(null);
    view2710 = null;
  }
}
