/*
 * Wraps Apache MINA's NIO connector as a blocking client: connect waits for the session, write
 * waits until the bytes are written, and read pulls replies synchronously. Callers connect first,
 * then write and read, and must finally call close, which also disposes the connector.
 */
package com.talvatia.pay.device.socket;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.net.InetSocketAddress;

/**
 * One TCP session to a printer (port 9100): connect, write, read replies, close.
 */
public class MinaTcpClient {
    private NioSocketConnector connector;
    private IoSession session;

    /**
     * Throws with the connect exception's text when the printer can't be reached.
     */
    public void connect(String ip, int port, long timeoutMs) throws Exception {
        connector = new NioSocketConnector();
        connector.setConnectTimeoutMillis(timeoutMs);
        // session.read() in read only works with this setting; without it, replies would go only
        // to the handler.
        connector.getSessionConfig().setUseReadOperation(true);
        connector.setHandler(new IoHandlerAdapter());
        ConnectFuture future = connector.connect(new InetSocketAddress(ip, port));
        // Waits one second longer than the connect timeout (6 s for 5000 ms), so the connector's
        // own failure and its exception normally arrive before this wait ends.
        future.awaitUninterruptibly(timeoutMs + 1000);
        if (!future.isConnected()) {
            Throwable error = future.getException();
            // Disposes the connector before throwing; session is still null, so isConnected stays
            // false.
            close();
            throw new Exception(error == null ? "connect timeout " + ip + ":" + port : error.toString());
        }
        session = future.getSession();
    }

    public boolean isConnected() {
        return session != null && session.isConnected();
    }

    public void write(byte[] data) throws Exception {
        // Requires a successful connect first, because session is null before then.
        WriteFuture future = session.write(IoBuffer.wrap(data));
        // Fails when 10 s pass or when the write finished without being written.
        if (!future.awaitUninterruptibly(10_000) || !future.isWritten()) {
            Throwable error = future.getException();
            throw new Exception(error == null ? "write timeout" : error.toString());
        }
    }

    /**
     * The next reply, positioned at 0, or null when none came within the timeout.
     */
    public IoBuffer read(long timeoutMs) {
        if (!isConnected()) {
            return null;
        }
        ReadFuture future = session.read();
        // A closed session or an elapsed timeout both give null, which callers treat as no reply.
        if (future.awaitUninterruptibly(timeoutMs) && future.isRead()) {
            return (IoBuffer) future.getMessage();
        }
        return null;
    }

    public void close() {
        if (session != null) {
            // Waits at most one second for the close; a second call to close does nothing because
            // both fields are nulled.
            session.closeNow().awaitUninterruptibly(1000);
            session = null;
        }
        if (connector != null) {
            connector.dispose();
            connector = null;
        }
    }
}
