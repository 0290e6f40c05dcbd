package com.talvatia.pay.saas.print.task;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.device.bean.ColumnLineBean;
import com.talvatia.pay.device.bean.SimpleLineBean;
import com.talvatia.pay.device.bean.TicketPrintBean;
import com.talvatia.pay.device.constants.TicketAlign;
import com.talvatia.pay.device.constants.TicketTextSize;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.print.template.BaseTemplate;
import com.talvatia.pay.saas.print.template.PrintField;
import com.talvatia.pay.saas.print.template.PrintTemplateManager;
import com.talvatia.pay.saas.utils.StringHelp;
import com.talvatia.pay.translate.I18nUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * A job of the print queue: work() walks a template and hands the ticket to a printer. The
 * helpers turn template fields into ticket lines.
 */
public abstract class PrintQueueTask implements Runnable {
    protected BaseTemplate template;
    /**
     * The time printed for printTime; null means now.
     */
    protected String printTime;
    protected String invoiceName;
    /**
     * Fields whose column header is already printed.
     */
    private final Set<PrintField> headedFields = new HashSet<>();

    public abstract void work();

    @Override
    public void run() {
        try {
            work();
        } catch (Exception e) {
            XLog.e(getClass().getSimpleName() + " 打印异常", e);
        }
    }

    protected void printLog(String msg) {
        XLog.i(getClass().getSimpleName() + " " + msg);
    }

    /**
     * A string in the template's print language.
     */
    protected String getString(int resId) {
        return I18nUtils.getString(resId, PrintTemplateManager.getInstance().getMainLocale());
    }

    /**
     * The ticket's heading: the shop name.
     */
    protected String getInvoiceName() {
        return LoginCtrl.getInstance().getUserModel().getShopName();
    }

    /**
     * Prints the fields every template shares; true when the field was consumed. A field this
     * version doesn't know prints its title and remark as they are.
     */
    protected boolean isBasePrint(PrintField field, TicketPrintBean bean) {
        if (field.fieldId == null) {
            addBeanBefore(field, bean);
            if (!TextUtils.isEmpty(field.title)) {
                bean.addLineBean(getSimpleLineBean(field, field.title));
            }
            printRemark(field, bean);
            addBeanAfter(field, bean);
            return true;
        }
        switch (field.fieldId) {
            case invoiceName:
                addBeanBefore(field, bean);
                bean.addLineBean(getSimpleLineBean(field, TextUtils.isEmpty(invoiceName) ? getInvoiceName() : invoiceName));
                addBeanAfter(field, bean);
                return true;
            case printTime:
                addBeanBefore(field, bean);
                bean.addLineBean(getSimpleLineBean(field, field.title + ": " + (TextUtils.isEmpty(printTime) ? StringHelp.currentDateAndTime() : printTime)));
                addBeanAfter(field, bean);
                return true;
            default:
                return false;
        }
    }

    protected void addBeanBefore(PrintField field, TicketPrintBean bean) {
        if (!TextUtils.isEmpty(field.beforeText)) {
            bean.addLineBean(new SimpleLineBean(TicketTextSize.NORMAL, TicketAlign.CENTER, field.beforeText));
        }
    }

    protected void addBeanAfter(PrintField field, TicketPrintBean bean) {
        if (!TextUtils.isEmpty(field.afterText)) {
            bean.addLineBean(new SimpleLineBean(TicketTextSize.NORMAL, TicketAlign.CENTER, field.afterText));
        }
    }

    protected SimpleLineBean getSimpleLineBean(PrintField field, String text) {
        return new SimpleLineBean(field.printTextSize, field.align, text);
    }

    protected void printRemark(PrintField field, TicketPrintBean bean) {
        if (!TextUtils.isEmpty(field.remark)) {
            bean.addLineBean(new SimpleLineBean(field.printTextSize, TicketAlign.CENTER, field.remark));
        }
    }

    protected String[] getColumnTitle(PrintField field) {
        return field.columnTitles;
    }

    /**
     * One row of values (first column left, the others right); the header goes before the
     * field's first row. Three columns take 40/20/40 of the line, two 40/60.
     */
    protected void addColumnValue(PrintField field, String[] values, String[] titles, TicketPrintBean bean) {
        int[] widths = values.length == 3 ? new int[]{40, 20, 40} : new int[]{40, 60};
        TicketAlign[] aligns = new TicketAlign[values.length];
        for (int i = 0; i < aligns.length; i++) {
            aligns[i] = i == 0 ? TicketAlign.LEFT : TicketAlign.RIGHT;
        }
        if (titles != null && headedFields.add(field)) {
            bean.addLineBean(new ColumnLineBean(field.printTextSize, titles, aligns, widths));
        }
        bean.addLineBean(new ColumnLineBean(field.printTextSize, values, aligns, widths));
    }
}
