/*
 * Binds the bank card field of BankCertActivity on top of the views the base binding shares. The
 * base binding runs first when binding. When unbinding, this field is cleared before the base
 * unbind clears the shared views.
 */
package com.fentador.qcdzhapp.certification.view;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class BankCertActivity_ViewBinding extends CertBaseActivity_ViewBinding {
    private BankCertActivity target;

    @UiThread
    public BankCertActivity_ViewBinding(BankCertActivity target) {
        // The activity's window decor view is the root searched for every id.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BankCertActivity_ViewBinding(BankCertActivity target, View source) {
        // The shared views (person, phone, back and submit) are bound by the base binding.
        super(target, source);
        this.target = target;

        target.etCard = Utils.findRequiredViewAsType(source, R.id.et_card, "field 'etCard'", EditText.class);
    }

    @Override
    public void unbind() {
        BankCertActivity view = target;
        if (view == null) {
            // target is nulled on the first unbind, so a second call throws here before reaching
            // super.unbind.
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        view.etCard = null;

        super.unbind();
    }
}
