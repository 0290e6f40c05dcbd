/*
 * Builds the shift report's rows once, in the constructor, and writes each label/value pair both
 * as a row of an HTML table, which becomes the mail body, and as a line of CSV text. The CSV file
 * is registered as an attachment at construction but is only written in beforeSend, just before
 * the parent's beforeSend runs. The mail fields it sets (recipient, subject, content, attachment
 * list) are inherited from the parent task.
 */
package com.talvatia.pay.saas.print.email;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.model.CashierShiftStatisticsModel;
import com.talvatia.pay.saas.model.OrderExtraPayModel;
import com.talvatia.pay.saas.model.ShiftTaxInfoModel;
import com.talvatia.pay.saas.utils.StringHelp;
import com.talvatia.pay.translate.I18nUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Mails the shift report: its figures as an HTML table in the body and as a CSV attachment.
 * Blocking: run off the main thread.
 */
public class ShiftReportEmailTask extends FyBaseEmailTask {
    /**
     * CSV text kept from construction until beforeSend writes it to reportFile.
     */
    private final String csv;
    private final File reportFile;

    public ShiftReportEmailTask(CashierShiftStatisticsModel model, String toEmail, File dir) {
        this.toEmail = toEmail;
        this.subject = I18nUtils.getString(R.string.jiao_ban_you_jian_zhu_ti, StringHelp.currentDateAndTime());
        StringBuilder html = new StringBuilder("<table>");
        StringBuilder rowsCsv = new StringBuilder();
        for (String[] row : rows(model)) {
            html.append("<tr><td>").append(row[0]).append("</td><td>").append(row[1]).append("</td></tr>");
            rowsCsv.append(row[0]).append(',').append(row[1]).append('\n');
        }
        this.content = html.append("</table>").toString();
        this.csv = rowsCsv.toString();
        // The file name is fixed, so every report built for the same directory writes to the same
        // path.
        this.reportFile = new File(dir, "shift_report.csv");
        attachmentFiles.add(reportFile);
    }

    @Override
    protected void beforeSend() {
        try {
            // A failed write is only logged; the parent's beforeSend still runs afterwards.
            Files.write(reportFile.toPath(), csv.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            XLog.e(TAG + " 写报表附件失败", e);
        }
        super.beforeSend();
    }

    /**
     * Rows in print order: order count, sales, consumption tax, pre-tax amount, one row per
     * payment method, refunds, cash and withdrawals.
     */
    private static List<String[]> rows(CashierShiftStatisticsModel model) {
        long taxFee = 0L;
        if (model.taxInfoList != null) {
            for (ShiftTaxInfoModel tax : model.taxInfoList) {
                // Only tax entries of type "01" count toward the consumption-tax row, each adding
                // its tax minus its refunded tax; for example, 800 with 100 refunded adds 700.
                if ("01".equals(tax.getTaxType())) {
                    taxFee += tax.getTotalTaxAmount() - tax.getTotalTaxRefundAmt();
                }
            }
        }
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{I18nUtils.getString(R.string.ding_dan_shu), String.valueOf(model.totalCount)});
        rows.add(new String[]{I18nUtils.getString(R.string.xiao_shou_zong_e), StringHelp.formatPrintSymbolMoneyFen(model.totalAmt)});
        rows.add(new String[]{I18nUtils.getString(R.string.xiao_fei_shui), StringHelp.formatPrintSymbolMoneyFen(taxFee)});
        // Pre-tax amount is total sales minus that tax; for example, 10800 in sales with 700 in
        // tax gives 10100.
        rows.add(new String[]{I18nUtils.getString(R.string.shui_qian_jin_e), StringHelp.formatPrintSymbolMoneyFen(model.totalAmt - taxFee)});
        // Talvatia payment rows come before extra payment rows, and each is labelled with its name
        // and count, such as "payName x3". A null list adds no rows.
        List<OrderExtraPayModel> pays = new ArrayList<>();
        if (model.orderTalvatiaPayList != null) {
            pays.addAll(model.orderTalvatiaPayList);
        }
        if (model.orderExtraPayList != null) {
            pays.addAll(model.orderExtraPayList);
        }
        for (OrderExtraPayModel pay : pays) {
            rows.add(new String[]{pay.payName + " x" + pay.totalCount, StringHelp.formatPrintSymbolMoneyFen(pay.totalAmt)});
        }
        rows.add(new String[]{I18nUtils.getString(R.string.tui_kuan) + " x" + model.refundCount, StringHelp.formatPrintSymbolMoneyFen(model.refundAmt)});
        // The cash row is the sum of plain cash and member cash.
        rows.add(new String[]{I18nUtils.getString(R.string.xian_jin), StringHelp.formatPrintSymbolMoneyFen(model.cashAmt + model.memberCashAmt)});
        // A missing withdrawal total prints as zero, and the sign is dropped, so a stored -5000
        // prints as 5000.
        long withdraw = model.totalWithdrawAmt == null ? 0L : Math.abs(model.totalWithdrawAmt);
        rows.add(new String[]{I18nUtils.getString(R.string.qu_kuan), StringHelp.formatPrintSymbolMoneyFen(withdraw)});
        return rows;
    }
}
