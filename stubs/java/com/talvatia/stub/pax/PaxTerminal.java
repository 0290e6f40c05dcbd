/*
 * Stand-in for a PAX card terminal on the shop's network, listening on loopback for the POSLink
 * stand-in's one-line requests. After a short "card" delay it approves a SALE of a card tender
 * (CREDIT, DEBIT, GIFT) with a new RefNum, accepts a RETURN only against a sale it approved (up to
 * what is left of it), answers a LOCALDETAILREPORT for any RefNum it issued, and declines the rest
 * (ResultCode 000100). A "CANCEL" during the delay ends the call with 100002 ABORTED.
 */
package com.talvatia.stub.pax;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PaxTerminal implements Closeable {
    public static final String APPROVED = "000000";
    public static final String DECLINED = "000100";
    public static final String ABORTED = "100002";
    private static final List<String> CARD_TENDERS = Arrays.asList("CREDIT", "DEBIT", "GIFT");

    private final ServerSocket server;
    private final long delayMs;
    private final AtomicInteger sequence = new AtomicInteger();
    private final Map<String, Record> journal = new ConcurrentHashMap<>();

    private static class Record {
        final long amount;
        long returned;

        Record(long amount) {
            this.amount = amount;
        }
    }

    /** port 0 takes any free port; delayMs is how long the customer takes at the terminal. */
    public PaxTerminal(int port, long delayMs) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.delayMs = delayMs;
        Thread thread = new Thread(this::acceptLoop, "pax-terminal-" + getPort());
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> handle(socket), "pax-terminal-call");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String request = reader.readLine();
            if (request == null) {
                return;
            }
            String answer = null;
            if (delayMs > 0) {
                s.setSoTimeout((int) delayMs);
                try {
                    if ("CANCEL".equals(reader.readLine())) {
                        answer = ABORTED + "\tABORTED\t";
                    }
                } catch (SocketTimeoutException e) {
                    // the customer finished at the terminal
                }
            }
            if (answer == null) {
                answer = process(request.split("\t", -1));
            }
            OutputStream out = s.getOutputStream();
            out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException ignore) {
            // the POS went away
        }
    }

    private synchronized String process(String[] f) {
        switch (f[0]) {
            case "SALE": {
                long amount = amount(f, 2);
                if (!CARD_TENDERS.contains(f[1])) {
                    return DECLINED + "\tDECLINE: TENDER NOT ACCEPTED\t";
                }
                if (amount <= 0) {
                    return DECLINED + "\tDECLINE: INVALID AMOUNT\t";
                }
                return approve(amount);
            }
            case "RETURN": {
                long amount = amount(f, 2);
                Record original = f.length > 4 ? journal.get(f[4]) : null;
                if (original == null) {
                    return DECLINED + "\tDECLINE: ORIGINAL NOT FOUND\t";
                }
                if (amount <= 0 || amount > original.amount - original.returned) {
                    return DECLINED + "\tDECLINE: INVALID AMOUNT\t";
                }
                original.returned += amount;
                return approve(amount);
            }
            case "LOCALDETAILREPORT":
                if (f.length > 2 && journal.containsKey(f[2])) {
                    return APPROVED + "\tOK\t" + f[2];
                }
                return DECLINED + "\tNOT FOUND\t";
            default:
                return DECLINED + "\tDECLINE: UNSUPPORTED\t";
        }
    }

    private String approve(long amount) {
        String refNum = String.format("%06d", sequence.incrementAndGet());
        journal.put(refNum, new Record(amount));
        return APPROVED + "\tAPPROVED\t" + refNum;
    }

    private static long amount(String[] f, int index) {
        try {
            return f.length > index && f[index].matches("\\d{1,9}") ? Long.parseLong(f[index]) : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
