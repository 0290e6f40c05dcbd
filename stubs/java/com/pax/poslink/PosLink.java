/*
 * Stand-in for the PAX POSLink SDK's link to a terminal: ProcessTrans sends the one request set on
 * it (payment or report) over TCP to the CommSetting's address as a tab-separated line, and fills
 * the response from the terminal's one-line answer "code<TAB>text<TAB>refNum". CancelTrans, from
 * another thread, sends "CANCEL" on the same connection; the terminal then answers ABORTED.
 */
package com.pax.poslink;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class PosLink {
    public PaymentRequest PaymentRequest;
    public PaymentResponse PaymentResponse;
    public ReportRequest ReportRequest;
    public ReportResponse ReportResponse;

    private CommSetting commSetting;
    private Socket socket;
    private boolean cancelled;

    public PosLink(Context context) {
    }

    public void SetCommSetting(CommSetting commSetting) {
        this.commSetting = commSetting;
    }

    public ProcessTransResult ProcessTrans() {
        if (commSetting == null || commSetting.destIP == null) {
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, "No CommSetting");
        }
        String line;
        if (PaymentRequest != null) {
            line = name(PaymentRequest.TRANS_TYPES, PaymentRequest.TransType) + "\t"
                    + name(PaymentRequest.TENDER_TYPES, PaymentRequest.TenderType) + "\t"
                    + text(PaymentRequest.Amount) + "\t" + text(PaymentRequest.ECRRefNum) + "\t"
                    + text(PaymentRequest.OrigRefNum);
        } else if (ReportRequest != null) {
            line = name(ReportRequest.TRANS_TYPES, ReportRequest.TransType) + "\t"
                    + name(PaymentRequest.TENDER_TYPES, ReportRequest.EDCType) + "\t" + text(ReportRequest.RefNum);
        } else {
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, "No request");
        }
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(commSetting.destIP, commSetting.destPort),
                    commSetting.timeOut > 0 ? Math.min(commSetting.timeOut, 5000) : 5000);
            s.setSoTimeout(commSetting.timeOut);
            synchronized (this) {
                if (cancelled) {
                    return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, "ABORTED");
                }
                socket = s;
                send(line);
            }
            String reply = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (reply == null) {
                return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, "Connection closed");
            }
            String[] parts = (reply + "\t\t").split("\t", -1);
            if (PaymentRequest != null) {
                PaymentResponse = new PaymentResponse();
                PaymentResponse.ResultCode = parts[0];
                PaymentResponse.ResultTxt = parts[1];
                PaymentResponse.RefNum = parts[2];
            } else {
                ReportResponse = new ReportResponse();
                ReportResponse.ResultCode = parts[0];
                ReportResponse.ResultTxt = parts[1];
                ReportResponse.RefNum = parts[2];
            }
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.OK, "OK");
        } catch (SocketTimeoutException e) {
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.TimeOut, "Timeout");
        } catch (IOException e) {
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, String.valueOf(e.getMessage()));
        } finally {
            synchronized (this) {
                socket = null;
            }
        }
    }

    public synchronized void CancelTrans() {
        cancelled = true;
        if (socket != null) {
            try {
                send("CANCEL");
            } catch (IOException ignore) {
                // the call already ended
            }
        }
    }

    private void send(String line) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String name(java.util.List<String> names, int code) {
        return code >= 0 && code < names.size() ? names.get(code) : "UNKNOWN";
    }

    private static String text(String value) {
        return value == null ? "" : value.replace('\t', ' ').replace('\n', ' ');
    }
}
