/*
 * The app's own amount calculations.
 */
package com.talvatia.pay.saas.calc;

public final class AppCalcManager {

    private static final AppCalcManager INSTANCE = new AppCalcManager();

    private AppCalcManager() {
    }

    public static AppCalcManager getInstance() {
        return INSTANCE;
    }

    /**
     * The wipe-zero (抹零) discount of amt for a rounding type, in fen: amt less the rounded
     * amount. Negative for a carry upwards. excludeAmt is left out of the rounding.
     * E.g. (1234, "01") gives 34, (1250, "01") gives -50, (1234, "02") gives -66.
     */
    public long calcWipeZeroDisAmt(long amt, String wipeZeroType, long excludeAmt) {
        long unit;
        int mode; // 0 down, 1 half up, 2 up
        switch (wipeZeroType == null ? "" : wipeZeroType) {
            case "00": unit = 100; mode = 0; break;
            case "01": unit = 100; mode = 1; break;
            case "02": unit = 100; mode = 2; break;
            case "03": unit = 10; mode = 0; break;
            case "04": unit = 10; mode = 2; break;
            case "05": unit = 10; mode = 1; break;
            case "06": unit = 1000; mode = 0; break;
            case "08": unit = 50; mode = 0; break;
            case "10": unit = 5; mode = 0; break;
            case "11": unit = 10000; mode = 1; break;
            case "12": unit = 10000; mode = 2; break;
            case "13": unit = 10000; mode = 0; break;
            case "14": unit = 100000; mode = 1; break;
            case "15": unit = 100000; mode = 2; break;
            case "16": unit = 100000; mode = 0; break;
            default: return 0;
        }
        long remainder = (amt - excludeAmt) % unit;
        if (remainder == 0 || mode == 0) {
            return remainder;
        }
        if (mode == 1 && remainder * 2 < unit) {
            return remainder;
        }
        return remainder - unit;
    }
}
