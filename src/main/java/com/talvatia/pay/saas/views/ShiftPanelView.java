/*
 * Inflates the shift layout and fetches the cashier's shift statistics once, asynchronously. It
 * then shows a summary of login time, order count, total amount and cash plus member cash. The
 * fetched model is shared state: the handover and email buttons do nothing until it has arrived.
 * Handover adds a print task to the print queue, and email builds a report task and runs it on a
 * new thread.
 */
package com.talvatia.pay.saas.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.data.DataManager;
import com.talvatia.pay.saas.http.HttpUri;
import com.talvatia.pay.saas.http.HttpUtils;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.model.CashierShiftStatisticsModel;
import com.talvatia.pay.saas.print.PrintManager;
import com.talvatia.pay.saas.print.email.ShiftReportEmailTask;
import com.talvatia.pay.saas.print.task.ShiftChangeJpTask;
import com.talvatia.pay.saas.utils.AppInfoUtils;
import com.talvatia.pay.saas.utils.StringHelp;
import com.talvatia.pay.translate.I18nUtils;

/**
 * The SHIFT panel: the cashier's shift totals from the cloud, the handover print and the report
 * mail.
 */
public class ShiftPanelView extends LinearLayout {
    private final TextView summaryTv;
    /**
     * Null until the statistics request succeeds; both buttons check it first.
     */
    private CashierShiftStatisticsModel model;

    public ShiftPanelView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_shift_panel, this, true);
        summaryTv = findViewById(R.id.shiftSummaryTv);
        findViewById(R.id.shiftHandOverBtn).setOnClickListener(v -> handOver());
        findViewById(R.id.shiftEmailBtn).setOnClickListener(v -> sendEmail());
        HttpUtils.<CashierShiftStatisticsModel>asyncWithUri(HttpUri.SHIFT_STATISTICS, HttpUtils.getHttpParams(), CashierShiftStatisticsModel.class, httpStatus -> {
            if (!httpStatus.success || httpStatus.obj == null) {
                AppInfoUtils.toast(httpStatus.msg);
                return;
            }
            model = httpStatus.obj;
            // The cash figure adds cash and member cash, so 5000 and 1500 give 6500 before
            // formatting.
            summaryTv.setText(I18nUtils.getString(R.string.shift_summary, model.loginTimeStr, model.totalCount,
                    StringHelp.formatPrintSymbolMoneyFen(model.totalAmt), StringHelp.formatPrintSymbolMoneyFen(model.cashAmt + model.memberCashAmt)));
        });
    }

    private void handOver() {
        if (model == null) {
            return;
        }
        // A non-empty cloud shift device hash selects the cloud print path.
        boolean isCloud = !DataManager.getInstance().getPrintCloudShiftDeviceHash().isEmpty();
        // The last flag is true only when the model has a last cash inventory, and the toast shows
        // only if the queue accepts the task.
        if (PrintManager.getInstance().addTask(new ShiftChangeJpTask(model, true, isCloud, model.lastCashInventory != null))) {
            AppInfoUtils.toast(I18nUtils.getString(R.string.yi_jia_ru_da_yin_dui_lie));
        }
    }

    private void sendEmail() {
        if (model == null) {
            return;
        }
        ShiftReportEmailTask task = new ShiftReportEmailTask(model, LoginCtrl.getInstance().getUserModel().getEmail(), getContext().getCacheDir());
        AppInfoUtils.toast(I18nUtils.getString(R.string.you_jian_fa_song_zhong));
        // work runs off the UI thread; the toast above only says sending has begun, not that it
        // succeeded.
        new Thread(task::work, "shift-report-mail").start();
    }
}
