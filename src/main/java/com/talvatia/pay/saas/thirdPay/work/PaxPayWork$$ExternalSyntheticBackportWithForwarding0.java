/*
 * Declares an empty final class with no members or behavior.
 */
package com.talvatia.pay.saas.thirdPay.work;

public final class PaxPayWork$$ExternalSyntheticBackportWithForwarding0 {
}
