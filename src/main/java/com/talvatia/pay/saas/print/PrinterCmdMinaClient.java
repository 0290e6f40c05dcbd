package com.talvatia.pay.saas.print;

import com.talvatia.pay.device.socket.MinaTcpClient;

/**
 * Sends one raw command to a network printer and closes the connection; no reply is read.
 */
public class PrinterCmdMinaClient {

    public void sendCommand(String ip, int port, byte[] cmd) throws Exception {
        MinaTcpClient client = new MinaTcpClient();
        try {
            client.connect(ip, port, 5000);
            client.write(cmd);
        } finally {
            client.close();
        }
    }
}
