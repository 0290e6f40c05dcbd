/*
 * Runs on the print queue with the type "40" template and builds one ticket bean per invoice part.
 * Each bean is executed through the device manager's ticket task as soon as it is built, so labels
 * print in list order. The parent's isBasePrint prints the shared fields (heading, print time,
 * fields with no id). This task only fills in the order number, part amount, part tax and label
 * index.
 */
package com.talvatia.pay.saas.print.task;

import android.text.TextUtils;

import com.talvatia.pay.device.SSDeviceManager;
import com.talvatia.pay.device.bean.TicketPrintBean;
import com.talvatia.pay.device.constants.TicketTextSize;
import com.talvatia.pay.saas.constants.FieldKey;
import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.saas.print.InvoiceSplit;
import com.talvatia.pay.saas.print.template.PrintField;
import com.talvatia.pay.saas.print.template.PrintTemplateManager;
import com.talvatia.pay.saas.utils.StringHelp;

import java.util.Collections;
import java.util.List;

/**
 * Prints one invoice label per part, in list order; no parts means one for the whole order.
 */
public class JPInvoiceLabelTask extends PrintQueueTask {
    private final OrderModel order;
    private final List<InvoiceSplit.Part> parts;

    public JPInvoiceLabelTask(OrderModel order, List<InvoiceSplit.Part> parts) {
        this.order = order;
        this.parts = parts;
    }

    @Override
    public void work() {
        // Without a registered "40" template or an order, the task ends without printing anything.
        template = PrintTemplateManager.getInstance().getTemplate("40");
        if (template == null || order == null) {
            return;
        }
        List<InvoiceSplit.Part> labels = parts == null || parts.isEmpty()
                ? Collections.singletonList(new InvoiceSplit(order).remaining(Collections.emptyList())) : parts;
        for (int i = 0; i < labels.size(); i++) {
            InvoiceSplit.Part part = labels.get(i);
            TicketPrintBean bean = new TicketPrintBean();
            bean.setPrintType(template.getType());
            for (PrintField field : template.getNewTemplateFields()) {
                if (field.fieldId == FieldKey.invoiceName) {
                    // The heading text is taken from the field's title, or the shop name when the
                    // title is blank, before the show check, so isBasePrint prints it as this
                    // label's heading.
                    invoiceName = TextUtils.isEmpty(field.title) ? getInvoiceName() : field.title;
                }
                // Hidden fields and fields the parent has already printed are skipped.
                if (!field.show || field.printTextSize == TicketTextSize.HIDE || isBasePrint(field, bean)) {
                    continue;
                }
                String value;
                switch (field.fieldId) {
                    case orderNo:
                        value = String.valueOf(order.getOrderNo());
                        break;
                    case invoiceAmt:
                        value = StringHelp.formatPrintSymbolMoneyFen(part.amount);
                        break;
                    case invoiceTax:
                        value = StringHelp.formatPrintSymbolMoneyFen(part.tax);
                        break;
                    case invoiceIndex:
                        // The index counts from one; for example, the second of three labels
                        // prints "2/3".
                        value = (i + 1) + "/" + labels.size();
                        break;
                    default:
                        // Any other field id adds no line to the label.
                        continue;
                }
                addBeanBefore(field, bean);
                // No header titles are passed, so each value is one two-column row split 40/60.
                addColumnValue(field, new String[]{field.title, value}, null, bean);
                addBeanAfter(field, bean);
            }
            SSDeviceManager.getInstance().getTicketTask().execute(bean);
        }
    }
}
