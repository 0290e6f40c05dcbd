/*
 * Runs card payments, refunds and transaction lookups on a PAX terminal over TCP through the
 * POSLink SDK. loadSettingModel parses the stored settings into paxConfigModel and a list of
 * selectable tender groups, and checkInit validates the port and config before any operation
 * starts. Each operation takes a fresh number from operationVersion, posts a wait dialog, and runs
 * the blocking SDK call on a single-thread executor, so transactions never overlap. Results are
 * posted back through the handler only if no newer operation or stop has moved the version on and
 * a listener is still attached. onStopPay moves the version on and asks the in-flight PosLink to
 * cancel on a separate executor.
 */
package com.talvatia.pay.saas.thirdPay.work;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.saas.ActivityManager;
import com.talvatia.pay.saas.CustomApplicaiton;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.dialog.ThirdPayGatewayDialog;
import com.talvatia.pay.saas.listener.Callback;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.PosSettingModel;
import com.talvatia.pay.saas.thirdPay.ThirdPayEnum;
import com.talvatia.pay.saas.thirdPay.model.PaxConfigModel;
import com.talvatia.pay.saas.thirdPay.model.PayMethodGroup;
import com.talvatia.pay.saas.thirdPay.model.ThirdGatewayModel;
import com.talvatia.pay.translate.I18nUtils;
import com.pax.poslink.CommSetting;
import com.pax.poslink.POSLinkAndroid;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.ReportRequest;
import com.pax.poslink.ReportResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * PAX POSLink SDK
 *
 */
public class PaxPayWork extends AbstractHttpPayWork {

    /**
     * Bounds enforced by toPosLinkAmount; the amount is sent as its plain decimal string, so the
     * upper bound is the largest nine-digit value.
     */
    private static final long MIN_AMOUNT = 1L;
    private static final long MAX_AMOUNT = 999999999L;
    /**
     * Valid TCP port range checked by checkInit before any SDK work.
     */
    private static final int MIN_PORT = 1;
    private static final int MAX_PORT = 65535;
    private static final String RESULT_APPROVED = "000000"; //结果成功状态
    private static final String TRANS_TYPE_SALE = "SALE";
    private static final String TRANS_TYPE_RETURN = "RETURN";
    private static final String TRANS_TYPE_LOCAL_DETAIL_REPORT = "LOCALDETAILREPORT";
    /**
     * Formats the current time down to milliseconds as 15 digits, used as the ECR reference for
     * each payment or refund.
     */
    private static final String ECR_REF_NUM_PATTERN = "yyMMddHHmmssSSS";

    private static final String ERROR_INIT_FAILED = "PAX POSLink 初始化失败";
    private static final String ERROR_PAYMENT_FAILED = "PAX payment failed";
    private static final String ERROR_REFUND_FAILED = "PAX refund failed";
    private static final String ERROR_QUERY_FAILED = "PAX query failed";

    /**
     * Static, so POSLinkAndroid.init runs once per process across all instances, unless it throws
     * and is retried.
     */
    private static final AtomicBoolean SDK_INITIALIZED = new AtomicBoolean(false);

    /**
     * One thread means a new pay, refund or detail queues behind a running one; cancel needs its
     * own thread because ProcessTrans blocks this one.
     */
    private final ExecutorService transactionExecutor = Executors.newSingleThreadExecutor(); // 支付等操作线程
    private final ExecutorService cancelExecutor = Executors.newSingleThreadExecutor(); // 取消

    /**
     * Incremented by every operation and by onStopPay; a background task compares its captured
     * value against this to tell whether its result is still wanted.
     */
    private final AtomicLong operationVersion = new AtomicLong();
    /**
     * Set only while ProcessTrans runs, so cancelTransaction on another thread can reach the
     * in-flight call.
     */
    private final AtomicReference<PosLink> activePosLink = new AtomicReference<>(); // 当前执行的posLink

    /**
     * Rebuilt by parseConfig, one entry per configured group keyed by its resolved tender type;
     * feeds both the selector dialog and findPayMethodGroup.
     */
    private final List<ThirdGatewayModel<PayMethodGroup>> payGatewayList = new ArrayList<>();

    private PaxConfigModel paxConfigModel = new PaxConfigModel();

    /**
     * Reads the stored PAX settings without needing an instance; returns an empty model when
     * settings or otherParams are missing, and a partly filled one if parsing throws.
     */
    public static PaxConfigModel getModel() {
        PaxConfigModel model = new PaxConfigModel();
        PosSettingModel posSettingModel = SqliteProductManager.getInstance().getPosSettingWithThird(ThirdPayEnum.THIRD_PAX.payId);
        if (posSettingModel != null && !TextUtils.isEmpty(posSettingModel.otherParams)) {
            try {
                model.payId = posSettingModel.payId;
                model.parseWithJSON(new JSONObject(posSettingModel.otherParams));
            } catch (Exception e) {
                XLog.e("PaxConfigModel parse otherParams error", e);
            }
        }
        return model;
    }

    @Override
    public ThirdPayEnum getType() {
        return ThirdPayEnum.THIRD_PAX;
    }

    @Override
    public void loadSettingModel() {
        super.loadSettingModel();
        parseConfig();
    }

    @Override
    public void updateSetting() {
        loadSettingModel();
    }

    /**
     * Resets both the config and the gateway list before parsing, so stale groups never survive a
     * reload; if parsing throws midway, groups added so far remain.
     */
    private void parseConfig() {
        paxConfigModel = new PaxConfigModel();
        payGatewayList.clear();
        if (posSettingModel == null || TextUtils.isEmpty(posSettingModel.otherParams)) {
            return;
        }

        try {
            paxConfigModel.payId = posSettingModel.payId;
            paxConfigModel.parseWithJSON(new JSONObject(posSettingModel.otherParams));
            for (PayMethodGroup model : paxConfigModel.payMethodGroups) {
                String tenderType = PaxConfigModel.resolveTenderType(model);
                payGatewayList.add(new ThirdGatewayModel<>(
                        tenderType, model.icon, model.getDisplayName(), model));
            }
        } catch (Exception e) {
            XLog.e(TAG + " parse PAX config error", e);
        }
    }

    @Override
    protected boolean checkInit() {
        // Base checks run first; only then are the port range and PAX config validated, with any
        // failure reported as "-100".
        if (!super.checkInit()) {
            return false;
        }

        if (posSettingModel.port < MIN_PORT || posSettingModel.port > MAX_PORT
                || !paxConfigModel.isValid()) {
            notifyError("-100", getType().name + I18nUtils.getString(R.string.pei_zhi_bu_zheng_que));
            return false;
        }
        return true;
    }

    /**
     * Runs on the calling thread and only checks that the SDK initializes and the TCP settings are
     * accepted; no transaction is sent to the terminal.
     */
    @Override
    protected void onWorkQueryPos() {
        if (!checkInit()) {
            return;
        }

        try {
            ensureSdkInitialized();
            createPosLink();
            handler.post(() -> notifySuccess(null));
        } catch (Throwable e) {
            postError(ERROR_INIT_FAILED, e);
        }
    }

    @Override
    protected void onWorkQuery() {
        // 空实现
    }

    /**
     * Resolves the tender in this order: a configured group matching thirdPayType, then
     * thirdPayType itself if it is a supported tender type, then the only group if exactly one
     * exists, otherwise a selector dialog. For example, with thirdPayType empty and one configured
     * group, that group is used without asking.
     */
    @Override
    protected void onWorkPay() {
        if (!checkInit()) {
            return;
        }

        // Taken before tender resolution, so a choice made later in the dialog still carries this
        // attempt's version.
        long version = operationVersion.incrementAndGet();
        PayMethodGroup payMethodGroup = findPayMethodGroup(payParams.thirdPayType);
        if (payMethodGroup != null) {
            startPayment(PaxConfigModel.resolveTenderType(payMethodGroup), payMethodGroup.payType, version);
            return;
        }

        if (!TextUtils.isEmpty(payParams.thirdPayType)
                && PaxConfigModel.isSupportedTenderType(payParams.thirdPayType)) {
            String tenderType = PaxConfigModel.normalizeTenderType(payParams.thirdPayType);
            startPayment(tenderType, tenderType, version);
            return;
        }

        if (payGatewayList.size() == 1) {
            PayMethodGroup onlyPayMethodGroup = payGatewayList.get(0).obj;
            startPayment(PaxConfigModel.resolveTenderType(onlyPayMethodGroup),
                    onlyPayMethodGroup.payType, version);
            return;
        }

        showTenderTypeSelector(version);
    }

    private void showTenderTypeSelector(long version) {
        // Closes any open dialog before the selector is shown on the main thread.
        ActivityManager.getInstance().dismissDialog();
        handler.post(() -> {
            ThirdPayGatewayDialog dialog = new ThirdPayGatewayDialog(payGatewayList,
                    new Callback<ThirdGatewayModel<PayMethodGroup>>() {
                        @Override
                        public void onCallback(boolean success, String msg, ThirdGatewayModel<PayMethodGroup> model) {
                            if (success && model != null && model.obj != null) {
                                String tenderType = PaxConfigModel.resolveTenderType(model.obj);
                                // Stores the chosen tender so a later detail lookup uses it
                                // instead of the default.
                                payParams.thirdPayType = tenderType;
                                startPayment(tenderType, model.obj.payType, version);
                            } else {
                                // Cancelling or an empty selection ends the payment as an error
                                // carrying the dialog's message.
                                notifyError(null, msg);
                            }
                        }
                    });
            dialog.show();
        });
    }

    private void startPayment(String thirdPayType, String successPayType, long version) {
        // Rejects any tender type the SDK config does not support before the wait dialog or the
        // executor is involved.
        if (!PaxConfigModel.isSupportedTenderType(thirdPayType)) {
            notifyError("-100", "Unsupported PAX TenderType: " + thirdPayType);
            return;
        }

        payParams.thirdPayType = thirdPayType;
        handler.post(this::showPosWaitDialog);
        transactionExecutor.execute(() -> {
            try {
                PaymentRequest request = new PaymentRequest();
                request.TenderType = request.ParseTenderType(thirdPayType);
                request.TransType = request.ParseTransType(TRANS_TYPE_SALE);
                request.Amount = toPosLinkAmount(payParams.payAmt);
                request.ECRRefNum = createEcrRefNum();

                PaymentResponse response = executePayment(request, version);
                // A stop or a newer operation during the blocking call drops this result silently,
                // with no success or error reported.
                if (isExpired(version)) {
                    return;
                }

                if (response == null || !RESULT_APPROVED.equals(response.ResultCode)) {
                    postResponseError(ERROR_PAYMENT_FAILED, response);
                    return;
                }

                // Falls back to the ECR reference when the terminal returns no RefNum; this value
                // later becomes OrigRefNum for refunds and RefNum for detail lookups.
                payParams.transactionId = TextUtils.isEmpty(response.RefNum) ? request.ECRRefNum : response.RefNum;
                // Uses the group's payType when one was resolved, otherwise the tender type
                // itself.
                payParams.successPayType = !TextUtils.isEmpty(successPayType) ? successPayType : thirdPayType;
                payParams.payChannelType = paxConfigModel.channelType;
                handler.post(() -> notifySuccess(payParams.transactionId));
            } catch (Throwable e) {
                // Exceptions include an out-of-range amount and a non-OK SDK code thrown by
                // executePayment; they are reported only while the operation is current.
                if (!isExpired(version)) {
                    postError(ERROR_PAYMENT_FAILED, e);
                }
            }
        });
    }

    @Override
    protected void onWorkRefund() {
        if (!checkInit()) {
            return;
        }

        long version = operationVersion.incrementAndGet();
        // Refunds use the configured refund tender type, not the tender of the original payment.
        String refundTenderType = paxConfigModel.getRefundTenderType();
        handler.post(this::showPosWaitDialog);
        transactionExecutor.execute(() -> {
            try {
                PaymentRequest request = new PaymentRequest();
                request.TenderType = request.ParseTenderType(refundTenderType);
                request.TransType = request.ParseTransType(TRANS_TYPE_RETURN);
                request.Amount = toPosLinkAmount(payParams.payAmt);
                request.ECRRefNum = createEcrRefNum();
                // Links the return to the original sale through the transactionId stored after
                // payment.
                request.OrigRefNum = payParams.transactionId;

                PaymentResponse response = executePayment(request, version);
                if (isExpired(version)) {
                    return;
                }

                if (response == null || !RESULT_APPROVED.equals(response.ResultCode)) {
                    postResponseError(ERROR_REFUND_FAILED, response);
                    return;
                }

                // Same RefNum fallback as payment, but the result is only passed to the listener
                // and not stored in payParams.
                handler.post(() -> notifySuccess(TextUtils.isEmpty(response.RefNum)
                        ? request.ECRRefNum : response.RefNum));
            } catch (Throwable e) {
                if (!isExpired(version)) {
                    postError(ERROR_REFUND_FAILED, e);
                }
            }
        });
    }

    @Override
    protected void onWorkDetail() {
        if (!checkInit()) {
            return;
        }

        long version = operationVersion.incrementAndGet();
        handler.post(() -> ActivityManager.getInstance().showDialog());
        transactionExecutor.execute(() -> {
            try {
                // Uses the tender from the last payment, or the configured default when none was
                // recorded.
                String tenderType = TextUtils.isEmpty(payParams.thirdPayType)
                        ? paxConfigModel.defaultTenderType : payParams.thirdPayType;
                ReportRequest request = new ReportRequest();
                request.TransType = request.ParseTransType(TRANS_TYPE_LOCAL_DETAIL_REPORT);
                // The report's EDC type is derived from the tender type.
                request.EDCType = request.ParseEDCType(PaxConfigModel.toEdcType(tenderType));
                request.RefNum = payParams.transactionId;

                ensureSdkInitialized();
                PosLink posLink = createPosLink();
                posLink.ReportRequest = request;
                ProcessTransResult result = processTrans(posLink, version);
                if (isExpired(version)) {
                    return;
                }

                // Two levels of failure are checked: the SDK call itself, then the terminal's
                // result code in the report response.
                if (result.Code != ProcessTransResult.ProcessTransResultCode.OK) {
                    postSdkError(ERROR_QUERY_FAILED, result);
                    return;
                }

                ReportResponse response = posLink.ReportResponse;
                if (response == null || !RESULT_APPROVED.equals(response.ResultCode)) {
                    postReportError(ERROR_QUERY_FAILED, response);
                    return;
                }

                handler.post(() -> notifySuccess(response.RefNum));
            } catch (Throwable e) {
                if (!isExpired(version)) {
                    postError(ERROR_QUERY_FAILED, e);
                }
            }
        });
    }

    /**
     * Throws on a non-OK SDK code, so the caller's catch reports it; a null response is returned
     * as-is for the caller to treat as empty.
     */
    private PaymentResponse executePayment(PaymentRequest request, long version) throws Exception {
        ensureSdkInitialized();
        PosLink posLink = createPosLink();
        posLink.PaymentRequest = request;
        ProcessTransResult result = processTrans(posLink, version);
        if (result.Code != ProcessTransResult.ProcessTransResultCode.OK) {
            throw new Exception("code=" + result.Code + ", message=" + result.Msg);
        }
        return posLink.PaymentResponse;
    }

    /**
     * compareAndSet clears the slot only if it still holds this PosLink, so a newer call's entry
     * is never wiped. A stop that came while the operation was queued or initializing found no
     * call to cancel, so the version is checked once the PosLink is reachable and the call is not
     * made; the caller's catch drops the exception as expired.
     */
    private ProcessTransResult processTrans(PosLink posLink, long version) {
        activePosLink.set(posLink);
        try {
            if (isExpired(version)) {
                throw new CancellationException();
            }
            return posLink.ProcessTrans();
        } finally {
            activePosLink.compareAndSet(posLink, null);
        }
    }

    /**
     * Each setter returns false for a rejected value, and any rejection aborts before a PosLink is
     * built; a new PosLink is created for every operation.
     */
    private PosLink createPosLink() throws Exception {
        CommSetting commSetting = new CommSetting();
        if (!commSetting.setType("TCP")
                || !commSetting.setDestIP(posSettingModel.ip)
                || !commSetting.setDestPort(String.valueOf(posSettingModel.port))
                || !commSetting.setTimeOut(String.valueOf(paxConfigModel.timeout))) {
            throw new IllegalArgumentException("Invalid PAX POSLink TCP settings");
        }

        PosLink posLink = new PosLink(CustomApplicaiton.applicaiton);
        posLink.SetCommSetting(commSetting);
        return posLink;
    }

    /**
     * compareAndSet lets only one caller run init; on failure the flag is reset and the error
     * rethrown, so the next call retries.
     */
    private static void ensureSdkInitialized() {
        if (SDK_INITIALIZED.compareAndSet(false, true)) {
            try {
                POSLinkAndroid.init(CustomApplicaiton.applicaiton);
            } catch (Throwable e) {
                SDK_INITIALIZED.set(false);
                throw e;
            }
        }
    }

    /**
     * Matches case-insensitively against the key, payType and payName, then each entry of
     * payMethodList; the first group in list order wins, and an empty input matches nothing.
     */
    private PayMethodGroup findPayMethodGroup(String typeOrPayType) {
        if (TextUtils.isEmpty(typeOrPayType)) {
            return null;
        }

        for (ThirdGatewayModel<PayMethodGroup> gatewayModel : payGatewayList) {
            PayMethodGroup group = gatewayModel.obj;
            if (typeOrPayType.equalsIgnoreCase(gatewayModel.key)
                    || typeOrPayType.equalsIgnoreCase(group.payType)
                    || typeOrPayType.equalsIgnoreCase(group.payName)) {
                return group;
            }

            if (group.payMethodList != null) {
                for (String payWay : group.payMethodList) {
                    if (typeOrPayType.equalsIgnoreCase(payWay)) {
                        return group;
                    }
                }
            }
        }
        return null;
    }

    /**
     * For example, 100 becomes "100", while 0 throws and is reported through the operation's catch
     * as a failure.
     */
    private String toPosLinkAmount(long amount) {
        if (amount < MIN_AMOUNT || amount > MAX_AMOUNT) {
            throw new IllegalArgumentException("PAX amount must be between "
                    + MIN_AMOUNT + " and " + MAX_AMOUNT);
        }
        return String.valueOf(amount);
    }

    private String createEcrRefNum() {
        return new SimpleDateFormat(ECR_REF_NUM_PATTERN, Locale.US).format(new Date());
    }

    /**
     * Also expired once the listener is cleared, so nothing is posted to a finished caller.
     */
    private boolean isExpired(long version) {
        return operationVersion.get() != version || onThirdPayListener == null;
    }

    private void postSdkError(String message, ProcessTransResult result) {
        String error = message + ": code=" + result.Code + ", message=" + result.Msg;
        // Built on the worker thread and posted, so notifyError always runs on the handler's
        // thread.
        handler.post(() -> notifyError("-100", error));
    }

    private void postResponseError(String message, PaymentResponse response) {
        // A null response is reported as empty; otherwise the terminal's ResultCode and ResultTxt
        // are appended.
        String error = message + (response == null
                ? ": empty response"
                : ": " + response.ResultCode + " " + response.ResultTxt);
        handler.post(() -> notifyError("-100", error));
    }

    private void postReportError(String message, ReportResponse response) {
        String error = message + (response == null
                ? ": empty response"
                : ": " + response.ResultCode + " " + response.ResultTxt);
        handler.post(() -> notifyError("-100", error));
    }

    /**
     * Logs the full throwable but appends only its message to the user error, and only when the
     * message is non-empty.
     */
    private void postError(String message, Throwable throwable) {
        XLog.e(TAG + " " + message, throwable);
        String error = throwable == null || TextUtils.isEmpty(throwable.getMessage())
                ? message : message + ": " + throwable.getMessage();
        handler.post(() -> notifyError("-100", error));
    }

    @Override
    public void onStopPay() {
        // The version moves on before cancelling, so whatever the cancelled call returns is
        // discarded by isExpired.
        operationVersion.incrementAndGet();
        cancelTransaction();
        super.onStopPay();
    }

    /**
     * Does nothing when no call is in flight; runs CancelTrans on its own executor because the
     * transaction thread is blocked inside ProcessTrans.
     */
    private void cancelTransaction() {
        PosLink posLink = activePosLink.get();
        if (posLink == null) {
            return;
        }

        cancelExecutor.execute(() -> {
            try {
                posLink.CancelTrans();
            } catch (Throwable e) {
                XLog.e(TAG + " PAX cancel failed", e);
            }
        });
    }
}
