/*
 * Base for the app's dialog fragments. A subclass names its layout in contentViewId(); the
 * fragment inflates it in onCreateView, then calls initView() from onViewCreated, so views can be
 * looked up there. onCreateDialog drops the system title. onStart makes the window transparent and
 * applies the isFullWindow and isCanKeyBoard flags, so subclasses must set those flags before the
 * dialog starts, as in a constructor. show() looks up the top activity through ActivityManager and
 * attaches itself to that activity's fragment manager under TAG.
 */
package com.talvatia.pay.saas.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talvatia.pay.saas.ActivityManager;
import com.talvatia.pay.saas.utils.AppInfoUtils;

/**
 * Dialog fragment with its content from contentViewId(), set up by initView(). show() with no
 * argument shows it over the activity on top.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Simple name of the subclass, used by show() as the fragment tag.
     */
    protected String TAG = getClass().getSimpleName();
    /** true: the window fills the screen; false: a centred window sized by the layout. */
    protected boolean isFullWindow = false;
    /** false keeps the soft keyboard from opening. */
    protected boolean isCanKeyBoard = true;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null while detached.
     */
    protected Activity activity;

    public BaseDialogFragment() {
    }

    protected abstract int contentViewId();

    protected abstract void initView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(contentViewId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window settings are applied on every start; with no dialog or window there is
        // nothing to style.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (isFullWindow) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        if (!isCanKeyBoard) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Unchecked cast to whatever type the caller expects; it only works once onCreateView has
     * returned the view, so from initView on.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) getView().findViewById(id);
    }

    public void toast(String msg) {
        AppInfoUtils.toast(msg);
    }

    /** Shows the dialog over the activity on top; does nothing when there is none. */
    public void show() {
        Activity top = ActivityManager.getInstance().getTopActivity();
        // Needs a FragmentActivity for getSupportFragmentManager, and skips one that is already
        // finishing.
        if (top instanceof FragmentActivity && !top.isFinishing()) {
            show(((FragmentActivity) top).getSupportFragmentManager(), TAG);
        }
    }
}
