/*
 * Wires UserFragment's fields and its onViewClicked handler to the views of a layout. The
 * constructor looks up each view by id and casts it to its field type. Each clickable view is kept
 * in a private field and given a DebouncingOnClickListener that forwards the click to the
 * fragment. ll_login and tv_version get only a listener and have no field on the fragment. unbind
 * then clears the fragment fields and the listeners, and it may be called only once.
 */
package com.fentador.qcdzhapp.user.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class UserFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private UserFragment target;

  /**
   * Each of these nine fields holds one clickable view so that unbind can remove its listener
   * later.
   */
  private View view2131624278;

  private View view2131624720;

  private View view2131624693;

  private View view2131624692;

  private View view2131624722;

  private View view2131624718;

  private View view2131624721;

  private View view2131624363;

  private View view2131624179;

  @UiThread
  public UserFragment_ViewBinding(final UserFragment target, View source) {
    this.target = target;

    // Reused for every lookup below; it holds each clickable view long enough to store it and
    // attach its listener.
    View view;
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    // The lookup and the cast are split because the plain View is also needed for the listener
    // field; the description string names what was being bound when the lookup fails.
    view = Utils.findRequiredView(source, R.id.ll_type, "field 'llType' and method 'onViewClicked'");
    target.llType = Utils.castView(view, R.id.ll_type, "field 'llType'", LinearLayout.class);
    view2131624720 = view;
    // The listener filters out rapid repeat clicks and then passes the clicked view to
    // onViewClicked, where its id picks the branch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user, "field 'tvUser' and method 'onViewClicked'");
    target.tvUser = Utils.castView(view, R.id.tv_user, "field 'tvUser'", TextView.class);
    view2131624693 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_password, "field 'tvPassword' and method 'onViewClicked'");
    target.tvPassword = Utils.castView(view, R.id.tv_password, "field 'tvPassword'", TextView.class);
    view2131624692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_quit, "field 'tvQuit' and method 'onViewClicked'");
    target.tvQuit = Utils.castView(view, R.id.tv_quit, "field 'tvQuit'", TextView.class);
    view2131624722 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ip, "field 'tvIp' and method 'onViewClicked'");
    target.tvIp = Utils.castView(view, R.id.tv_ip, "field 'tvIp'", TextView.class);
    view2131624718 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_info, "field 'tvInfo' and method 'onViewClicked'");
    target.tvInfo = Utils.castView(view, R.id.tv_info, "field 'tvInfo'", TextView.class);
    view2131624721 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sign, "field 'tvSign' and method 'onViewClicked'");
    target.tvSign = Utils.castView(view, R.id.tv_sign, "field 'tvSign'", TextView.class);
    view2131624179 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Only a click handler is attached here, since the fragment has no field for the login row.
    view = Utils.findRequiredView(source, R.id.ll_login, "method 'onViewClicked'");
    view2131624278 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_version, "method 'onViewClicked'");
    view2131624363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local variable first, so the fragment can still be cleared after
    // this.target has been set to null.
    UserFragment target = this.target;
    // A second unbind throws rather than dereferencing fields that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these keeps the fragment from holding views of a layout that is being destroyed.
    target.ivIcon = null;
    target.tvStatus = null;
    target.tvType = null;
    target.llType = null;
    target.tvUser = null;
    target.tvPassword = null;
    target.tvQuit = null;
    target.tvIp = null;
    target.tvInfo = null;
    target.tvSign = null;

    // Each listener refers to the fragment, so removing it from the view drops that reference
    // before the stored view is also cleared.
    view2131624720.setOnClickListener(null);
    view2131624720 = null;
    view2131624693.setOnClickListener(null);
    view2131624693 = null;
    view2131624692.setOnClickListener(null);
    view2131624692 = null;
    view2131624722.setOnClickListener(null);
    view2131624722 = null;
    view2131624718.setOnClickListener(null);
    view2131624718 = null;
    view2131624721.setOnClickListener(null);
    view2131624721 = null;
    view2131624179.setOnClickListener(null);
    view2131624179 = null;
    view2131624278.setOnClickListener(null);
    view2131624278 = null;
    view2131624363.setOnClickListener(null);
    view2131624363 = null;
  }
}
