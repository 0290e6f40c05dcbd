/*
 * Prints a queue ticket from a ShopQueuePrintModel using template "29". work() walks the
 * template's fields and turns each known field into a text line or a QR image through addText and
 * addQrCode. Fields it does not map go to isBasePrint. The finished bean is routed to the local
 * ticket task or to the network printer, depending on the configured connection type of the queue
 * device.
 */
package com.talvatia.pay.saas.print.task;

import android.text.TextUtils;

import com.talvatia.pay.device.SSDeviceManager;
import com.talvatia.pay.device.bean.NetTicketBean;
import com.talvatia.pay.device.bean.TicketImageBean;
import com.talvatia.pay.device.bean.TicketPrintBean;
import com.talvatia.pay.device.constants.DeviceConnectType;
import com.talvatia.pay.device.constants.TicketTextSize;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.model.ShopQueuePrintModel;
import com.talvatia.pay.saas.print.PrintUtils;
import com.talvatia.pay.saas.print.template.PrintField;
import com.talvatia.pay.saas.print.template.PrintTemplateManager;
import com.talvatia.pay.saas.setting.SSAppConfig;

/**
 * 排队小票
 */
public final class ShopQueueTicketTask extends PrintQueueTask {

    private final ShopQueuePrintModel model;

    public ShopQueueTicketTask(ShopQueuePrintModel shopQueuePrintRecord) {
        this.model = shopQueuePrintRecord;
    }

    @Override
    public void work() {
        // Unlike the shift task, this uses the shared template instance directly without copying
        // it.
        template = PrintTemplateManager.getInstance().getTemplate("29");
        if (template == null) {
            printLog("排队小票模板未加载");
            return;
        }
        TicketPrintBean ticketPrintBean = new TicketPrintBean();

        ticketPrintBean.setPrintType(template.getType());

        for (PrintField printField : template.getNewTemplateFields()) {
            if (printField.printTextSize == TicketTextSize.HIDE) {
                continue;
            }
            // Must be caught before the switch, because switching on a null enum reference throws
            // NullPointerException.
            if (printField.fieldId == null) {
                //处理未知字段，直接就是原数据
                isBasePrint(printField, ticketPrintBean);
                continue;
            }
            switch (printField.fieldId) {
                case tableName:
                    addText(printField, ticketPrintBean, model.getQueueSetName());
                    break;
                case remark:
                    addText(printField, ticketPrintBean, getString(R.string.ting_dao_jiao_hao_qing_dao_ying_bin_tai));
                    break;
                case mealCode:
                    addText(printField, ticketPrintBean, model.getQueueCd());
                    break;
                case guestsCount:
                    if (!TextUtils.isEmpty(model.getGuestsNum())) {
                        // Guest count and ahead count print as "title: value" and are skipped
                        // entirely when the model value is empty.
                        addText(printField, ticketPrintBean, printField.title + ": " + model.getGuestsNum());
                    }
                    break;
                case aheadCount:
                    if (!TextUtils.isEmpty(model.getQueueNum())) {
                        addText(printField, ticketPrintBean, printField.title + ": " + model.getQueueNum() + " " + getString(R.string.zhuo));
                    }
                    break;
                case otherRemark:
                    addText(printField, ticketPrintBean, printField.remark);
                    break;
                case queueQR:
                    addQrCode(printField, ticketPrintBean, model.getQrCode());
                    break;
                case tableQrCodeUrl:
                    addQrCode(printField, ticketPrintBean, model.getYdCodeUrl());
                    break;
                default:
                    isBasePrint(printField, ticketPrintBean);
                    break;
            }
        }


        // Stops here instead of sending a blank ticket when every field was hidden or empty.
        if (ticketPrintBean.getLineList().isEmpty()) {
            printLog("排队小票模板无可打印内容");
            return;
        }
        SSDeviceManager deviceManager = SSDeviceManager.getInstance();
        // USB queue printers print through the local ticket task; any other connection type is
        // sent as a NetTicketBean tagged "_sortTicket".
        if (SSAppConfig.getDeviceConfig().getTicketQueueDevice() == DeviceConnectType.USB.getValue()) {
            deviceManager.getTicketTask().execute(ticketPrintBean);
        } else {
            deviceManager.printTicket(new NetTicketBean("_sortTicket", ticketPrintBean));
        }
    }

    /**
     * Null or empty text adds nothing at all, including the field's before/after framing.
     */
    private void addText(PrintField printField, TicketPrintBean ticketPrintBean, String text) {
        if (!TextUtils.isEmpty(text)) {
            addBeanBefore(printField, ticketPrintBean);
            ticketPrintBean.addLineBean(getSimpleLineBean(printField, text));
            addBeanAfter(printField, ticketPrintBean);
        }
    }

    /**
     * The QR image is sized to the bean width; if creation yields no bean or no image, nothing is
     * added, and the field's remark prints only after a successful code.
     */
    private void addQrCode(PrintField printField, TicketPrintBean ticketPrintBean, String qrCode) {
        TicketImageBean ticketQrBean = PrintUtils.createTicketQrBean(printField, qrCode, ticketPrintBean.getWidth());
        if (ticketQrBean != null && ticketQrBean.image != null) {
            addBeanBefore(printField, ticketPrintBean);
            ticketPrintBean.addLineBean(ticketQrBean);
            addBeanAfter(printField, ticketPrintBean);
            printRemark(printField, ticketPrintBean);
        }
    }

}
