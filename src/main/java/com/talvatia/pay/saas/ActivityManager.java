/*
 * Holds the activity on top and the main activity for code with no Context of its own. With these
 * it shows or hides the top screen's progress dialog and signs in again after an expired token.
 * topActivity follows every created and resumed activity, and mainActivity is set by the main
 * screen. A held activity is dropped when that activity is destroyed.
 */
package com.talvatia.pay.saas;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.talvatia.pay.http.HttpStatus;
import com.talvatia.pay.saas.activity.BaseActivity;
import com.talvatia.pay.saas.activity.Main2024Activity;
import com.talvatia.pay.saas.login.LoginCtrl;

/**
 * Knows the main activity and the activity on top, for the calls that have no Context of their own.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    /** The code the cloud answers when the token is no longer valid. */
    public static final String CODE_TOKEN_EXPIRED = "401";
    /**
     * The application registers this same instance for the lifecycle callbacks.
     */
    private static final ActivityManager INSTANCE = new ActivityManager();

    private Activity mainActivity;
    private Activity topActivity;

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    /**
     * After a failed request whose message the caller has shown: an expired sign-in signs in again.
     */
    public void handleHttpError(HttpStatus<?> httpStatus) {
        // Only the expired-token code acts; a null status or any other code is left to the caller.
        if (httpStatus == null || !CODE_TOKEN_EXPIRED.equals(httpStatus.code)) {
            return;
        }
        // logout comes first because signIn returns at once while LoginCtrl still holds a user
        // model.
        LoginCtrl.getInstance().logout();
        if (mainActivity instanceof Main2024Activity) {
            ((Main2024Activity) mainActivity).signIn();
        }
    }

    public void showDialog() {
        // Only BaseActivity screens have the progress dialog. With another screen or none on top,
        // this does nothing.
        if (topActivity instanceof BaseActivity) {
            ((BaseActivity) topActivity).showProgress();
        }
    }

    public void dismissDialog() {
        if (topActivity instanceof BaseActivity) {
            ((BaseActivity) topActivity).dismissProgress();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A new screen counts as top from creation, even before it resumes.
        topActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The field is cleared only if the destroyed activity is the one held. topActivity stays
        // null until the screen beneath it resumes.
        if (topActivity == activity) {
            topActivity = null;
        }
        if (mainActivity == activity) {
            mainActivity = null;
        }
    }
}
