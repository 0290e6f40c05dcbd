/*
 * Stand-in for a network receipt printer (a JiaBo/Gainscha ESC/POS printer on TCP port 9100), so
 * that runs and tests print to this machine only. It listens on a loopback address (127.0.0.1, or
 * the next of 127.0.0.2..9 when 9100 is taken there), keeps every byte it receives, and answers
 * what the app asks a printer: GS I 67 / GS I 65 (model and firmware, "5F text 00"), DLE EOT n
 * (status byte 0x12: online, paper present; to DLE EOT 4, the paper sensor, 0x72 with the
 * paper-end bits 5-6 while `state` is out of paper) and the end frame of a JiaBo strong-print job
 * (1D 0B 01 i1 i2 i3 i4 02) with 1D 0B 01 i1 i2 i3 i4 state, where state is 0x20 (printed) or
 * the fault that `state` is set to.
 */
package com.talvatia.stub.printer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PrinterStandIn implements Closeable {
    public static final int PORT = 9100;

    private final ServerSocket serverSocket;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    public volatile String model = "GP-D300I";
    public volatile String version = "V_20251203";
    /**
     * The strong-print reply: 0x20 printed, 0x22 lost, 0x23 out of paper, 0x24 cover open,
     * 0x25 overheated, 0x26 cutter jammed.
     */
    public volatile byte state = 0x20;

    public PrinterStandIn() throws IOException {
        ServerSocket bound = null;
        for (int last = 1; last <= 9 && bound == null; last++) {
            ServerSocket candidate = new ServerSocket();
            try {
                candidate.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) last}), PORT));
                bound = candidate;
            } catch (IOException e) {
                candidate.close();
            }
        }
        if (bound == null) {
            throw new IOException("port " + PORT + " is taken on 127.0.0.1-9");
        }
        serverSocket = bound;
        Thread acceptor = new Thread(this::accept, "printer-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    /**
     * Everything received so far, over all connections.
     */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    public String receivedText(String charset) {
        return new String(received(), java.nio.charset.Charset.forName(charset));
    }

    public void clear() {
        synchronized (received) {
            received.reset();
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "printer-stand-in-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        try (Socket client = socket; InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                byte[] chunk = Arrays.copyOf(buffer, length);
                synchronized (received) {
                    received.write(chunk);
                }
                job.write(chunk);
                byte[] reply = answer(chunk, job.toByteArray());
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException ignore) {
        }
    }

    private byte[] answer(byte[] chunk, byte[] job) {
        if (chunk.length == 3 && chunk[0] == 0x1D && chunk[1] == 0x49) {
            String text = chunk[2] == 0x43 ? model : chunk[2] == 0x41 ? version : "";
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(0x5F);
            reply.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
            reply.write(0x00);
            return reply.toByteArray();
        }
        int end = job.length - 8;
        if (end >= 0 && job[end] == 0x1D && job[end + 1] == 0x0B && job[end + 2] == 0x01 && job[end + 7] == 0x02) {
            byte[] reply = Arrays.copyOfRange(job, end, end + 8);
            reply[7] = state;
            return reply;
        }
        // a status query may come in one read with the job that it follows
        int query = chunk.length - 3;
        if (query >= 0 && chunk[query] == 0x10 && chunk[query + 1] == 0x04) {
            return new byte[]{(byte) (chunk[query + 2] == 4 && state == 0x23 ? 0x72 : 0x12)};
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
