package com.talvatia.pay.device.socket.data;

import com.talvatia.pay.baselibrary.DeviceLogUtils;
import com.talvatia.pay.device.DeviceException;
import com.talvatia.pay.device.R;
import com.talvatia.pay.device.bean.TicketPrintBean;
import com.talvatia.pay.device.bean.ValueBean;
import com.talvatia.pay.device.socket.MinaTcpClient;
import com.talvatia.pay.device.utils.EscPosUtils;
import com.talvatia.pay.translate.I18nUtils;

import org.apache.mina.core.buffer.IoBuffer;

import java.nio.charset.StandardCharsets;

/**
 * Prints one ticket on a network printer: connect, set up, encode, send, then read the replies
 * when the work waits for them. Subclasses adapt the framing and the reply parsing of a vendor.
 */
public class TicketDataWork {
    private static final long REPLY_TIME_OUT = 10_000L;
    private static final byte[] PAPER_STATE_QUERY = {0x10, 0x04, 0x04};

    protected String TAG = getClass().getSimpleName();
    /**
     * Query the paper state before the job.
     */
    protected boolean isCanTicketState = false;
    /**
     * Query the paper state after the job.
     */
    protected boolean isCanPrintState = false;
    protected boolean isStrongPrint;
    protected boolean isWaitResponse;
    protected boolean isPrintSuccess;
    protected int printIndex;
    protected String model;
    protected String version;
    protected final ValueBean<byte[]> byteBean = new ValueBean<>();
    protected TicketPrintBean ticketBean;

    /**
     * The work for a company key: JiaBo network printers ("LAN-JB-…") get their own.
     */
    public static TicketDataWork create(String company, TicketPrintBean bean, int printIndex) {
        TicketDataWork work = company != null && company.startsWith("LAN-JB-") ? new JiaBoDataWork() : new TicketDataWork();
        work.ticketBean = bean;
        work.printIndex = printIndex;
        return work;
    }

    public void packageEsc() {
        byteBean.setT(EscPosUtils.encode(ticketBean));
    }

    public void socketConnectInit(boolean isSslChange, StringBuffer msg, MinaTcpClient client) {
        DeviceLogUtils.packageLog(msg, TAG + " socketConnectInit connected=" + client.isConnected());
    }

    /**
     * GS I 67 gives the model name and GS I 65 the firmware version, each answered 5F text 00.
     */
    protected void readDeviceInfo(StringBuffer msg, MinaTcpClient client) {
        model = queryInfo(client, (byte) 0x43);
        version = queryInfo(client, (byte) 0x41);
        isStrongPrint = isCheckStrongPrint();
        DeviceLogUtils.packageLog(msg, TAG + " model=" + model + " version=" + version + " strongPrint=" + isStrongPrint);
    }

    private String queryInfo(MinaTcpClient client, byte n) {
        try {
            client.write(new byte[]{0x1D, 0x49, n});
        } catch (Exception e) {
            return null;
        }
        IoBuffer reply = client.read(1500);
        if (reply == null) {
            return null;
        }
        byte[] bytes = new byte[reply.remaining()];
        reply.get(bytes);
        int start = -1;
        for (int i = 0; i < bytes.length; i++) {
            if (start < 0 && bytes[i] == 0x5F) {
                start = i + 1;
            } else if (start >= 0 && bytes[i] == 0x00) {
                return new String(bytes, start, i - start, StandardCharsets.US_ASCII);
            }
        }
        return null;
    }

    protected void onParseResponse(StringBuffer msg, MinaTcpClient client, IoBuffer response) throws DeviceException {
    }

    protected boolean isCheckStrongPrint() {
        return false;
    }

    public boolean isPrintSuccess() {
        return isPrintSuccess;
    }

    /**
     * Sends the ticket to ip:port. Throws when the printer can't be reached, reports a fault, or
     * never confirms a job that waits for its reply.
     */
    public void print(String ip, int port, StringBuffer msg) throws DeviceException {
        MinaTcpClient client = new MinaTcpClient();
        try {
            client.connect(ip, port, 5000);
        } catch (Exception e) {
            DeviceLogUtils.packageLog(msg, TAG + " connect failed " + e.getMessage());
            throw new DeviceException(1, I18nUtils.getString(R.string.da_yin_ji_lian_jie_shi_bai) + e.getMessage());
        }
        try {
            socketConnectInit(false, msg, client);
            if (isCanTicketState) {
                checkPaper(client);
            }
            packageEsc();
            client.write(byteBean.getT());
            DeviceLogUtils.packageLog(msg, TAG + " sent " + byteBean.getT().length + " bytes index=" + printIndex);
            if (isWaitResponse) {
                long deadline = System.currentTimeMillis() + REPLY_TIME_OUT;
                while (!isPrintSuccess) {
                    long left = deadline - System.currentTimeMillis();
                    IoBuffer reply = left > 0 ? client.read(left) : null;
                    if (reply == null) {
                        throw new DeviceException(4, I18nUtils.getString(R.string.da_yin_jie_guo_wei_fan_hui));
                    }
                    onParseResponse(msg, client, reply);
                }
            } else {
                if (isCanPrintState) {
                    checkPaper(client);
                }
                isPrintSuccess = true;
            }
        } catch (DeviceException e) {
            throw e;
        } catch (Exception e) {
            throw new DeviceException(2, I18nUtils.getString(R.string.da_yin_ji_lian_jie_shi_bai) + e.getMessage());
        } finally {
            client.close();
        }
    }

    /**
     * DLE EOT 4: bits 5-6 set means the paper has run out.
     */
    private void checkPaper(MinaTcpClient client) throws Exception {
        client.write(PAPER_STATE_QUERY);
        IoBuffer reply = client.read(2000);
        if (reply != null && reply.remaining() > 0 && (reply.get(reply.position()) & 0x60) != 0) {
            throw new DeviceException(5, I18nUtils.getString(R.string.str_printer_out_of_paper));
        }
    }

}
