/*
 * Gives typed access to the views of presentation_octopus_settlement: ten children under a
 * FrameLayout root, among them three LinearLayout containers and the TextView confirmBtn. inflate
 * creates the tree from the layout resource and passes its root to bind; bind can also be called
 * alone on a tree inflated elsewhere. bind finds every child by id before constructing the object,
 * so either all fields are set or a NullPointerException naming the first missing id is thrown.
 * Instances hold only these view references and change nothing after construction.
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
 * ViewBinding for {@link R.layout#presentation_octopus_settlement}
 */
public final class PresentationOctopusSettlementBinding implements ViewBinding {
    /**
     * The view bind received, kept as a FrameLayout and handed back by getRoot; the other fields
     * all point at views inside it.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Bound as a TextView, so whatever class the layout gives this id must be a TextView or a
     * subclass of it.
     */
    @NonNull
    public final TextView confirmBtn;

    @NonNull
    public final TextView octopusDeductedTv;

    @NonNull
    public final LinearLayout octopusDiscountDetails;

    @NonNull
    public final TextView octopusDiscountTv;

    @NonNull
    public final TextView octopusRemainingLabelTv;

    @NonNull
    public final LinearLayout octopusRemainingRow;

    @NonNull
    public final TextView octopusRemainingTv;

    @NonNull
    public final TextView octopusSchemeTv;

    @NonNull
    public final LinearLayout octopusSettlementCard;

    @NonNull
    public final TextView octopusTotalTv;

    /**
     * Private, so objects are built only in bind after each of the ten views was confirmed
     * non-null.
     */
    private PresentationOctopusSettlementBinding(@NonNull FrameLayout rootView,
            @NonNull TextView confirmBtn, @NonNull TextView octopusDeductedTv,
            @NonNull LinearLayout octopusDiscountDetails, @NonNull TextView octopusDiscountTv,
            @NonNull TextView octopusRemainingLabelTv, @NonNull LinearLayout octopusRemainingRow,
            @NonNull TextView octopusRemainingTv, @NonNull TextView octopusSchemeTv,
            @NonNull LinearLayout octopusSettlementCard, @NonNull TextView octopusTotalTv) {
        this.rootView = rootView;
        this.confirmBtn = confirmBtn;
        this.octopusDeductedTv = octopusDeductedTv;
        this.octopusDiscountDetails = octopusDiscountDetails;
        this.octopusDiscountTv = octopusDiscountTv;
        this.octopusRemainingLabelTv = octopusRemainingLabelTv;
        this.octopusRemainingRow = octopusRemainingRow;
        this.octopusRemainingTv = octopusRemainingTv;
        this.octopusSchemeTv = octopusSchemeTv;
        this.octopusSettlementCard = octopusSettlementCard;
        this.octopusTotalTv = octopusTotalTv;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PresentationOctopusSettlementBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, giving a root without parent-derived
        // layout params that the caller places itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PresentationOctopusSettlementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here because the inflater is always told not to
        // attach; attaching is done by hand below, and with attachToParent true a null parent
        // makes addView throw NullPointerException.
        View root = inflater.inflate(R.layout.presentation_octopus_settlement, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the root was possibly added to parent, so a missing child leaves the
        // root attached when the exception is thrown.
        return bind(root);
    }

    @NonNull
    public static PresentationOctopusSettlementBinding bind(@NonNull View rootView) {
        // A missing child breaks out of the block to the error below, with its id in 'id'.
        int id;
        // Each step stores the id before looking it up, so after a break 'id' holds exactly the id
        // that failed; e.g. if only octopusRemainingTv is absent, the first six lookups pass and
        // the seventh breaks with its id.
        missingId: {
            id = R.id.confirmBtn;
            // findChildViewById looks only among descendants of rootView and returns null if no
            // view has the id, which is the sole condition for leaving the block.
            TextView confirmBtn = ViewBindings.findChildViewById(rootView, id);
            if (confirmBtn == null) {
                break missingId;
            }

            id = R.id.octopusDeductedTv;
            TextView octopusDeductedTv = ViewBindings.findChildViewById(rootView, id);
            if (octopusDeductedTv == null) {
                break missingId;
            }

            id = R.id.octopusDiscountDetails;
            // The returned view is cast to the declared type at this assignment, so if the layout
            // gives this id to a view that is not a LinearLayout, a ClassCastException comes
            // instead of the missing-id error.
            LinearLayout octopusDiscountDetails = ViewBindings.findChildViewById(rootView, id);
            if (octopusDiscountDetails == null) {
                break missingId;
            }

            id = R.id.octopusDiscountTv;
            TextView octopusDiscountTv = ViewBindings.findChildViewById(rootView, id);
            if (octopusDiscountTv == null) {
                break missingId;
            }

            id = R.id.octopusRemainingLabelTv;
            TextView octopusRemainingLabelTv = ViewBindings.findChildViewById(rootView, id);
            if (octopusRemainingLabelTv == null) {
                break missingId;
            }

            id = R.id.octopusRemainingRow;
            LinearLayout octopusRemainingRow = ViewBindings.findChildViewById(rootView, id);
            if (octopusRemainingRow == null) {
                break missingId;
            }

            id = R.id.octopusRemainingTv;
            TextView octopusRemainingTv = ViewBindings.findChildViewById(rootView, id);
            if (octopusRemainingTv == null) {
                break missingId;
            }

            id = R.id.octopusSchemeTv;
            TextView octopusSchemeTv = ViewBindings.findChildViewById(rootView, id);
            if (octopusSchemeTv == null) {
                break missingId;
            }

            id = R.id.octopusSettlementCard;
            LinearLayout octopusSettlementCard = ViewBindings.findChildViewById(rootView, id);
            if (octopusSettlementCard == null) {
                break missingId;
            }

            id = R.id.octopusTotalTv;
            TextView octopusTotalTv = ViewBindings.findChildViewById(rootView, id);
            if (octopusTotalTv == null) {
                break missingId;
            }

            // Reached only if all ten lookups found a view; the cast to FrameLayout happens last,
            // so a root of another type fails here with ClassCastException.
            return new PresentationOctopusSettlementBinding((FrameLayout) rootView, confirmBtn,
                    octopusDeductedTv, octopusDiscountDetails, octopusDiscountTv,
                    octopusRemainingLabelTv, octopusRemainingRow, octopusRemainingTv,
                    octopusSchemeTv, octopusSettlementCard, octopusTotalTv);
        }
        // Turns the failing id into its "package:type/entry" resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing here instead of returning null is what lets every field be non-null for the
        // lifetime of the object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
