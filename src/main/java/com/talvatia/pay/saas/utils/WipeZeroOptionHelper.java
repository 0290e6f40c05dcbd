/*
 * Builds the ordered list of wipe-zero choices for an amount. The list holds two built-in options
 * whose amounts are the trailing digits to drop, puts the configured type at the front (moved or
 * newly inserted) and ends with a custom entry. The public create prices an unlisted configured
 * type through AppCalcManager, while the package-private overload takes a Calculator so that
 * computation can be swapped. Each Option renders its own label from a string resource, plus an
 * English quick text naming the rounding mode and step.
 */
package com.talvatia.pay.saas.utils;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.calc.AppCalcManager;
import com.talvatia.pay.translate.I18nUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the wipe-zero option list, independent of widgets and activities.
 */
public final class WipeZeroOptionHelper {

    private WipeZeroOptionHelper() {}

    public static List<Option> create(long amt, String wipeZeroType) {
        return create(amt, wipeZeroType,
                (sourceAmt, type) -> AppCalcManager.getInstance()
                        .calcWipeZeroDisAmt(sourceAmt, type, 0L));
    }

    static List<Option> create(long amt, String wipeZeroType, Calculator calculator) {
        // Negative amounts are clamped to zero, so the built-in remainders are then all zero.
        amt = Math.max(0L, amt);
        List<Option> options = new ArrayList<>();
        // Type "03" is always the first built-in, with the last digit as its amount, e.g. 1234
        // gives 4.
        options.add(new Option("03", amt % 10L, R.string.mo_fen, true));

        // When the last two digits are zero but the hundreds digit is not, the second option
        // becomes "06" with the last three digits: 1200 gives "06" with 200, 1234 gives "00" with
        // 34, and 1000 gives "00" with 0.
        boolean supportWipeTail100 = amt % 100L == 0L && amt % 1000L > 0L;
        options.add(new Option(supportWipeTail100 ? "06" : "00",
                amt % (supportWipeTail100 ? 1000 : 100),
                supportWipeTail100 ? R.string.mo_ling_dao_shi_yuan : R.string.mo_jiao,
                true));

        int configuredType = getConfiguredNameRes(wipeZeroType);
        Option moveToTop = null;
        // A null wipeZeroType matches nothing here, and getConfiguredNameRes returns 0 for it, so
        // the built-ins stay unchanged.
        for (Option option : options) {
            if (option.type.equals(wipeZeroType)) {
                moveToTop = option;
                break;
            }
        }
        // A configured type equal to a built-in is moved to the front instead of added twice. Any
        // other known type is priced by the calculator on the clamped amount and inserted first
        // without the amount suffix. Unknown types add nothing.
        if (moveToTop != null) {
            options.remove(moveToTop);
            options.add(0, moveToTop);
        } else if (configuredType != 0) {
            long remain = calculator.calculate(amt, wipeZeroType);
            options.add(0, new Option(wipeZeroType, remain, configuredType, false));
        }
        // The custom entry "09" is always last with amount 0, yet isEnabled still treats it as
        // enabled.
        options.add(new Option("09", 0L, R.string.ren_yi_jin_e, false));
        return options;
    }

    /**
     * Maps a configured type code to its name resource. A return of 0 means the code is unmapped
     * ("07" and "09" included), and create then inserts no option for it.
     */
    private static int getConfiguredNameRes(String type) {
        if (type == null || type.isEmpty()) {
            return 0;
        }
        switch (type) {
            case "00":
                return R.string.mo_ling_dao_yuan;
            case "01":
                return R.string.si_she_wu_ru_dao_yuan;
            case "02":
                return R.string.jin_wei_dao_yuan;
            case "03":
                return R.string.mo_ling_dao_jiao;
            case "04":
                return R.string.jin_wei_dao_jiao;
            case "05":
                return R.string.si_she_wu_ru_dao_jiao;
            case "06":
                return R.string.bao_liu_dao_shi_yuan;
            case "08":
                return R.string.mo_ling_dao_wu_jiao;
            case "10":
                return R.string.mo_ling_dao_wu_fen;
            case "11":
                return R.string.si_she_wu_ru_dao_bai;
            case "12":
                return R.string.xiang_shang_jin_wei_dao_bai;
            case "13":
                return R.string.xiang_xia_she_wei_dao_bai;
            case "14":
                return R.string.si_she_wu_ru_dao_qian;
            case "15":
                return R.string.jin_wei_dao_qian;
            case "16":
                return R.string.mo_ling_dao_qian;
            default:
                return 0;
        }
    }

    /**
     * Computes the amount for a configured type; the public create binds it to AppCalcManager with
     * a final argument of 0.
     */
    interface Calculator {
        long calculate(long amt, String wipeZeroType);
    }

    public static final class Option {
        public final String type;
        public final long amount;

        private final int nameRes;
        /**
         * When true, the formatted amount is passed into the resource as a format argument;
         * otherwise it is appended after the name with a space.
         */
        private final boolean amountSuffix;

        private Option(String type, long amount, int nameRes, boolean amountSuffix) {
            this.type = type;
            this.amount = amount;
            this.nameRes = nameRes;
            this.amountSuffix = amountSuffix;
        }

        public boolean isCustom() {
            return "09".equals(type);
        }

        public boolean isEnabled() {
            // A zero amount means nothing to wipe, so the option is disabled; the custom entry
            // stays enabled regardless.
            return isCustom() || amount != 0L;
        }

        /**
         * Outside English this is just getText. In English the type picks a mode resource (round,
         * up, or down by default) and a step, and both go into that string with the formatted
         * amount. A type with no step falls back to getText.
         */
        public String getQuickText() {
            if (!I18nUtils.isEN()) {
                return getText();
            }
            if (isCustom()) {
                return I18nUtils.getString(R.string.define);
            }
            int modeRes;
            switch (type) {
                case "01":
                case "05":
                case "11":
                case "14":
                    modeRes = R.string.wipe_zero_quick_round;
                    break;
                case "02":
                case "04":
                case "12":
                case "15":
                    modeRes = R.string.wipe_zero_quick_up;
                    break;
                default:
                    modeRes = R.string.wipe_zero_quick_down;
                    break;
            }
            String step;
            switch (type) {
                case "00":
                case "01":
                case "02":
                    step = "1";
                    break;
                case "03":
                case "04":
                case "05":
                    step = "0.1";
                    break;
                case "06":
                    step = "10";
                    break;
                case "08":
                    step = "0.5";
                    break;
                case "10":
                    step = "0.05";
                    break;
                case "11":
                case "12":
                case "13":
                    step = "100";
                    break;
                case "14":
                case "15":
                case "16":
                    step = "1000";
                    break;
                default:
                    return getText();
            }
            return I18nUtils.getString(modeRes, step, StringHelp.formatInputAmt(amount));
        }

        public String getText() {
            if (isCustom()) {
                // The custom entry shows only its name, with no amount.
                return I18nUtils.getString(nameRes);
            }
            String amountText = StringHelp.formatInputAmt(amount);
            return amountSuffix
                    ? I18nUtils.getString(nameRes, amountText)
                    : I18nUtils.getString(nameRes) + " " + amountText;
        }
    }
}
