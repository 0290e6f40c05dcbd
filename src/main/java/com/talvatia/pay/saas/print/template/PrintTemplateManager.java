/*
 * Keeps one registry of print templates keyed by type code, filled in the private constructor with
 * three templates. Each template asks defaultFields for its field list, in print order, passing
 * its type and print locale; captions come from string resources in that locale. getTemplate
 * returns the registered instance itself, which every caller shares.
 */
package com.talvatia.pay.saas.print.template;

import com.talvatia.pay.device.constants.TicketAlign;
import com.talvatia.pay.device.constants.TicketTextSize;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.constants.FieldKey;
import com.talvatia.pay.translate.I18nUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The print templates by type, with their default fields.
 */
public class PrintTemplateManager {
    /**
     * Divider line set as a field's afterText or beforeText to separate report sections.
     */
    private static final String DIVIDER = "--------------------------------";
    private static final PrintTemplateManager instance = new PrintTemplateManager();
    /**
     * Keyed by getType(); registering a second template with the same type would replace the
     * first.
     */
    private final Map<String, BaseTemplate> templates = new HashMap<>();

    /**
     * Runs once, when the static instance is created on first use of the class; field lists are
     * still built lazily by each template.
     */
    private PrintTemplateManager() {
        register(new TemplateShiftChangeJp());
        register(new TemplateTicketQueueVoice());
        register(new TemplateInvoiceLabelJp());
    }

    public static PrintTemplateManager getInstance() {
        return instance;
    }

    private void register(BaseTemplate template) {
        templates.put(template.getType(), template);
    }

    /**
     * Null for an unknown type.
     */
    public BaseTemplate getTemplate(String type) {
        // Keys are type codes such as "09" for the shift report and "40" for the invoice label.
        return templates.get(type);
    }

    public Locale getMainLocale() {
        // The print language follows the device's default locale at the time of each call.
        return Locale.getDefault();
    }

    /**
     * Returns a new list on each call; an unknown type gives an empty list, and a null type throws
     * NullPointerException from the string switch.
     */
    static List<PrintField> defaultFields(String type, Locale locale) {
        List<PrintField> fields = new ArrayList<>();
        switch (type) {
            case "09":
                // Shift report heading: big, centred text, with a divider after it.
                PrintField title = new PrintField(FieldKey.invoiceName, text(R.string.jiao_jie_ban_bao_biao, locale)).size(TicketTextSize.BIG, TicketAlign.CENTER);
                title.afterText = DIVIDER;
                fields.add(title);
                fields.add(new PrintField(FieldKey.printTime, text(R.string.da_yin_shi_jian, locale)));
                fields.add(new PrintField(FieldKey.cashierId, text(R.string.shou_yin_yuan, locale)));
                fields.add(new PrintField(FieldKey.loginTime, text(R.string.shang_ban_shi_jian, locale)));
                fields.add(new PrintField(FieldKey.logoutTime, text(R.string.jiao_ban_shi_jian, locale)));
                fields.add(new PrintField(FieldKey.staticWeidu, text(R.string.tong_ji_wei_du, locale)));
                fields.add(new PrintField(FieldKey.wholeOrderCount, text(R.string.ding_dan_shu, locale)));
                fields.add(new PrintField(FieldKey.goodsBeforeSSAmt, text(R.string.xiao_shou_zong_e, locale)));
                fields.add(new PrintField(FieldKey.taxFee, text(R.string.xiao_fei_shui, locale)));
                fields.add(new PrintField(FieldKey.finalTotalAmt, text(R.string.shui_qian_jin_e, locale)));
                // The payment-type field has no title. It prints as a table with three column
                // headers after a divider, and addColumnValue gives three columns 40/20/40 of the
                // line.
                PrintField payType = new PrintField(FieldKey.salePayType, null);
                payType.beforeText = DIVIDER;
                payType.columnTitles = new String[]{text(R.string.zhi_fu_fang_shi, locale), text(R.string.bi_shu, locale), text(R.string.jin_e, locale)};
                fields.add(payType);
                fields.add(new PrintField(FieldKey.refundTotalAmt, text(R.string.tui_kuan, locale)));
                fields.add(new PrintField(FieldKey.imprestAmt, text(R.string.bei_yong_jin, locale)));
                fields.add(new PrintField(FieldKey.cashAmt, text(R.string.xian_jin, locale)));
                fields.add(new PrintField(FieldKey.withdrawalAmt, text(R.string.qu_kuan, locale)));
                // Cash inventory fields have no title; their content comes from whichever task
                // handles these ids.
                fields.add(new PrintField(FieldKey.printCashInventory, null));
                fields.add(new PrintField(FieldKey.printCashInventoryDetail, null));
                break;
            case "29":
                // Queue ticket fields are all centred, with table name and meal code printed big
                // and without a caption.
                fields.add(new PrintField(FieldKey.tableName, null).size(TicketTextSize.BIG, TicketAlign.CENTER));
                fields.add(new PrintField(FieldKey.mealCode, null).size(TicketTextSize.BIG, TicketAlign.CENTER));
                fields.add(new PrintField(FieldKey.guestsCount, text(R.string.ren_shu, locale)).size(TicketTextSize.NORMAL, TicketAlign.CENTER));
                fields.add(new PrintField(FieldKey.aheadCount, text(R.string.qian_fang, locale)).size(TicketTextSize.NORMAL, TicketAlign.CENTER));
                fields.add(new PrintField(FieldKey.queueQR, null).size(TicketTextSize.NORMAL, TicketAlign.CENTER));
                fields.add(new PrintField(FieldKey.tableQrCodeUrl, null).size(TicketTextSize.NORMAL, TicketAlign.CENTER));
                fields.add(new PrintField(FieldKey.remark, null).size(TicketTextSize.NORMAL, TicketAlign.CENTER));
                break;
            case "40":
                // Invoice label heading; JPInvoiceLabelTask prints this caption, or the shop name
                // when it is blank.
                PrintField invoiceTitle = new PrintField(FieldKey.invoiceName, text(R.string.ling_shou_shu, locale)).size(TicketTextSize.BIG, TicketAlign.CENTER);
                invoiceTitle.afterText = DIVIDER;
                fields.add(invoiceTitle);
                fields.add(new PrintField(FieldKey.orderNo, text(R.string.ding_dan_hao, locale)));
                fields.add(new PrintField(FieldKey.printTime, text(R.string.da_yin_shi_jian, locale)));
                // Amount, tax and index match the three part-specific cases that
                // JPInvoiceLabelTask fills per label.
                fields.add(new PrintField(FieldKey.invoiceAmt, text(R.string.jin_e, locale)));
                fields.add(new PrintField(FieldKey.invoiceTax, text(R.string.han_shui, locale)));
                fields.add(new PrintField(FieldKey.invoiceIndex, text(R.string.zhang_ci, locale)));
                break;
            default:
                break;
        }
        return fields;
    }

    /**
     * Resolves the string in the given locale, which can differ from the app's display language.
     */
    private static String text(int resId, Locale locale) {
        return I18nUtils.getString(resId, locale);
    }
}
