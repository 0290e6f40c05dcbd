/*
 * Base fragment: onCreateView inflates contentViewId() without attaching it to the container, then
 * onViewCreated calls initView(), so subclasses look up views there through findViewById.
 */
package com.talvatia.pay.saas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talvatia.pay.saas.activity.BaseActivity;
import com.talvatia.pay.saas.utils.AppInfoUtils;

/**
 * A fragment whose content is contentViewId(), set up by initView() once it is inflated.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int contentViewId();

    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(contentViewId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /** Called when the fragment is shown again. */
    public void changeShow() {
    }

    /**
     * Uses getView(), so it only works once the view exists, from initView on.
     */
    protected View findViewById(int id) {
        return getView().findViewById(id);
    }

    protected void toast(int resId) {
        AppInfoUtils.toast(resId);
    }

    /**
     * Casts the host activity, so the fragment must sit in a BaseActivity.
     */
    protected BaseActivity getMainActivity() {
        return (BaseActivity) getActivity();
    }
}
