/*
 * Posts tickets to the cloud print endpoint through one shared instance. For each bean it sends
 * the target device id, the print type, the copy count and the bean rendered to text by
 * EscPosUtils. Requests run synchronously, one bean at a time. A failed request is logged and the
 * loop goes on to the next bean, so one failing printer does not stop the others.
 */
package com.talvatia.pay.saas.print.task;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.device.bean.TicketPrintBean;
import com.talvatia.pay.device.utils.EscPosUtils;
import com.talvatia.pay.http.HttpParams;
import com.talvatia.pay.http.HttpStatus;
import com.talvatia.pay.saas.http.HttpUri;
import com.talvatia.pay.saas.http.HttpUtils;

import java.util.List;

/**
 * Sends tickets to the shop's cloud printers through the cloud's print endpoint.
 */
public class CloudPrintTask {
    private static final CloudPrintTask instance = new CloudPrintTask();

    public static CloudPrintTask getInstance() {
        return instance;
    }

    /**
     * Sends each bean to its printDevice now, bypassing the queue; blocking.
     */
    public void printCloudImmediately(List<TicketPrintBean> beans) {
        for (TicketPrintBean bean : beans) {
            HttpParams params = HttpUtils.getHttpParams();
            params.put("deviceId", bean.getPrintDevice().getDeviceId());
            params.put("printType", bean.getPrintType());
            params.put("printCount", bean.getPrintCount());
            params.put("content", EscPosUtils.toText(bean));
            // Blocks the calling thread until the endpoint answers with a status.
            HttpStatus status = HttpUtils.syncWithUri(HttpUri.CLOUD_PRINT, params);
            if (!status.success) {
                XLog.e("CloudPrintTask 云打印失败 device=" + bean.getPrintDevice().getDeviceId() + " msg=" + status.msg);
            }
        }
    }
}
