/*
 * Frames each ticket job with the print index when strong-print mode is on, and reads the
 * printer's status replies to mark the job printed or raise a localized DeviceException.
 * socketConnectInit reads device info and sets the waiting flags by mode. packageEsc wraps the
 * base payload and arms isWaitResponse. onParseResponse interprets byte 7 of each reply, and
 * isCheckStrongPrint decides from model and version whether the device qualifies.
 */
package com.talvatia.pay.device.socket.data;

import android.text.TextUtils;

import com.talvatia.pay.baselibrary.DeviceLogUtils;
import com.talvatia.pay.device.DeviceException;
import com.talvatia.pay.device.R;
import com.talvatia.pay.device.socket.MinaTcpClient;
import com.talvatia.pay.http.utils.Convert;
import com.talvatia.pay.saas.setting.SSAppConfig;
import com.talvatia.pay.translate.I18nUtils;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;

public class JiaBoDataWork extends TicketDataWork {
    //打印指令前缀，后面需要加上打印编号
    public static final byte[] JB_PREFIX_CMD = new byte[]{0x1D, 0x0B, 0x01,};
    /**
     * These markers are written after the index bytes: one opens the payload and the other closes
     * it.
     */
    public static final byte CMD_START = 0X01;
    public static final byte CMD_END = 0X02;
    //查询打印状态
    public static final byte CMD_QUERY = 0X03;
    /**
     * The print index as text, used so that response log lines name the job.
     */
    private String indexStr;
    private boolean isNeedCheckVersion = true;

    {
        // Instance initializers run after the superclass constructor, so these values override
        // whatever it set; print-state checking follows the ticket config.
        isCanTicketState = false;
        isCanPrintState = SSAppConfig.getTicketConfig().isTicketPing9100();
    }

    @Override
    public void packageEsc() {
        super.packageEsc();
        // Without strong print, the base payload goes out unframed and isWaitResponse is left as
        // it was.
        if (!isStrongPrint) {
            return;
        }
        indexStr = printIndex + "";
        byte[] bytes = Convert.intTo4Bytes(printIndex);
        // The buffer is sized exactly: two prefixes, two index copies, the payload and the two
        // marker bytes. For a 100-byte payload and a four-byte index that is 6 + 8 + 100 + 2 =
        // 116, so array() holds no trailing zeros.
        ByteBuffer buffer = ByteBuffer.allocate(JB_PREFIX_CMD.length * 2 + bytes.length * 2 + byteBean.getT().length + 2);
        buffer.put(JB_PREFIX_CMD);
        //编号
        buffer.put(bytes);
        buffer.put(CMD_START);
        buffer.put(byteBean.getT());
        //结束标志
        buffer.put(JB_PREFIX_CMD);
        buffer.put(bytes);
        buffer.put(CMD_END);
        isWaitResponse = true;

        byteBean.setT(buffer.array());
    }

    @Override
    public void socketConnectInit(boolean isSslChange, StringBuffer msg, MinaTcpClient minaTcpClient) {
        super.socketConnectInit(isSslChange,msg, minaTcpClient);
        if (!minaTcpClient.isConnected()) {
            return;
        }
        readDeviceInfo(msg, minaTcpClient);
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
        }
        // Strong print waits for the framed job's reply and turns isCanPrintState off; plain mode
        // does the reverse.
        if (isStrongPrint) {
            isWaitResponse = true;
            isCanPrintState = false;
        } else {
            isWaitResponse = false;
            isCanPrintState = true;
        }
    }

    @Override
    protected void onParseResponse(StringBuffer msg, MinaTcpClient minaTcpClient, IoBuffer response) throws DeviceException {
        super.onParseResponse(msg, minaTcpClient, response);
        if (response == null) {
            DeviceLogUtils.packageLog(msg, TAG + " onParseResponse " + indexStr + " readMessage=null");
            return;
        }
        final int length = response.limit();
        byte[] readMessage = new byte[length];
        response.get(readMessage);
        DeviceLogUtils.packageLog(msg, TAG + " onParseResponse " + indexStr + " readMessage=" + Convert.bytesToHexStringSpace(readMessage));
        String exceptionMsg = null;
        int errorCode = 5;
        // Replies shorter than 8 bytes are ignored and leave isPrintSuccess unchanged.
        if (length < 8) {
            return;
        }

        // Byte 7 carries the state: 32 marks success, 34 to 38 throw with error code 5 and a
        // localized message, and any other value is ignored.
        byte byCurrentState = readMessage[7];
        switch (byCurrentState) {
            case 32:
                errorCode = 0;
                isPrintSuccess = true;
                break;
            case 34:
                exceptionMsg = I18nUtils.getString(R.string.yi_diu_shi_da_yin_dqing_zhong_xin_bu_da);
                break;
            case 35:
                exceptionMsg = I18nUtils.getString(R.string.str_printer_out_of_paper);
                break;
            case 36:
                exceptionMsg = I18nUtils.getString(R.string.cang_gai_yi_da_kai);
                break;
            case 37:
                exceptionMsg = I18nUtils.getString(R.string.da_yin_ji_guo_re_dqing_shao_hou_zai_shi);
                break;
            case 38:
                exceptionMsg = I18nUtils.getString(R.string.ka_qie_dao_le_dqing_jian_cha_da_yin_ji);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(exceptionMsg)) {
            throw new DeviceException(errorCode, exceptionMsg);

        }
    }

    @Override
    protected boolean isCheckStrongPrint() {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(model)) {
            return false;
        }
        isNeedCheckVersion = false;
        // Only MX-80 models, or GP models with a version of at least 10 characters, qualify. Other
        // GP models and any parse failure end in false; for example, a C200I version of 12
        // characters makes substring(3, 14) throw.
        if (model.contains("MX-80") || (version.length() >= 10 && model.contains("GP"))) {
            try {
                if (model.contains("C200I")) {
                    //生产日期20251217及之后的版本
                    return isCheckVersion(version.substring(3, 14).replace("-", ""), 20251217);
                } else if (model.contains("D300I")) {
                    //生产日期20251202及之后的版本
                    return isCheckVersion(version.replace("_", "").replace("/", "").replaceAll("[^0-9]", "").trim(), 20251202);
                }else if (model.contains("MX-80")){
                    //生产日期20260708及之后的版本
                    return isCheckVersion(version.replace("_", "").replace("/", "").replaceAll("[^0-9]", "").trim(), 20260708);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean isCheckVersion(String verStr, long verTime) {
        long verInt = Long.parseLong(verStr);
        if (verInt >= verTime) {
            return true;
        }
        return false;
    }
}
