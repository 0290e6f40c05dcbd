/*
 * Builds a shift-handover receipt from a CashierShiftStatisticsModel by walking a copy of template
 * "09" field by field and appending lines for each visible field to one TicketPrintBean. work()
 * first sums the net tax, then drops fields whose data is absent. It lets isBasePrint consume
 * generic template fields and fills the rest through its switch, using the small addValue,
 * addAmount and addSectionTitle helpers. Cash figures come from the shift totals or, when
 * printCashInventory is set, from the model's last cash inventory record. The finished bean goes
 * to dispatch, which may copy it to cloud devices and always prints it locally.
 */
package com.talvatia.pay.saas.print.task;

import android.text.TextUtils;

import com.talvatia.pay.baselibrary.util.AmtUtils;
import com.talvatia.pay.device.SSDeviceManager;
import com.talvatia.pay.device.bean.ColumnLineBean;
import com.talvatia.pay.device.bean.SimpleLineBean;
import com.talvatia.pay.device.bean.TicketPrintBean;
import com.talvatia.pay.device.constants.TicketAlign;
import com.talvatia.pay.device.constants.TicketTextSize;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.constants.FieldKey;
import com.talvatia.pay.saas.data.DataManager;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.model.CashInventoryDetailModel;
import com.talvatia.pay.saas.model.CashInventoryRecordModel;
import com.talvatia.pay.saas.model.CashierShiftStatisticsModel;
import com.talvatia.pay.saas.model.OrderExtraPayModel;
import com.talvatia.pay.saas.model.PrintDeviceModel;
import com.talvatia.pay.saas.model.ShiftItemDataModel;
import com.talvatia.pay.saas.model.ShiftTaxInfoModel;
import com.talvatia.pay.saas.permission.AppPermissionHelps;
import com.talvatia.pay.saas.print.PrintUtils;
import com.talvatia.pay.saas.print.template.PrintField;
import com.talvatia.pay.saas.print.template.PrintTemplateManager;
import com.talvatia.pay.saas.setting.SSAppConfig;
import com.talvatia.pay.saas.utils.StringHelp;
import com.talvatia.pay.translate.I18nUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 交接班小票
 */
public class ShiftChangeJpTask extends PrintQueueTask {
    /**
     * Source of every printed figure; a null model makes work() return without printing anything.
     */
    private final CashierShiftStatisticsModel model;
    /**
     * When true, the imprest, proxy receipt and withdrawal amounts are read from
     * model.lastCashInventory instead of the shift totals, and the two inventory fields become
     * printable.
     */
    private final boolean printCashInventory;
    /**
     * Only chooses the label of the staticWeidu row: R.string.ben_ji_jiao_yi when true,
     * R.string.men_dian_jiao_yi otherwise.
     */
    private final boolean isLocalInfo;
    /**
     * When true, dispatch also sends a copy of the bean to every shift cloud print device, on top
     * of the local print.
     */
    private final boolean isCloud;

    public ShiftChangeJpTask(CashierShiftStatisticsModel model, boolean isLocalInfo, boolean isCloud, boolean printCashInventory) {
        this.model = model;
        this.isLocalInfo = isLocalInfo;
        this.isCloud = isCloud;
        this.printCashInventory = printCashInventory;
    }

    @Override
    public void work() {
        printLog("日本交接班报表：仅打印已接入字段");
        if (model == null) {
            return;
        }
        try {
            // copyTemplate gives this task its own template instance; any exception while loading
            // is logged and aborts the print.
            template = PrintTemplateManager.getInstance().getTemplate("09").copyTemplate();
        } catch (Exception e) {
            printLog("日本交接班模板加载失败：" + e);
            return;
        }
        if (template == null) {
            return;
        }

        TicketPrintBean bean = new TicketPrintBean();
        bean.setPrintCount(1);
        bean.setPrintType("09");

        // Null whenever inventory printing is off, so the null checks below cover both "not
        // requested" and "no record".
        CashInventoryRecordModel cashInventory = printCashInventory ? model.lastCashInventory : null;
        // Running sum in fen, added to only by tax type "01" entries, each as total tax minus its
        // refunds; e.g. 1000 of tax with 200 refunded adds 800. Entries of any other type add
        // nothing.
        long taxFee = 0L;
        if (model.taxInfoList != null && !model.taxInfoList.isEmpty()) {
            for (ShiftTaxInfoModel taxInfoModel : model.taxInfoList) {
                if ("01".equals(taxInfoModel.getTaxType())) {
                    taxFee += taxInfoModel.getTotalTaxAmount() - taxInfoModel.getTotalTaxRefundAmt();//取净值：总值-退
                }
            }
        }

        List<ShiftItemDataModel> shiftItemDataModelList = model.shiftItemDataList;
        // Each field is filtered first, then its content is framed by addBeanBefore and
        // addBeanAfter.
        for (PrintField templateField : template.getNewTemplateFields()) {
            if (!templateField.show || templateField.printTextSize == TicketTextSize.HIDE) {
                continue;
            }
            // Dropping these fields when there is no inventory record is what keeps the
            // printCashInventory case below from dereferencing a null cashInventory.
            if ((templateField.fieldId == FieldKey.printCashInventory ||
                    templateField.fieldId == FieldKey.printCashInventoryDetail) && cashInventory == null) {
                continue;
            }
            // Guards the salesTotalNumber case, which reads shiftGoodsSpecData.totalNumber without
            // its own null check.
            if (templateField.fieldId == FieldKey.salesTotalNumber && model.shiftGoodsSpecData == null) {
                continue;
            }
            // Needs at least one non-null entry in either payment list, so lists holding only
            // nulls do not print a bare section title.
            if (templateField.fieldId == FieldKey.salePayType && !hasPaymentDetails()) {
                continue;
            }
            if (templateField.fieldId == FieldKey.discountName) {
                // Guarantees that the discountName loop below iterates over a non-null, non-empty
                // list.
                if (shiftItemDataModelList == null || shiftItemDataModelList.isEmpty()) {
                    continue;
                }
            }
            if (templateField.fieldId == FieldKey.invoiceName) {
                // A non-empty template title takes precedence over getInvoiceName().
                invoiceName = TextUtils.isEmpty(templateField.title) ? getInvoiceName() : templateField.title;
            }

            // printTime always reaches the switch, even if isBasePrint would claim it; any other
            // field that isBasePrint consumes skips both the switch and the before/after framing.
            if (templateField.fieldId != FieldKey.printTime && isBasePrint(templateField, bean)) {
                continue;
            }

            addBeanBefore(templateField, bean);
            switch (templateField.fieldId) {
                case printTime:
                    // Falls back to the current date and time when no print time has been set.
                    addValue(bean, templateField, TextUtils.isEmpty(printTime) ? StringHelp.currentDateAndTime() : printTime);
                    break;
                case cashierId:
                    addValue(bean, templateField, LoginCtrl.getInstance().getUserModel().getCashierName());
                    break;
                case loginTime:
                    addValue(bean, templateField, model.loginTimeStr);
                    break;
                case logoutTime:
                    addValue(bean, templateField, model.logoutTimeStr);
                    break;
                case staticWeidu:
                    addValue(bean, templateField, getString(this.isLocalInfo ? R.string.ben_ji_jiao_yi : R.string.men_dian_jiao_yi));
                    break;
                case salesTotalNumber:
                    addValue(bean, templateField, StringHelp.formatDoubleCount(model.shiftGoodsSpecData.totalNumber));
                    break;
                case goodsBeforeSSAmt:
                    addAmount(bean, templateField, model.totalAmt);
                    break;
                case wholeOrderCount:
                    addValue(bean, templateField, String.valueOf(model.totalCount));
                    break;
                case guestsCount:
                    addValue(bean, templateField, String.valueOf(model.totalGuestsCount));
                    break;
                case guestsAvgAmt:
                    addAmount(bean, templateField, model.avgGuestsAmt);
                    break;
                case salePayType:
                    if (model.orderTalvatiaPayList == null && model.orderExtraPayList == null) {
                        break;
                    }
                    addSectionTitle(bean, templateField, I18nUtils.getString(R.string.zhi_fan_zhuang_kuang));
                    printPaymentDetails(bean, templateField, model.orderTalvatiaPayList);
                    printPaymentDetails(bean, templateField, model.orderExtraPayList);
                    break;
                case taxFee:
                    addAmount(bean, templateField, taxFee);
                    break;
                case finalTotalAmt:
                    // Amount net of tax; e.g. totalAmt 11000 with taxFee 1000 prints 10000.
                    addAmount(bean, templateField, model.totalAmt - taxFee);
                    break;
                case refundTotalAmt:
                    addSectionTitle(bean, templateField, I18nUtils.getString(R.string.zhu_wen_qu_xiao_zhuang_kuang));
                    // One row in three 40/20/40 columns: the field title, the refund count with
                    // its label, and the refund amount.
                    bean.addLineBean(new ColumnLineBean(templateField.printTextSize,
                            new String[]{
                                    templateField.title,
                                    getString(R.string.bi_shu) + ": " + model.refundCount,
                                    StringHelp.formatPrintSymbolMoneyFen(model.refundAmt)
                            },
                            new TicketAlign[]{TicketAlign.LEFT, TicketAlign.RIGHT, TicketAlign.RIGHT}, new int[]{40, 20, 40}));
                    break;
                case discountName:
                    addSectionTitle(bean, templateField, I18nUtils.getString(R.string.const_product_promotion_info_buy_n_discount_m));
                    for (ShiftItemDataModel dataModel : shiftItemDataModelList) {
                        if (dataModel == null) {
                            continue;
                        }
                        addValue(bean, templateField, PrintUtils.handleSpecialName(dataModel.startTitle), dataModel.endTitle);
                    }
                    break;
                case imprestAmt:
                    addSectionTitle(bean, templateField, I18nUtils.getString(R.string.xian_jin_shou_zhi_zhuang_kuang));
                    // The section title always prints, but the imprest row itself prints only when
                    // the petty cash mark is enabled.
                    if (SSAppConfig.getGeneralConfig().isPrettyCashMark()) {
                        // In inventory mode the record's initial imprest is used, with a null
                        // value counted as zero.
                        addAmount(bean, templateField, !printCashInventory ? model.imprestAmt : cashInventory == null ? 0L : amountOrZero(cashInventory.getInitImprestAmt()));
                    }
                    break;
                case cashAmt:
                    // Cash and member cash are combined into a single amount row.
                    addAmount(bean, templateField, model.cashAmt + model.memberCashAmt);
                    long proxyReceiptAmt = !printCashInventory ? model.proxyReceiptAmt : cashInventory == null ? 0L : amountOrZero(cashInventory.getProxyReceiptAmt());
                    // The extra deposit row appears only for a positive amount, so zero or
                    // negative proxy receipts print nothing.
                    if (proxyReceiptAmt > 0) {
                        addValue(bean, templateField, I18nUtils.getString(R.string.ru_jin), StringHelp.formatPrintSymbolMoneyFen(proxyReceiptAmt));
                    }
                    break;
                case withdrawalAmt:
                    long totalWithdrawAmt = !printCashInventory ? amountOrZero(model.totalWithdrawAmt) : cashInventory == null ? 0L : amountOrZero(cashInventory.getCashExpenseAmt());
                    // Printed as a magnitude whatever its sign; e.g. -3000 prints as 3000.
                    addAmount(bean, templateField, Math.abs(totalWithdrawAmt));
                    break;
                case payableCashAmt:
                    addAmount(bean, templateField, model.payCashAmt);
                    break;
                case printCashInventory:
                    addSectionTitle(bean, templateField, getString(R.string.jp_cash_inventory));
                    long actualTotalAmt = amountOrZero(cashInventory.getActualTotalAmt());
                    addValue(bean, templateField, getString(R.string.cash_inventory_print_actual_total), StringHelp.formatPrintSymbolMoneyFen(actualTotalAmt));
                    // The difference row, actual minus theoretical with nulls counted as zero,
                    // prints only with permission "501142"; e.g. actual 50000 against theoretical
                    // 52000 prints -2000.
                    if (AppPermissionHelps.actionCheckPermission("501142")) {
                        addValue(bean, templateField, getString(R.string.cash_inventory_print_difference),
                                StringHelp.formatPrintSymbolMoneyFen(actualTotalAmt - amountOrZero(cashInventory.getTheoryTotalAmt())));
                    }
                    break;
                case printCashInventoryDetail:
                    appendCashInventoryDetails(bean, templateField, cashInventory);
                    break;
            }
            addBeanAfter(templateField, bean);
        }

        // Sent even if no field produced a line.
        dispatch(bean);
    }

    /**
     * Prints the per-denomination breakdown of an inventory record; the caller has already ensured
     * cashInventory is non-null. The section title and column header are emitted lazily, before
     * the first row with a positive quantity, so a list of only null or zero-quantity rows prints
     * nothing.
     */
    private void appendCashInventoryDetails(TicketPrintBean bean, PrintField templateField,
                                            CashInventoryRecordModel cashInventory) {
        if (cashInventory.getDetailList() == null) {
            return;
        }
        int[] widths = {40, 20, 40};
        TicketAlign[] aligns = {TicketAlign.LEFT, TicketAlign.RIGHT, TicketAlign.RIGHT};
        boolean first = true;
        for (CashInventoryDetailModel detail : cashInventory.getDetailList()) {
            if (detail == null || detail.getQuantity() == null || detail.getQuantity() <= 0) {
                continue;
            }
            if (first) {
                addSectionTitle(bean, templateField, getString(R.string.pan_dian_ming_xi));
                bean.addLineBean(new ColumnLineBean(templateField.printTextSize,
                        new String[]{
                                getString(R.string.cash_inventory_print_denomination),
                                getString(R.string.cash_inventory_print_quantity),
                                getString(R.string.cash_inventory_print_subtotal)
                        }, aligns, widths));
                first = false;
            }
            BigDecimal denominationValue = detail.getDenominationValue() == null ? BigDecimal.ZERO : detail.getDenominationValue();
            // Denomination type 2 is labelled as coin; every other value, null included, is
            // labelled as banknote.
            String typeText = getString(detail.getDenominationType() != null && detail.getDenominationType() == 2
                    ? R.string.cash_denomination_coin : R.string.cash_denomination_banknote);
            String unit = TextUtils.isEmpty(detail.getDenominationUnit()) ? "" : detail.getDenominationUnit();
            // Label, quantity and subtotal, where the subtotal is value times quantity; e.g. value
            // 10.00 and quantity 3 shows "10" plus unit and type, and a subtotal formatted from
            // 30.00.
            bean.addLineBean(new ColumnLineBean(templateField.printTextSize,
                    new String[]{
                            denominationValue.stripTrailingZeros().toPlainString() + unit + " " + typeText,
                            String.valueOf(detail.getQuantity()),
                            AmtUtils.formatSymbolMoneyValue(denominationValue.multiply(BigDecimal.valueOf(detail.getQuantity())))
                    }, aligns, widths));
        }
    }

    private void addValue(TicketPrintBean bean, PrintField templateField, String value) {
        addValue(bean, templateField, templateField.title, value);
    }

    /**
     * Two-column 40/60 row; null texts become empty strings so ColumnLineBean never receives null.
     */
    private void addValue(TicketPrintBean bean, PrintField templateField, String leftText, String rightText) {
        bean.addLineBean(new ColumnLineBean(templateField.printTextSize,
                new String[]{leftText == null ? "" : leftText, rightText == null ? "" : rightText},
                new TicketAlign[]{TicketAlign.LEFT, TicketAlign.RIGHT},
                new int[]{40, 60}));
    }

    private void addSectionTitle(TicketPrintBean bean, PrintField templateField, String title) {
        bean.addLineBean(new SimpleLineBean(templateField.printTextSize, TicketAlign.LEFT, title));
    }

    /**
     * Takes an amount in fen and prints it with a currency symbol under the field title.
     */
    private void addAmount(TicketPrintBean bean, PrintField templateField, long amountFen) {
        addValue(bean, templateField, StringHelp.formatPrintSymbolMoneyFen(amountFen));
    }

    private long amountOrZero(Long value) {
        return value == null ? 0L : value;
    }

    private boolean hasPaymentDetails() {
        return hasPaymentDetails(model.orderTalvatiaPayList) || hasPaymentDetails(model.orderExtraPayList);
    }

    /**
     * Returns true on the first non-null element; a null list or one holding only nulls gives
     * false.
     */
    private boolean hasPaymentDetails(List<OrderExtraPayModel> paymentList) {
        if (paymentList != null) {
            for (OrderExtraPayModel paymentModel : paymentList) {
                if (paymentModel != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each non-null payment becomes a row of name, count and amount (formatted without the
     * currency symbol that addAmount uses), laid out under the template's column titles by
     * addColumnValue.
     */
    private void printPaymentDetails(TicketPrintBean bean, PrintField templateField, List<OrderExtraPayModel> paymentList) {
        if (paymentList == null) {
            return;
        }
        for (OrderExtraPayModel paymentModel : paymentList) {
            if (paymentModel == null) {
                continue;
            }
            String[] values = new String[]{
                    paymentModel.payName == null ? "" : paymentModel.payName,
                    String.valueOf(paymentModel.totalCount),
                    StringHelp.formatPrintMoneyFen(paymentModel.totalAmt)
            };
            addColumnValue(templateField, values, getColumnTitle(templateField), bean);
        }
    }

    /**
     * In cloud mode, each non-null device gets its own copy of the bean, and all copies are sent
     * in one batch. The local execute below runs in every case, so cloud mode adds copies rather
     * than replacing the local print.
     */
    private void dispatch(TicketPrintBean bean) {
        if (isCloud) {
            // 云打印：每台交接班云打印设备各发一份副本
            HashMap<String, PrintDeviceModel> cloudDeviceHash = DataManager.getInstance().getPrintCloudShiftDeviceHash();
            if (cloudDeviceHash != null && !cloudDeviceHash.isEmpty()) {
                List<TicketPrintBean> cloudBeans = new ArrayList<>();
                for (PrintDeviceModel device : cloudDeviceHash.values()) {
                    if (device == null) {
                        continue;
                    }
                    TicketPrintBean cloudBean = new TicketPrintBean();
                    cloudBean.copy(bean);
                    cloudBean.setPrintDevice(device);
                    cloudBeans.add(cloudBean);
                }
                if (!cloudBeans.isEmpty()) {
                    CloudPrintTask.getInstance().printCloudImmediately(cloudBeans);
                }
            }
        }
        // 本机打印
        SSDeviceManager.getInstance().getTicketTask().execute(bean);
    }
}
