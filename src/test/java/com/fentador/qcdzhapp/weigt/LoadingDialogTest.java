/*
 * Shows a LoadingDialog with a message and checks three things: the text lands in tv, the
 * spinner's AnimationDrawable is already running after show(), and dismiss() hides the dialog.
 */
package com.fentador.qcdzhapp.weigt;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsItsTextWithARunningSpinnerUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity, "短信发送中");
        dialog.show();

        assertEquals("短信发送中", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
        // The cast expects iv to hold an AnimationDrawable; any other drawable fails the test with
        // a ClassCastException.
        assertTrue(((AnimationDrawable) ((ImageView) dialog.findViewById(R.id.iv)).getDrawable()).isRunning());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }
}
