/*
 * Listens on a plain TCP server socket and reads syslog messages framed either by a leading byte
 * count or by a line end, each of which becomes a LogEntry passed to df.process. init parses the
 * interface, port and keepalive options; start launches one accept thread, and each accepted
 * connection gets its own handler thread. The volatile processing flag is shared by all of them:
 * stop clears it, the accept loop checks it at least every 500 ms, and each handler checks it
 * between messages. A shared counter of live handlers makes the accept loop pause while
 * MAX_THREADS connections are open.
 */
package com.zalrevan.engine.collector.dtp;

import com.zalrevan.engine.collector.Dtp;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ServerSocketFactory;

import org.apache.log4j.Logger;

public class SyslogOverTcpDtp extends Dtp {
    private static final Logger LOG = Logger.getLogger(SyslogOverTcpDtp.class);

    /**
     * While this many handlers are live, the accept loop sleeps instead of accepting.
     */
    private static final int MAX_THREADS = 100;
    
    // upper bound for a single message, octet-counted or newline-terminated
    private static final int MAX_OCTET_MSG_LNG = 8192;

    /**
     * Every message is decoded with this; no encoding parameter is read.
     */
    public static final Charset DEFAULT_ENCODING = Charset.forName("UTF-8");

    /**
     * Written by start and stop on the caller's thread and by the accept thread when it exits, and
     * read by the accept and handler threads, hence volatile.
     */
    private volatile boolean processing;

    private InetAddress ifAddress;

    private int port;

    private boolean keepAlive = true;
    
    private String source;
    
    private String threadName;

    @Override
    public String getName() {
        return "syslogovertcp";
    }

    @Override
    public void init(Map<String, String> params) throws InitException {
        String interfaceString = params.get("interface");
        if (interfaceString == null || "".equals(interfaceString.trim())) {
            interfaceString = "0.0.0.0";
        }
        try {
            ifAddress = InetAddress.getByName(interfaceString);
        } catch (UnknownHostException e) {
            throw new InitException("Wrong interface: " + interfaceString, e);
        }

        String portString = params.get("port");
        if (portString == null || "".equals(portString.trim())) {
            // Port 0 lets the system pick a free port; source and threadName then show 0, not that
            // port.
            port = 0;
        } else {
            try {
                port = Integer.parseInt(portString.trim());
            } catch (NumberFormatException e) {
                throw new InitException("Wrong port number: " + portString, e);
            }
        }

        String keepAliveString = params.get("keepalive");
        if (keepAliveString != null) {
            // A present value other than "true" in any case turns keepalive off.
            keepAlive = Boolean.parseBoolean(keepAliveString.trim());
        }
        
        source = "SyslogOverTcp,"+interfaceString + "," + port;

        threadName = "SyslogOverTcpDtp(" + interfaceString + ":" + port + ")";
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void start() {
        startTcp();
    }

    private void startTcp() {
        // Set before the thread starts, so a stop() right after start() is kept and a second
        // start() starts no second listener.
        if (!processing) {
            processing = true;
            new Thread(tcpRun, threadName).start();
        }
    }

    private final Runnable tcpRun = new Runnable() {
        @Override
        public void run() {
            ServerSocket serverSocket = null;
            try {
                ServerSocketFactory ssf = ServerSocketFactory.getDefault();
                // A backlog of 0 makes ServerSocket use its default queue length.
                serverSocket = ssf.createServerSocket(port, 0, ifAddress);

                // accept then returns at least every 500 ms, so a cleared processing flag is seen
                // within about that time.
                serverSocket.setSoTimeout(500);

                // Made anew on each run and shared only with the handlers this loop starts.
                final AtomicInteger connectionCount = new AtomicInteger(0);

                while (processing) {
                    try {
                        Socket clientSocket = serverSocket.accept();
                        clientSocket.setKeepAlive(keepAlive);
                        SyslogOverTcpSocketHandler socketHandler = new SyslogOverTcpSocketHandler(clientSocket, connectionCount);
                        socketHandler.start();
                    } catch (SocketTimeoutException e) {
                        // ignored
                    } catch (IOException e) {
                        // Other accept errors are logged and the loop goes on.
                        LOG.debug("IOException on tcp socket! port: " + port + " address: " + ifAddress, e);
                    }
                    // While the cap is reached, new connections wait in the backlog until a
                    // handler ends or stop is called.
                    while (connectionCount.get() >= MAX_THREADS && processing) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) { // ignore
                        }
                    }
                }
            } catch (Exception t) {
                LOG.error("Exception in thread: " + Thread.currentThread().getName(), t);
            } finally {
                if (serverSocket != null && !serverSocket.isClosed()) {
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                        LOG.trace(null, e);
                    }
                }
                processing = false;
            }
        }
    };

    private class SyslogOverTcpSocketHandler implements Runnable {

        private final Socket clientSocket;

        private final AtomicInteger connectionCount;

        public SyslogOverTcpSocketHandler(Socket clientSocket, AtomicInteger connectionCount) {
            this.clientSocket = clientSocket;
            this.connectionCount = connectionCount;
        }

        public void start() {
            // The count is raised on the accept thread, so the accept loop never starts more than
            // MAX_THREADS handlers.
            connectionCount.incrementAndGet();
            Thread thread = new Thread(this, "SyslogOverTcpSocketHandler");
            thread.start();
        }

        @Override
        public void run() {
            // The client socket has no read timeout, so a handler blocked in read sees stop only
            // after the next message arrives or the peer closes.
            try {
                try {
                    BufferedInputStream stream = new BufferedInputStream(clientSocket.getInputStream());

                    while (processing) {
                        String raw = read(stream);
                        // Null stands for end of stream, an oversized count or an unfinished line;
                        // the loop ends and the connection is closed.
                        if (raw == null) {
                            break;
                        }

                        LogEntry entry = lef.createStringBasedLogEntry(raw);

                        entry.calcHostFields(clientSocket.getInetAddress());

                        df.process(entry);
                    }
                } catch (IOException e) {
                    LOG.debug("IOException on tcp socket! port: " + port + " address: " + ifAddress, e);
                } finally {
                    // Decremented on every exit path, including IOException, so the accept loop's
                    // cap is released.
                    connectionCount.decrementAndGet();
                }
            } finally {
                if (clientSocket != null && !clientSocket.isClosed()) {
                    try {
                        clientSocket.close();
                    } catch (IOException e) {
                        LOG.trace(null, e);
                    }
                }
            }
        }

        /**
         * One buffer per handler, reused for each message and touched only by that handler's
         * thread.
         */
        private byte[] buf = new byte[MAX_OCTET_MSG_LNG];

        /**
         * A first byte from 1 to 9 starts a byte count: for "5 hello" the count is 5, the space
         * that ends the digits is consumed, then 5 bytes give "hello". Any other first byte, '0'
         * included, starts a line.
         */
        private String read(BufferedInputStream stream) throws IOException {
            int octet = stream.read();
            if (octet < 0) {
                return null;
            } else if (octet > '0' && octet <= '9') {
                int len = octet - '0';
                // The loop stops once the count exceeds the limit, so a long run of digits cannot
                // overflow: "99999" reaches 9999, stops with the fifth digit consumed, and returns
                // null.
                for (int d = stream.read(); '0' <= d && d <= '9' && len <= MAX_OCTET_MSG_LNG; d = stream.read()) {
                    len = len * 10 + d - '0';
                }
                if (len > MAX_OCTET_MSG_LNG) {
                    return null;
                }
                // The string is built from the count read0 returns rather than from len.
                int read = IOUtils.read0(stream, buf, len);
                return new String(buf, 0 , read, DEFAULT_ENCODING);
            }
            // The first byte was already read to test for a digit, so it is put back in front of
            // the line and decoded with it.
            buf[0] = (byte) octet;
            return readLine(stream);
        }

        /**
         * Fills buf from index 1 up to a line feed and drops one carriage return before it, so
         * "<13>hi\r\n" gives "<13>hi". It returns null at end of stream before a line feed, or
         * once 8192 bytes without one have been read, and the partial line is dropped.
         */
        private String readLine(BufferedInputStream stream) throws IOException {
            // buf[0] holds the byte that read() took first.
            int i = 1;
            for (int octet = stream.read(); octet >= 0 && i < MAX_OCTET_MSG_LNG; octet = stream.read()) {
                if (octet == '\n') {
                    if (i > 0 && buf[i - 1] == '\r') {
                        return new String(buf, 0, i - 1, DEFAULT_ENCODING);
                    }
                    return new String(buf, 0, i, DEFAULT_ENCODING);
                }
                buf[i++] = (byte) octet;
            }
            return null;
        }
    }

    @Override
    public void stop() {
        // The accept loop stops within about 500 ms; each handler stops after its current read
        // returns.
        processing = false;
    }
}
