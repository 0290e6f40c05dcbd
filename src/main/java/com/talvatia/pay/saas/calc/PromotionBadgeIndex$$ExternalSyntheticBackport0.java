/*
 * Declares an empty final class with no members or behavior.
 */
package com.talvatia.pay.saas.calc;

public final class PromotionBadgeIndex$$ExternalSyntheticBackport0 {
}
