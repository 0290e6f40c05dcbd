/*
 * Non-instantiable holder whose install method does nothing when called.
 */
package com.talvatia.pay.saas;

public final class DebugLeakCanaryConfig {
    private DebugLeakCanaryConfig() {
    }

    public static void install() {
    }
}
