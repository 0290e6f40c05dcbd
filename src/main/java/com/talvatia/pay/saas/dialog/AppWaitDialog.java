/*
 * Shows a full-window, non-cancelable waiting screen with a countdown and a cancel button, and
 * reports when it closes to an OnWaitListener. initView reads WaitParams, fills the views and
 * decides whether the cancel button starts hidden. It then starts two timers on one main-thread
 * Handler: a repeating one-second tick that decrements remainingSeconds, and an optional one-shot
 * message that reveals the cancel button. Every close goes through dismissWait, which dismisses
 * the dialog and then calls onFinish with whether the close came from timeout. onDestroyView
 * clears every pending message and any open confirmation dialog.
 */
package com.talvatia.pay.saas.dialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.views.WaitCountdownView;
import com.talvatia.pay.translate.I18nUtils;

public class AppWaitDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Starts with defaults (60 seconds, AUTO_DISMISS), so the dialog still works when setParams is
     * never called or is given null.
     */
    private WaitParams params = new WaitParams();
    private OnWaitListener onWaitListener;

    // 控件
    private TextView titleTv;
    private TextView messageTv;
    private WaitCountdownView countdownView;

    private TextView cancelDescTv;
    private View cancelBox;
    private TextView cancelBtn;

    // 状态
    private int remainingSeconds;
    /**
     * True only when both a delay and a confirmation message are set. It hides the cancel button
     * at start, sends cancel clicks made before the countdown ends through a confirmation, and
     * blocks the timeout auto-dismiss.
     */
    private boolean cancelShowBySeconds; // 按秒展示取消按钮（为 true 时默认隐藏）
    private static final int MSG_TICK = 0;
    private static final int MSG_SHOW_CANCEL = 1;

    /**
     * 每秒一次的倒计时消息在此处理。
     */
    private final Handler countdownHandler = new Handler(Looper.getMainLooper(), msg -> {
        // Only MSG_TICK reaches this callback. The MSG_SHOW_CANCEL message carries its own
        // Runnable, which Handler runs directly instead of calling this callback.
        if (msg.what == MSG_TICK) {
            countdownTick();
            return true;
        }
        return false;
    });

    // 二次确认弹窗（用于窗口销毁时释放）
    private AlertDialog cancelConfirmDialog;

    public AppWaitDialog setParams(WaitParams params) {
        if (params != null) {
            this.params = params;
        }
        // These base-class flags are set on every call, even when params is null.
        this.isFullWindow = true;//全屏 true 非全屏 false
        this.isCanKeyBoard = false;
        return this;
    }

    public AppWaitDialog setOnWaitListener(OnWaitListener onWaitListener) {
        this.onWaitListener = onWaitListener;
        return this;
    }

    @Override
    protected int contentViewId() {
        return R.layout.dialog_app_wait_layout;
    }

    @Override
    protected void initView() {
        // With back key and outside taps disabled, the only ways out are the cancel button and the
        // timeout.
        setCancelable(false);

        titleTv = findViewById(R.id.titleTv);
        messageTv = findViewById(R.id.messageTv);
        countdownView = findViewById(R.id.countdownView);
        cancelDescTv = findViewById(R.id.cancelDescTv);
        cancelBox = findViewById(R.id.cancelBox);
        cancelBtn = findViewById(R.id.cancelBtn);

        // 标题
        titleTv.setVisibility(TextUtils.isEmpty(params.title) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(params.title)) {
            titleTv.setText(params.title);
        }
        messageTv.setText(TextUtils.isEmpty(params.message) ? "" : params.message);

        // 取消按钮灰色文案
        cancelDescTv.setVisibility(TextUtils.isEmpty(params.cancelDesc) ? View.GONE : View.VISIBLE);
        cancelDescTv.setText(TextUtils.isEmpty(params.cancelDesc) ? "" : params.cancelDesc);

        // 取消按钮文案
        cancelBtn.setText(TextUtils.isEmpty(params.cancelText) ? getString(R.string.cancel) : params.cancelText);
        cancelBtn.setOnClickListener(this);

        // A delay without a confirmation message falls back to an always-visible cancel button, as
        // the log below reports; for example, cancelShowSeconds=10 with no message gives false.
        cancelShowBySeconds = params.cancelShowSeconds > 0 && !TextUtils.isEmpty(params.cancelConfirmMessage);
        if (params.cancelShowSeconds > 0 && !cancelShowBySeconds) {
            XLog.e(TAG + " 设置了取消按钮延时展示秒数但未设置二次确认提示语，取消按钮改为常显");
        }
        setCancelVisible(!cancelShowBySeconds);

        // 取消按钮延时展示（到点展示取消按钮）
        if (cancelShowBySeconds) {
            // Posting through the same handler means onDestroyView also cancels this message. With
            // cancelShowSeconds=10, the button appears 10000 ms after initView.
            Message msg = Message.obtain(countdownHandler, () -> {
                XLog.d(TAG + " 到点展示取消按钮 seconds=" + params.cancelShowSeconds);
                setCancelVisible(true);
            });
            msg.what = MSG_SHOW_CANCEL;
            countdownHandler.sendMessageDelayed(msg, params.cancelShowSeconds * 1000L);
        }

        // 启动等待计时
        remainingSeconds = params.waitSeconds;
        // remainingSeconds is the dialog's own clock. The view runs its own countdown from the
        // same start value and is stopped only in onDestroyView.
        countdownView.startCountdown(params.waitSeconds);
        startCountdownTick();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancelBtn) {
            // Before the wait has run out, delayed-cancel mode asks for confirmation first. After
            // it runs out, or in always-visible mode, one tap closes the dialog with byTimeout
            // false.
            if (cancelShowBySeconds && remainingSeconds > 0) {
                showCancelConfirm();
            } else {
                dismissWait(false);
            }
        }
    }

    private void showCancelConfirm() {
        // Without an activity the confirmation cannot be shown, so the click closes the dialog
        // directly.
        if (getActivity() == null) {
            dismissWait(false);
            return;
        }
        // The field is kept so that onDestroyView can dismiss the confirmation if the wait dialog
        // goes away first; both buttons set it to null when they close it.
        cancelConfirmDialog = DialogUtils.showWarnDialog(getActivity(), I18nUtils.getString(R.string.wen_xin_ti_shi), params.cancelConfirmMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消返回等待界面
                cancelConfirmDialog = null;
                dialog.dismiss();

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 确认取消
                cancelConfirmDialog = null;
                dialog.dismiss();
                dismissWait(false);
            }
        });
    }

    private void dismissWait(boolean byTimeout) {
        // dismiss runs before the callback, so the listener sees the dialog already closing.
        dismiss();

        if (onWaitListener != null) {
            onWaitListener.onFinish(byTimeout);
        }
    }

    private void setCancelVisible(boolean visible) {
        cancelBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void startCountdownTick() {
        // Clearing pending ticks first keeps a second call from running two tick chains at once.
        countdownHandler.removeMessages(MSG_TICK);
        if (remainingSeconds > 0) {
            countdownHandler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
        }
    }

    /**
     * Each tick posts the next one, so exactly one tick is pending while time remains. With
     * waitSeconds=3, ticks run at 1s, 2s and 3s, and on the third one remainingSeconds reaches 0.
     */
    private void countdownTick() {
        if (remainingSeconds <= 0) {
            return;
        }
        remainingSeconds--;

        // At zero, only AUTO_DISMISS outside delayed-cancel mode closes the dialog with byTimeout
        // true. ALWAYS_SHOW_CANCEL, or delayed-cancel mode, leaves the dialog open with the cancel
        // button shown.
        if (remainingSeconds <= 0) {
            // 倒计时结束
            if (params.cancelType == CancelType.AUTO_DISMISS && !cancelShowBySeconds) {
                // 不按秒展示取消按钮 -> 超过 waitSeconds 自动关闭
                dismissWait(true);
            } else {
                // 否则展示取消按钮
                setCancelVisible(true);
            }
        } else {
            countdownHandler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
        }
    }

    /**
     * Passing null to removeCallbacksAndMessages drops both the ticks and the pending show-cancel
     * Runnable, so none of them touches views after they are destroyed.
     */
    @Override
    public void onDestroyView() {
        // 移除所有计时消息
        countdownHandler.removeCallbacksAndMessages(null);

        if (cancelConfirmDialog != null) {
            // Exceptions from dismiss are ignored so that teardown still reaches stopCountdown and
            // super.onDestroyView.
            try {
                cancelConfirmDialog.dismiss();
            } catch (Exception ignore) {
            }
            cancelConfirmDialog = null;
        }
        if (countdownView != null) {
            countdownView.stopCountdown();
        }

        super.onDestroyView();
    }

    // ============================================================
    // 数据结构 / 接口
    // ============================================================

    /**
     * 取消方式
     */
    public enum CancelType {
        /**
         * 超过 waitSeconds 后自动关闭（未按秒展示取消按钮时）
         */
        AUTO_DISMISS,
        /**
         * 超时不自动关闭，展示取消按钮
         */
        ALWAYS_SHOW_CANCEL
    }

    /**
     * 请求参数
     */
    public static class WaitParams {
        // 等待时长（秒）
        private int waitSeconds = 60;
        // 标题（可为空）
        private String title;
        // 说明文案
        private String message;
        // 取消按钮文案
        private String cancelText;
        // 取消按钮灰色文案
        private String cancelDesc;

        // 取消按钮延时展示：>0 且设置了二次确认提示语时默认隐藏，到点后展示；否则取消按钮常显
        private int cancelShowSeconds = 0;

        // 二次确认提示语，与延时展示同时设置时，倒计时结束前点击取消需二次确认
        private String cancelConfirmMessage;

        // 取消方式
        private CancelType cancelType = CancelType.AUTO_DISMISS;

        public WaitParams setWaitSeconds(int waitSeconds) {
            // Non-positive values are ignored, which keeps waitSeconds at least 1 so the countdown
            // always runs.
            if (waitSeconds > 0) {
                this.waitSeconds = waitSeconds;
            }
            return this;
        }


        public WaitParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public WaitParams setMessage(String message) {
            this.message = message;
            return this;
        }

        public WaitParams setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public WaitParams setCancelDesc(String cancelDesc) {
            this.cancelDesc = cancelDesc;
            return this;
        }


        public WaitParams setCancelShowSeconds(int seconds) {
            // Negative values are stored as 0, which means no delay.
            this.cancelShowSeconds = seconds <= 0 ? 0 : seconds;
            return this;
        }


        public WaitParams setCancelConfirmMessage(String cancelConfirmMessage) {
            this.cancelConfirmMessage = cancelConfirmMessage;
            return this;
        }

        public WaitParams setCancelType(CancelType cancelType) {
            // null is ignored, so cancelType is never null.
            if (cancelType != null) {
                this.cancelType = cancelType;
            }
            return this;
        }
    }

    /**
     * 对话框关闭回调
     */
    public abstract static class OnWaitListener {
        /**
         * @param byTimeout true=超过 waitSeconds 自动关闭；false=用户取消手动关闭
         */
        public void onFinish(boolean byTimeout) {
        }
    }
}
