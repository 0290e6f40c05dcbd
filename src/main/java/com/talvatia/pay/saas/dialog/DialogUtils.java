/*
 * Static helpers that build and show the app's small dialogs; the shipment picker first fetches
 * the shop list through DataManager and only opens once that request answers.
 */
package com.talvatia.pay.saas.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.talvatia.pay.saas.ActivityManager;
import com.talvatia.pay.saas.data.DataManager;
import com.talvatia.pay.saas.utils.AppInfoUtils;

/** Shows the app's small dialogs. */
public class DialogUtils {

    /** Shows a warning with cancel and confirm; null when the activity is gone. */
    public static AlertDialog showWarnDialog(Activity activity, String title, String message,
                                             DialogInterface.OnClickListener cancelListener,
                                             DialogInterface.OnClickListener confirmListener) {
        // A dialog needs a live activity window, so a missing, finishing or destroyed activity
        // returns null and callers must check for it.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        AlertDialog dialog = new AlertDialog(activity, title, message, cancelListener, confirmListener);
        dialog.show();
        return dialog;
    }

    public static void showSelectCheckProductDialog(Context context, SelectCheckProductDialog.SelectProductListener listener) {
        new SelectCheckProductDialog(context, listener).show();
    }

    public static void showSelectReturnPlaceDialog(Context context, SelectReturnPlaceDialog.SelectPlaceListener listener) {
        new SelectReturnPlaceDialog(context, listener).show();
    }

    /** Loads the warehouse shops, then lets the user pick one of them or none. */
    public static void showSelectShipMentDialog(Context context, SelectShipMentDialog.SelectShopListener listener) {
        DataManager.getInstance().getShopList(false, httpStatus -> {
            // The request answers later; if the context is an activity that has started finishing
            // by then, nothing is shown.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            if (httpStatus.success) {
                // httpStatus.obj is the loaded shop list handed to the dialog.
                new SelectShipMentDialog(context, httpStatus.obj, listener).show();
            } else {
                // On failure the server message is toasted and the status is passed to
                // ActivityManager's shared error handling.
                AppInfoUtils.toast(httpStatus.msg);
                ActivityManager.getInstance().handleHttpError(httpStatus);
            }
        });
    }
}
