/*
 * Connects AlreadyFragment's annotated fields to views under a given root, routes taps on
 * btn_login and tv_find to onViewClicked, and undoes all of it in unbind. The constructor fills
 * each field through Utils.findRequiredView or findRequiredViewAsType, which throw when an id is
 * missing or the type does not match, so the root must contain all nine ids. The two clickable
 * views are kept in fields so unbind can detach their listeners.
 */
package com.fentador.qcdzhapp.already.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class AlreadyFragment_ViewBinding implements Unbinder {
  private AlreadyFragment target;

  private View view2131296321;

  private View view2131296995;

  @UiThread
  public AlreadyFragment_ViewBinding(final AlreadyFragment target, View source) {
    this.target = target;

    // A single local variable reused for each clickable view before it is stored in its field.
    View view;
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.expandListView = Utils.findRequiredViewAsType(source, R.id.expand_listView, "field 'expandListView'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", TextView.class);
    view2131296321 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.llUnLogin = Utils.findRequiredViewAsType(source, R.id.ll_unLogin, "field 'llUnLogin'", LinearLayout.class);
    target.tvNotify = Utils.findRequiredViewAsType(source, R.id.tv_notify, "field 'tvNotify'", TextView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_find, "method 'onViewClicked'");
    view2131296995 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlreadyFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.expandListView = null;
    target.btnLogin = null;
    target.llUnLogin = null;
    target.tvNotify = null;
    target.refresh = null;

    // Detaching the listeners stops taps from reaching onViewClicked after unbind, and the fields
    // are nulled so the binding no longer holds the views.
    view2131296321.setOnClickListener(null);
    view2131296321 = null;
    view2131296995.setOnClickListener(null);
    view2131296995 = null;
  }
}
