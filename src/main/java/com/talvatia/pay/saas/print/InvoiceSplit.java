package com.talvatia.pay.saas.print;

import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.saas.model.OrderTaxInfoModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Splits an order's invoice (paid amount and collected tax, in fen) into parts; the tax of a part
 * is proportional to the remainder it is taken from, so parts and remainder add up to the order.
 */
public class InvoiceSplit {
    private final long amount;
    private final long tax;

    public InvoiceSplit(OrderModel order) {
        amount = order.getPayAmount();
        long collected = 0L;
        if (order.getTaxInfoList() != null) {
            for (OrderTaxInfoModel taxInfo : order.getTaxInfoList()) {
                if (taxInfo != null && taxInfo.isCollectTax()) {
                    collected += taxInfo.getTaxAmount() - taxInfo.getTaxRefundAmt();
                }
            }
        }
        tax = collected;
    }

    /**
     * The order less the parts.
     */
    public Part remaining(List<Part> parts) {
        long restAmount = amount;
        long restTax = tax;
        for (Part part : parts) {
            restAmount -= part.amount;
            restTax -= part.tax;
        }
        return new Part(restAmount, restTax);
    }

    /**
     * A part of the given amount (0 < amount < remaining.amount) taken from the remainder, its tax
     * rounded half up: 3000 of (10000, 909) gives (3000, 273).
     */
    public Part allocate(Part remaining, long partAmount) {
        long partTax = BigDecimal.valueOf(remaining.tax).multiply(BigDecimal.valueOf(partAmount))
                .divide(BigDecimal.valueOf(remaining.amount), 0, RoundingMode.HALF_UP).longValue();
        return new Part(partAmount, Math.max(0L, Math.min(partTax, remaining.tax)));
    }

    public static class Part {
        public final long amount;
        public final long tax;

        public Part(long amount, long tax) {
            this.amount = amount;
            this.tax = tax;
        }
    }
}
