package com.talvatia.saas.order.client.tax.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A tax of the order calculation: its type and, for a derived tax, how it was derived.
 */
@Getter
@Setter
public class TaxInfo {
    private long taxTypeId;
    /** Null or empty when the tax is not derived. */
    private String deriveType;
}
