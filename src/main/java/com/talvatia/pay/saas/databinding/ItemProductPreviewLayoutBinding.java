/*
 * Holds direct references to the views of the item_product_preview_layout layout, so callers reach
 * them without repeated id lookups. An instance comes from inflate, which builds the view tree and
 * hands its root to bind, or from bind alone when the tree already exists. bind looks up ten
 * required children under a FrameLayout root and throws at the first absent one, so a built
 * instance never holds a null view. Each field is set once in the constructor and no other state
 * is kept.
 */
package com.talvatia.pay.saas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatia.pay.saas.R;

/**
 * ViewBinding for {@link R.layout#item_product_preview_layout}
 */
public final class ItemProductPreviewLayoutBinding implements ViewBinding {
    /**
     * Top of the tree returned by getRoot; the children below are all descendants of it, found by
     * id in bind.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView groupCountTv;

    @NonNull
    public final LinearLayout groupLayout;

    @NonNull
    public final TextView groupNameTv;

    @NonNull
    public final TextView productAmtTv;

    @NonNull
    public final TextView productCountTv;

    @NonNull
    public final LinearLayout productLayout;

    @NonNull
    public final TextView productNameTv;

    @NonNull
    public final TextView sectionAmtTv;

    @NonNull
    public final LinearLayout sectionLayout;

    @NonNull
    public final TextView sectionNameTv;

    /**
     * Private so that bind is the only way in, which means every argument has already passed its
     * null check.
     */
    private ItemProductPreviewLayoutBinding(@NonNull FrameLayout rootView,
            @NonNull TextView groupCountTv, @NonNull LinearLayout groupLayout,
            @NonNull TextView groupNameTv, @NonNull TextView productAmtTv,
            @NonNull TextView productCountTv, @NonNull LinearLayout productLayout,
            @NonNull TextView productNameTv, @NonNull TextView sectionAmtTv,
            @NonNull LinearLayout sectionLayout, @NonNull TextView sectionNameTv) {
        this.rootView = rootView;
        this.groupCountTv = groupCountTv;
        this.groupLayout = groupLayout;
        this.groupNameTv = groupNameTv;
        this.productAmtTv = productAmtTv;
        this.productCountTv = productCountTv;
        this.productLayout = productLayout;
        this.productNameTv = productNameTv;
        this.sectionAmtTv = sectionAmtTv;
        this.sectionLayout = sectionLayout;
        this.sectionNameTv = sectionNameTv;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemProductPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds a detached tree: with no parent the inflater has nothing to resolve the root's
        // layout params against, and the caller must attach the root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemProductPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed but the inflater is always told not to attach, so layout params
        // come from parent while the adding is done explicitly below; attachToParent true
        // therefore needs a non-null parent, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.item_product_preview_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing child throws while the root may already sit
        // inside parent.
        return bind(root);
    }

    @NonNull
    public static ItemProductPreviewLayoutBinding bind(@NonNull View rootView) {
        // A missing child breaks out of the block to the error below, with its id in 'id'.
        int id;
        // Lookups run in a fixed order and the first absent child ends them; if both productNameTv
        // and sectionNameTv were absent, the message would name productNameTv because its lookup
        // comes earlier.
        missingId: {
            id = R.id.groupCountTv;
            // findChildViewById searches the descendants of rootView, not rootView itself, and
            // returns null when no view carries the id; a root that is not a ViewGroup makes this
            // first lookup fail.
            TextView groupCountTv = ViewBindings.findChildViewById(rootView, id);
            if (groupCountTv == null) {
                break missingId;
            }

            id = R.id.groupLayout;
            LinearLayout groupLayout = ViewBindings.findChildViewById(rootView, id);
            if (groupLayout == null) {
                break missingId;
            }

            id = R.id.groupNameTv;
            TextView groupNameTv = ViewBindings.findChildViewById(rootView, id);
            if (groupNameTv == null) {
                break missingId;
            }

            id = R.id.productAmtTv;
            TextView productAmtTv = ViewBindings.findChildViewById(rootView, id);
            if (productAmtTv == null) {
                break missingId;
            }

            id = R.id.productCountTv;
            TextView productCountTv = ViewBindings.findChildViewById(rootView, id);
            if (productCountTv == null) {
                break missingId;
            }

            id = R.id.productLayout;
            LinearLayout productLayout = ViewBindings.findChildViewById(rootView, id);
            if (productLayout == null) {
                break missingId;
            }

            id = R.id.productNameTv;
            TextView productNameTv = ViewBindings.findChildViewById(rootView, id);
            if (productNameTv == null) {
                break missingId;
            }

            id = R.id.sectionAmtTv;
            TextView sectionAmtTv = ViewBindings.findChildViewById(rootView, id);
            if (sectionAmtTv == null) {
                break missingId;
            }

            id = R.id.sectionLayout;
            LinearLayout sectionLayout = ViewBindings.findChildViewById(rootView, id);
            if (sectionLayout == null) {
                break missingId;
            }

            id = R.id.sectionNameTv;
            TextView sectionNameTv = ViewBindings.findChildViewById(rootView, id);
            if (sectionNameTv == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeeded; the cast to FrameLayout comes after
            // them, so a root of another type that has every child still fails here with
            // ClassCastException.
            return new ItemProductPreviewLayoutBinding((FrameLayout) rootView, groupCountTv,
                    groupLayout, groupNameTv, productAmtTv, productCountTv, productLayout,
                    productNameTv, sectionAmtTv, sectionLayout, sectionNameTv);
        }
        // getResourceName turns the numeric id into its "package:type/entry" name so the message
        // is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws rather than returning null, so callers of bind and inflate never need to check
        // the result.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
