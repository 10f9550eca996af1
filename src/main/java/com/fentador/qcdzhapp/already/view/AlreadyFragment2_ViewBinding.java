/*
 * Connects an AlreadyFragment2 to the views of an already inflated layout and routes their clicks
 * back to it. The constructor looks up each view by id under the given root and stores it in the
 * fragment's fields. For clickable views it also attaches a debounced listener that passes the
 * clicked view to the fragment's single onViewClicked. The clickable views are also held in
 * private fields here, so unbind can detach their listeners after it has cleared the fragment's
 * own fields. unbind may run only once per binding, after the constructor has finished.
 */
package com.fentador.qcdzhapp.already.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.MyListView;

public class AlreadyFragment2_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; finding it null is how a second unbind call is detected.
   */
  private AlreadyFragment2 target;

  /**
   * Every lookup is required: a missing id, or a view of the wrong class, throws at once with the
   * quoted field or method name in the message, so the source layout must contain every id listed
   * here.
   */
  public AlreadyFragment2_ViewBinding(AlreadyFragment2 target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    // The lookup and the cast are split because one view feeds both a field and a listener; it is
    // kept in tvMcdjView before the listener is attached so unbind can remove that listener later.
    view = Utils.findRequiredView(source, R.id.tv_mcdj, "field 'tvMcdj' and method 'onViewClicked'");
    target.tvMcdj = Utils.castView(view, R.id.tv_mcdj, "field 'tvMcdj'", TextView.class);
    tvMcdjView = view;
    // The listener captures the constructor's target parameter, not this.target, so it keeps
    // calling the fragment until unbind detaches it. DebouncingOnClickListener ignores further
    // clicks until a reset it posts to the view's message queue has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Each title view is followed by its MyListView; the eight title and list pairs repeat the
    // same steps, differing only in ids and field names.
    target.listViewMcdj = Utils.findRequiredViewAsType(source, R.id.listView_mcdj, "field 'listViewMcdj'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_sldj, "field 'tvSldj' and method 'onViewClicked'");
    target.tvSldj = Utils.castView(view, R.id.tv_sldj, "field 'tvSldj'", TextView.class);
    tvSldjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewSldj = Utils.findRequiredViewAsType(source, R.id.listView_sldj, "field 'listViewSldj'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_jydj, "field 'tvJydj' and method 'onViewClicked'");
    target.tvJydj = Utils.castView(view, R.id.tv_jydj, "field 'tvJydj'", TextView.class);
    tvJydjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewJydj = Utils.findRequiredViewAsType(source, R.id.listView_jydj, "field 'listViewJydj'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_bmdj, "field 'tvBmdj' and method 'onViewClicked'");
    target.tvBmdj = Utils.castView(view, R.id.tv_bmdj, "field 'tvBmdj'", TextView.class);
    tvBmdjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewBmdj = Utils.findRequiredViewAsType(source, R.id.listView_bmdj, "field 'listViewBmdj'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_bgdj, "field 'tvBgdj' and method 'onViewClicked'");
    target.tvBgdj = Utils.castView(view, R.id.tv_bgdj, "field 'tvBgdj'", TextView.class);
    tvBgdjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewBgdj = Utils.findRequiredViewAsType(source, R.id.listView_bgdj, "field 'listViewBgdj'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_qsz, "field 'tvQsz' and method 'onViewClicked'");
    target.tvQsz = Utils.castView(view, R.id.tv_qsz, "field 'tvQsz'", TextView.class);
    tvQszView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewQsz = Utils.findRequiredViewAsType(source, R.id.listView_qsz, "field 'listViewQsz'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_zxdj, "field 'tvZxdj' and method 'onViewClicked'");
    target.tvZxdj = Utils.castView(view, R.id.tv_zxdj, "field 'tvZxdj'", TextView.class);
    tvZxdjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewZxdj = Utils.findRequiredViewAsType(source, R.id.listView_zxdj, "field 'listViewZxdj'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.tv_jyzx, "field 'tvJyzx' and method 'onViewClicked'");
    target.tvJyzx = Utils.castView(view, R.id.tv_jyzx, "field 'tvJyzx'", TextView.class);
    tvJyzxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.listViewJyzx = Utils.findRequiredViewAsType(source, R.id.listView_jyzx, "field 'listViewJyzx'", MyListView.class);
    // btnLogin is typed as TextView despite its id, so castView requires the view at btn_login to
    // be a TextView or a subclass of it.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", TextView.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Containers with no click handling are bound by type only: llUnLogin, the ScrollView
    // dataView, and one LinearLayout per section.
    target.llUnLogin = Utils.findRequiredViewAsType(source, R.id.ll_unLogin, "field 'llUnLogin'", LinearLayout.class);
    target.dataView = Utils.findRequiredViewAsType(source, R.id.data_view, "field 'dataView'", ScrollView.class);
    target.llMc = Utils.findRequiredViewAsType(source, R.id.ll_mc, "field 'llMc'", LinearLayout.class);
    target.llSl = Utils.findRequiredViewAsType(source, R.id.ll_sl, "field 'llSl'", LinearLayout.class);
    target.llGtjy = Utils.findRequiredViewAsType(source, R.id.ll_gtjy, "field 'llGtjy'", LinearLayout.class);
    target.llBm = Utils.findRequiredViewAsType(source, R.id.ll_bm, "field 'llBm'", LinearLayout.class);
    target.llBg = Utils.findRequiredViewAsType(source, R.id.ll_bg, "field 'llBg'", LinearLayout.class);
    target.llQsz = Utils.findRequiredViewAsType(source, R.id.ll_qsz, "field 'llQsz'", LinearLayout.class);
    target.llZx = Utils.findRequiredViewAsType(source, R.id.ll_zx, "field 'llZx'", LinearLayout.class);
    target.llJyzx = Utils.findRequiredViewAsType(source, R.id.ll_jyzx, "field 'llJyzx'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound as a plain View, so only its presence is checked, not its class.
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    // tv_find has a click handler but no field on the fragment; tvFindView is the only reference
    // kept to it.
    view = Utils.findRequiredView(source, R.id.tv_find, "method 'onViewClicked'");
    tvFindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Reading into a local first keeps the fragment reachable after this.target is cleared; a
    // second call finds null and throws IllegalStateException.
    AlreadyFragment2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the layout's views; the fragment must
    // not use these fields after unbind.
    target.tvTitle = null;
    target.tvMcdj = null;
    target.listViewMcdj = null;
    target.tvSldj = null;
    target.listViewSldj = null;
    target.tvJydj = null;
    target.listViewJydj = null;
    target.tvBmdj = null;
    target.listViewBmdj = null;
    target.tvBgdj = null;
    target.listViewBgdj = null;
    target.tvQsz = null;
    target.listViewQsz = null;
    target.tvZxdj = null;
    target.listViewZxdj = null;
    target.tvJyzx = null;
    target.listViewJyzx = null;
    target.btnLogin = null;
    target.llUnLogin = null;
    target.dataView = null;
    target.llMc = null;
    target.llSl = null;
    target.llGtjy = null;
    target.llBm = null;
    target.llBg = null;
    target.llQsz = null;
    target.llZx = null;
    target.llJyzx = null;
    target.ivBack = null;
    target.view = null;

    // Listeners are removed through the views held here, because the fragment's fields were just
    // nulled and tv_find never had one; each view reference is dropped right after its listener is
    // cleared.
    tvMcdjView.setOnClickListener(null);
    tvMcdjView = null;
    tvSldjView.setOnClickListener(null);
    tvSldjView = null;
    tvJydjView.setOnClickListener(null);
    tvJydjView = null;
    tvBmdjView.setOnClickListener(null);
    tvBmdjView = null;
    tvBgdjView.setOnClickListener(null);
    tvBgdjView = null;
    tvQszView.setOnClickListener(null);
    tvQszView = null;
    tvZxdjView.setOnClickListener(null);
    tvZxdjView = null;
    tvJyzxView.setOnClickListener(null);
    tvJyzxView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvFindView.setOnClickListener(null);
    tvFindView = null;
  }

  /**
   * Views kept only so unbind can detach their listeners; set in the constructor and cleared in
   * unbind.
   */
  private View tvMcdjView;

  private View tvSldjView;

  private View tvJydjView;

  private View tvBmdjView;

  private View tvBgdjView;

  private View tvQszView;

  private View tvZxdjView;

  private View tvJyzxView;

  private View btnLoginView;

  private View ivBackView;

  private View tvFindView;
}
