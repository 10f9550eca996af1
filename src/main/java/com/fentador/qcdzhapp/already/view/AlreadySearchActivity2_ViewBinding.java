/*
 * Connects an AlreadySearchActivity2 to its layout views and sends clicks on the back icon and the
 * search button to its onViewClicked. Each lookup throws at once if an id is missing or its view
 * has the wrong class. unbind clears the activity's fields and detaches both listeners, and it
 * throws if called a second time.
 */
package com.fentador.qcdzhapp.already.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class AlreadySearchActivity2_ViewBinding implements Unbinder {
  private AlreadySearchActivity2 target;

  /**
   * With no root given, lookups search the activity window's decor view, so the content view must
   * already be set.
   */
  public AlreadySearchActivity2_ViewBinding(AlreadySearchActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  public AlreadySearchActivity2_ViewBinding(AlreadySearchActivity2 target, View source) {
    this.target = target;

    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    // btn_search gets only a listener and no activity field; btnSearchView is the sole reference
    // kept so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onViewClicked'");
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps the activity reachable after this.target is nulled; a null here means
    // unbind already ran.
    AlreadySearchActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.etInput = null;
    target.listView = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
  }

  private View ivBackView;

  private View btnSearchView;
}
