package com.talvatia.pay.saas.presentation;

import android.view.ViewGroup;

import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.saas.thirdpaymodel.OctopusTranModel;

/**
 * The Octopus deduction receipt of an order, shown over a view of the orders panel.
 */
public final class OctopusReceipt {
    private final OctopusSettlementView settlementView = new OctopusSettlementView();

    /**
     * Whether the order was paid by Octopus with a complete deduction record.
     */
    public static boolean hasReceipt(OrderModel order) {
        return OctopusSettlementView.findTransaction(order) != null;
    }

    /**
     * Shows the overlay over parent; confirm removes it and runs onClose.
     */
    public void show(ViewGroup parent, OrderModel order, Runnable onClose) {
        OctopusTranModel octopus = OctopusSettlementView.findTransaction(order);
        if (octopus != null) {
            settlementView.show(parent.getContext(), parent, octopus, onClose);
        }
    }
}
