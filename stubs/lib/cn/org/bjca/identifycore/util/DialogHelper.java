/* Stand-in for the BJCA CTID identify SDK's cn.org.bjca.identifycore.util.DialogHelper, which no registry serves: only the members this app calls. */
package cn.org.bjca.identifycore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import cn.org.bjca.identifycore.config.ModelConfig;
import cn.org.bjca.identifycore.enums.CtidModelEnum;
import cn.org.bjca.identifycore.enums.CtidPrivacyType;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The CTID screens' dialogs, one at a time per activity.
 */
public class DialogHelper {

    private static final Map<Activity, Dialog> DIALOGS = new WeakHashMap<>();

    /**
     * Shows the privacy consent text with an agree button and a cancel button. Agree runs
     * onAgree (which closes the dialog with dismissDialog); cancel and back just close it.
     *
     * @param model selects the title: models with a face check also name the biometric statement
     * @param type  the kind of privacy text
     */
    public static void showPrivacyDialog(Activity activity, String text, CtidModelEnum model, String agreeText,
                                         final View.OnClickListener onAgree, CtidPrivacyType type) {
        dismissDialog(activity);
        String title;
        if (type == CtidPrivacyType.AGREEMENT && ModelConfig.bioModels.contains(model)) {
            title = "个人信息保护政策与个人生物识别信息保护声明";
        } else {
            title = "个人信息保护政策";
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(agreeText, null)
                .setNegativeButton("取 消", null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Set after show so the agree button does not close the dialog on its own.
        Button agree = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        agree.setOnClickListener(onAgree);
        DIALOGS.put(activity, dialog);
    }

    /**
     * Closes the dialog shown for activity, if any.
     */
    public static void dismissDialog(Activity activity) {
        Dialog dialog = DIALOGS.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
