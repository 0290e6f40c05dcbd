/*
 * Asks for a guest count on a numeric keypad, asks the cloud for a queue number with that count,
 * and on success puts a queue-ticket task for the returned model on the shared single-thread print
 * queue. A failed request prints nothing and shows the server's message as a toast instead.
 */
package com.talvatia.pay.saas.print;

import android.text.TextUtils;

import com.talvatia.pay.http.HttpParams;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.dialog.InputNumDialog;
import com.talvatia.pay.saas.http.HttpUri;
import com.talvatia.pay.saas.http.HttpUtils;
import com.talvatia.pay.saas.keyboard.KeyboardConfig;
import com.talvatia.pay.saas.model.ShopQueuePrintModel;
import com.talvatia.pay.saas.print.task.ShopQueueTicketTask;
import com.talvatia.pay.saas.utils.AppInfoUtils;
import com.talvatia.pay.translate.I18nUtils;

/**
 * The cashier's "queue number" action: asks the guests count, takes a number from the cloud and
 * prints its ticket.
 */
public class QueueTicketHelps {

    public static void showTakeNumberDialog() {
        // The keypad accepts whole numbers up to 99; the dialog opens empty and passes the entered
        // text to takeNumber.
        KeyboardConfig config = new KeyboardConfig().setInputType(KeyboardConfig.TextInputType.LONG).setMaxValue("99");
        new InputNumDialog(I18nUtils.getString(R.string.qing_shu_ru_jiu_can_ren_shu), config, "", QueueTicketHelps::takeNumber).show();
    }

    static void takeNumber(String guestsNum) {
        // Empty text or a count of zero or less returns before any request, so entering "0" sends
        // nothing.
        if (TextUtils.isEmpty(guestsNum) || Long.parseLong(guestsNum) <= 0) {
            return;
        }
        HttpParams params = HttpUtils.getHttpParams();
        params.put("guestsNum", guestsNum);
        HttpUtils.<ShopQueuePrintModel>asyncWithUri(HttpUri.QUEUE_TAKE, params, ShopQueuePrintModel.class, httpStatus -> {
            // Printing is queued only when the response is a success that also carries a model;
            // addTask's result is not checked.
            if (httpStatus.success && httpStatus.obj != null) {
                PrintManager.getInstance().addTask(new ShopQueueTicketTask(httpStatus.obj));
            } else {
                AppInfoUtils.toast(httpStatus.msg);
            }
        });
    }
}
