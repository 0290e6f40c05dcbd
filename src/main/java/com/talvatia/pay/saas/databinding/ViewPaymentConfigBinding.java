/*
 * Gives typed access to the views of view_payment_config: a LinearLayout root holding six
 * children, among them a RecyclerView, an AppCompatTextView and a SmartRefreshLayout. inflate
 * builds the tree and hands its root to bind, and bind checks all six children by id before any
 * object exists. An instance therefore either has every view or is never created; a missing child
 * ends in a NullPointerException naming its id.
 */
package com.talvatia.pay.saas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatia.pay.saas.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * ViewBinding for {@link R.layout#view_payment_config}
 */
public final class ViewPaymentConfigBinding implements ViewBinding {
    /**
     * Root handed back by getRoot; unlike the other bindings here it is a LinearLayout, and bind
     * casts the passed view to that type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView paymentConfigLastSync;

    @NonNull
    public final RecyclerView paymentConfigList;

    @NonNull
    public final AppCompatTextView paymentConfigRefresh;

    @NonNull
    public final SmartRefreshLayout paymentConfigRefreshLayout;

    @NonNull
    public final TextView paymentConfigSummary;

    @NonNull
    public final TextView paymentConfigTitle;

    /**
     * Private so that bind, after checking each view for null, is the only caller.
     */
    private ViewPaymentConfigBinding(@NonNull LinearLayout rootView,
            @NonNull TextView paymentConfigLastSync, @NonNull RecyclerView paymentConfigList,
            @NonNull AppCompatTextView paymentConfigRefresh,
            @NonNull SmartRefreshLayout paymentConfigRefreshLayout,
            @NonNull TextView paymentConfigSummary, @NonNull TextView paymentConfigTitle) {
        this.rootView = rootView;
        this.paymentConfigLastSync = paymentConfigLastSync;
        this.paymentConfigList = paymentConfigList;
        this.paymentConfigRefresh = paymentConfigRefresh;
        this.paymentConfigRefreshLayout = paymentConfigRefreshLayout;
        this.paymentConfigSummary = paymentConfigSummary;
        this.paymentConfigTitle = paymentConfigTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewPaymentConfigBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching, so the root comes back detached and without layout params
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPaymentConfigBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes layout params because attaching is always left to the explicit
        // addView below; attachToParent true with a null parent throws NullPointerException there.
        View root = inflater.inflate(R.layout.view_payment_config, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewPaymentConfigBinding bind(@NonNull View rootView) {
        // A missing child breaks out of the block to the error below, with its id in 'id'.
        int id;
        // Children are checked in a fixed order and the first absent one ends the block with its
        // id in 'id'; if both paymentConfigList and paymentConfigTitle were absent,
        // paymentConfigList would be reported.
        missingId: {
            id = R.id.paymentConfigLastSync;
            TextView paymentConfigLastSync = ViewBindings.findChildViewById(rootView, id);
            if (paymentConfigLastSync == null) {
                break missingId;
            }

            id = R.id.paymentConfigList;
            RecyclerView paymentConfigList = ViewBindings.findChildViewById(rootView, id);
            if (paymentConfigList == null) {
                break missingId;
            }

            id = R.id.paymentConfigRefresh;
            AppCompatTextView paymentConfigRefresh = ViewBindings.findChildViewById(rootView, id);
            if (paymentConfigRefresh == null) {
                break missingId;
            }

            id = R.id.paymentConfigRefreshLayout;
            // The found view is cast to SmartRefreshLayout at this assignment, so the id must
            // belong to that class or a subclass, or a ClassCastException is thrown rather than
            // the missing-id error.
            SmartRefreshLayout paymentConfigRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (paymentConfigRefreshLayout == null) {
                break missingId;
            }

            id = R.id.paymentConfigSummary;
            TextView paymentConfigSummary = ViewBindings.findChildViewById(rootView, id);
            if (paymentConfigSummary == null) {
                break missingId;
            }

            id = R.id.paymentConfigTitle;
            TextView paymentConfigTitle = ViewBindings.findChildViewById(rootView, id);
            if (paymentConfigTitle == null) {
                break missingId;
            }

            // Reached only when all six lookups succeeded; a root that is not a LinearLayout fails
            // at this cast with ClassCastException.
            return new ViewPaymentConfigBinding((LinearLayout) rootView, paymentConfigLastSync,
                    paymentConfigList, paymentConfigRefresh, paymentConfigRefreshLayout,
                    paymentConfigSummary, paymentConfigTitle);
        }
        // getResourceName turns the failing id into a readable "package:type/entry" name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here means bind and inflate never return null, so callers use the result
        // without checks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
