/*
 * Binds PoliceCertActivity's three photo views after the base binding has bound the shared ones.
 * Each photo view is both a field and a click target that calls onPhotoClicked. unbind clears the
 * photo fields and listeners first, then hands over to the base unbind.
 */
package com.fentador.qcdzhapp.certification.view;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class PoliceCertActivity_ViewBinding extends CertBaseActivity_ViewBinding {
    private PoliceCertActivity target;

    private View ivFrontView;
    private View ivOppositeView;
    private View ivHandView;

    @UiThread
    public PoliceCertActivity_ViewBinding(PoliceCertActivity target) {
        // Without a source view, ids are searched under the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PoliceCertActivity_ViewBinding(final PoliceCertActivity target, View source) {
        // The shared views (person, phone, back and submit) are bound by the base binding.
        super(target, source);
        this.target = target;

        View view;
        // Each photo view is found once as a plain View, so the same object is cast for the field,
        // kept for unbind and given the listener. A missing id fails here, and the message names
        // both the field and the method.
        view = Utils.findRequiredView(source, R.id.iv_front, "field 'ivFront' and method 'onPhotoClicked'");
        target.ivFront = Utils.castView(view, R.id.iv_front, "field 'ivFront'", ImageView.class);
        ivFrontView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPhotoClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_opposite, "field 'ivOpposite' and method 'onPhotoClicked'");
        target.ivOpposite = Utils.castView(view, R.id.iv_opposite, "field 'ivOpposite'", ImageView.class);
        ivOppositeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPhotoClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_hand, "field 'ivHand' and method 'onPhotoClicked'");
        target.ivHand = Utils.castView(view, R.id.iv_hand, "field 'ivHand'", ImageView.class);
        ivHandView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPhotoClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        PoliceCertActivity view = target;
        if (view == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so a repeated unbind throws above instead of
        // running twice.
        target = null;

        view.ivFront = null;
        view.ivOpposite = null;
        view.ivHand = null;

        // Removing these listeners lets the photo views drop their reference to the activity.
        ivFrontView.setOnClickListener(null);
        ivFrontView = null;
        ivOppositeView.setOnClickListener(null);
        ivOppositeView = null;
        ivHandView.setOnClickListener(null);
        ivHandView = null;

        // The base unbind runs last and clears the shared views and their listeners.
        super.unbind();
    }
}
