/*
 * ButterKnife binding for GetIDCardActivity: it looks up camera_view into the activity's
 * cameraView field and routes debounced taps on photo_view to onViewClicked. unbind undoes both
 * and may run only once.
 */
package com.fentador.qcdzhapp.utils.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.CameraView;

public class GetIDCardActivity_ViewBinding implements Unbinder {
  private GetIDCardActivity target;

  private View view2131296688;

  @UiThread
  public GetIDCardActivity_ViewBinding(GetIDCardActivity target) {
    // Uses the window's decor view as the root, so both ids are looked up across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetIDCardActivity_ViewBinding(final GetIDCardActivity target, View source) {
    this.target = target;

    View view;
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraView.class);
    view = Utils.findRequiredView(source, R.id.photo_view, "method 'onViewClicked'");
    // Kept so unbind can detach the click listener from the same view later.
    view2131296688 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GetIDCardActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraView = null;

    // Removing the listener stops a late tap from calling onViewClicked on an unbound activity.
    view2131296688.setOnClickListener(null);
    view2131296688 = null;
  }
}
