package com.talvatia.pay.saas.dialog;

import android.app.Activity;
import android.content.DialogInterface;

/** Shows the app's small dialogs. */
public class DialogUtils {

    /** Shows a warning with cancel and confirm; null when the activity is gone. */
    public static AlertDialog showWarnDialog(Activity activity, String title, String message,
                                             DialogInterface.OnClickListener cancelListener,
                                             DialogInterface.OnClickListener confirmListener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        AlertDialog dialog = new AlertDialog(activity, title, message, cancelListener, confirmListener);
        dialog.show();
        return dialog;
    }
}
