/*
 * Stand-in for a KDS kitchen screen (a device on the shop's network): a TCP listener on loopback
 * that keeps each line (one JSON message) the POS sends it.
 */
package com.talvatia.stub.kds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class KdsPeer implements AutoCloseable {
    private final ServerSocket serverSocket;
    private final List<String> messages = new ArrayList<>();

    /** Listens on 127.0.0.1 at the given port (0 = any free port). */
    public KdsPeer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "kds-peer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The "host:port" the POS sends to. */
    public String getAddress() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    public synchronized List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept();
                 BufferedReader reader = new BufferedReader(
                         new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    synchronized (this) {
                        messages.add(line);
                    }
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
