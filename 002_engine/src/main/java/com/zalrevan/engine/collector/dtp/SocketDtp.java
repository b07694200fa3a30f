/*
 * Listens for log text over TCP, optionally TLS, or over UDP, and passes each line or datagram to
 * df as a log entry. init sets the protocol, interface, port, keepalive, character encoding and
 * keystore settings; start then launches one listener thread running tcpRun or udpRun. In TCP mode
 * each connection gets a SocketHandler thread that reads lines, with an AtomicInteger capping
 * concurrent handlers at MAX_THREADS. In UDP mode a single thread turns each packet into an entry.
 * All threads poll the volatile processing flag that stop clears.
 */
package com.zalrevan.engine.collector.dtp;

import com.zalrevan.engine.collector.Dtp;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

import org.apache.log4j.Logger;

public class SocketDtp extends Dtp {

    private static final Logger LOG = Logger.getLogger(SocketDtp.class);

    private static final int MAX_THREADS = 512;

    /**
     * Size of the UDP receive buffer; DatagramSocket discards the bytes of a longer datagram
     * beyond this length.
     */
    public static final int MAX_PACKET_LENGTH = 4096;
    public static final Charset DEFAULT_ENCODING = Charset.forName("UTF-8");

    private volatile boolean processing;
    private boolean tcp;
    private InetAddress ifAddress;
    private int port;
    /**
     * Applied as SO_KEEPALIVE to each accepted TCP socket only.
     */
    private boolean keepAlive = true;
    private Charset encoding;
    
    private boolean sslEnabled;
    private String sslKeystoreFile;
    private String sslKeystorePassword;
    private String source;

    @Override
    public String getName() {
        return "socket";
    }

    /**
     * Initialize the Dtp with the parameters
     * <li><b>proto</b> - protocol to use, tcp (default), udp</li>
     * <li><b>interface</b> - network interface to bind to</li>
     * <li><b>port</b> - where the network port to bind</li>
     * <li><b>encoding</b> - encoding, default: utf-8</li>
     * 
     * @param params initialization parameters
     */
    @Override
    public void init(final Map<String, String> params) throws InitException {

        String protoString = params.get("proto");
        if ((protoString == null) || "".equals(protoString.trim())) {
            // Any value other than "udp", in any case, selects TCP, including unknown strings.
            tcp = true;
        } else {
            // udp, tcp;
            if ("udp".equalsIgnoreCase(protoString.trim())) {
                tcp = false;
            } else {
                tcp = true;
            }
        }

        String interfaceString = params.get("interface");
        if (interfaceString == null || "".equals(interfaceString.trim())) {
            interfaceString = "0.0.0.0";
        }

        try {
            ifAddress = InetAddress.getByName(interfaceString);
        } catch (final UnknownHostException e) {
            throw new InitException("Wrong interface: " + interfaceString, e);
        }

        String portString = params.get("port");
        if ((portString == null) || "".equals(portString.trim())) {
            port = 0;
        } else {
            try {
                port = Integer.parseInt(portString.trim());
            } catch (final NumberFormatException e) {
                throw new InitException("Wrong port number: " + portString, e);
            }
        }
        
        String keepAliveString = params.get("keepalive");
        if ((null != keepAliveString)) {
        	// parseBoolean is true only for "true" in any case, so a present value such as "yes"
        	// turns keepalive off, while an absent parameter keeps the default true.
        	keepAlive = Boolean.parseBoolean(keepAliveString.trim());
        }

        String encodingString = params.get("encoding");
        // The assignment inside the condition stores the trimmed name, which the forName call
        // below uses.
        if ((encodingString == null) || "".equals(encodingString = encodingString.trim())) {
            encoding = DEFAULT_ENCODING;
        } else {
            try {
                encoding = Charset.forName(encodingString);
            } catch (final IllegalArgumentException e) {
                throw new InitException("Wrong charset: " + encodingString, e);
            }
        }

        // parseBoolean(null) is false, so a missing setting means plain TCP. The keystore
        // parameters are read only when SSL is enabled and matter only in TCP mode.
        sslEnabled = Boolean.parseBoolean(params.get("ssl_enabled"));
        if (sslEnabled) {
            sslKeystoreFile = params.get("ssl_keystore");
            sslKeystorePassword = params.get("ssl_keystore_password");
        }
        
        source = protoString() + "," + interfaceString + "," + port;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void start() {
        // The protocol is fixed by init; both start helpers test and set the same processing flag,
        // so at most one listener thread runs at a time.
        if (tcp) {
            startTcp();
        } else {
            startUdp();
        }
    }

    private void startTcp() {
        if (!processing) {
            processing = true;
            new Thread(tcpRun, "SocketDtp(tcp," + port + ")").start();
        }
    }

    private void startUdp() {
        if (!processing) {
            processing = true;
            new Thread(udpRun, "SocketDtp(udp," + port + ")").start();
        }
    }

    private final Runnable tcpRun = new Runnable() {

        @Override
        public void run() {

            ServerSocket serverSocket = null;
            try {
            	if (sslEnabled) {
		            final SSLServerSocketFactory sslserversocketfactory =
		                createServerSocketFactory(sslKeystoreFile, sslKeystorePassword);
		            // A keystore failure surfaces as a ConfigException, which the outer catch
		            // logs; the finally block then resets processing.
		            serverSocket = sslserversocketfactory.createServerSocket(port, 0, ifAddress);            		
            	} else {
	                final ServerSocketFactory ssf = ServerSocketFactory.getDefault();
	                serverSocket = ssf.createServerSocket(port, 0, ifAddress);
            	}
                serverSocket.setSoTimeout(500);
                
                final AtomicInteger connectionCount = new AtomicInteger(0);
                
                // Time of the last "maximum reached" message, used to log it at most once per 60
                // seconds.
                long lastMaxConTime = 0;

                while (processing) {

                    try {
                        final Socket clientSocket = serverSocket.accept();
                        // Set before the handler thread starts reading from the socket.
                        clientSocket.setKeepAlive(keepAlive);
                        final SocketHandler socketHandler = new SocketHandler(clientSocket, connectionCount);
                        socketHandler.start();
                    } catch (final SocketTimeoutException e) {
                        // ignore
                    } catch (final IOException e) {
                        LOG.debug("IOException on tcp socket! port: " + port + " address: " + ifAddress, e);
                    }
                    // Pauses accepting while MAX_THREADS handlers are active; each handler's
                    // finally block decrements the count, and stop breaks the wait.
                    while (connectionCount.get() >= MAX_THREADS) {
                        if (!processing) {
                            break;
                        }
                        try {
                            long checkTime = System.currentTimeMillis();
                            // Because the initial value is 0, the first time the limit is hit it
                            // is logged at once; further hits within 60000 ms stay silent.
                            if (lastMaxConTime + 60000 < checkTime) {
                                LOG.info("SocketDtp(" + source + "): The maximum number of connections (" + MAX_THREADS + ") has been reached!");
                                lastMaxConTime = checkTime;
                            }
                            Thread.sleep(500);
                        } catch (final InterruptedException e) {
                            
                        }
                    }
                }
            } catch (Exception t) {
                LOG.error("Exception in thread: " + Thread.currentThread().getName(), t);
            } finally {
                if (serverSocket != null && !serverSocket.isClosed()) {
                    try {
                        serverSocket.close();
                    } catch (final IOException e) {
                        LOG.trace(null, e);
                    }
                }
                processing = false;
            }
        }
    };

    private class SocketHandler implements Runnable {
        private final Socket clientSocket;
        private final AtomicInteger connectionCount;
        
        public SocketHandler(Socket clientSocket, final AtomicInteger connectionCount) {
            this.clientSocket = clientSocket;
            this.connectionCount = connectionCount;
        }
        
        public void start() {
            connectionCount.incrementAndGet();
            final Thread thread = new Thread(this, "TcpSocketHandler");
            thread.start();
        }
        
        @Override
        public void run() {
            try {
                // The count already includes this connection, because start incremented it before
                // this thread ran.
                LOG.debug("Handling new connection (" + connectionCount.get() + ") from " + clientSocket.getInetAddress().toString() + ":" + clientSocket.getPort() + 
                          " to " + ifAddress + ":" + port + ".");
                final InputStreamReader isr = new InputStreamReader(clientSocket.getInputStream(), encoding);
                final BufferedReader reader = new BufferedReader(isr);
                while (processing) {
                    // readLine splits on \n, \r or \r\n and strips the terminator; a final line
                    // without a terminator is still returned before null at end of stream.
                    final String raw = reader.readLine();
                    if (raw == null) { // socket closed by client
                        break;
                    }
                    final LogEntry entry = lef.createStringBasedLogEntry(raw);
                    // The host fields come from the peer address of the TCP connection.
                    entry.calcHostFields(clientSocket.getInetAddress());
                    df.process(entry);
                }
            } catch (final IOException e) {
                LOG.debug("IOException on tcp socket! port: " + port + " address: " + ifAddress, e);
                
            } finally {
                // Decremented before the close so the accept loop's limit wait can end even if
                // closing fails.
                connectionCount.decrementAndGet();
                LOG.debug("Closing a connection, remaining " + connectionCount.get() + ".");
                if (clientSocket != null && !clientSocket.isClosed()) {
                    try {
                        clientSocket.close();
                    } catch (final IOException e) {
                        LOG.trace(null, e);
                    }
                }            
            }
        }
    }

    private final Runnable udpRun = new Runnable() {

        @Override
        public void run() {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket(port, ifAddress);
                socket.setSoTimeout(500);
                // One buffer is reused for every receive, so each entry is built from its own
                // copy.
                final byte[] buffer = new byte[MAX_PACKET_LENGTH];

                while (processing) {
                    // A new packet is created on each pass because receive shrinks the packet
                    // length to the datagram's size; reusing one packet would cap later datagrams
                    // at the smallest earlier one.
                    final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                        int packetLength = packet.getLength();
                        // Zero-length datagrams produce no entry.
                        if (packetLength > 0) {
                            byte[] raw = new byte[packetLength];
                            // The copy is needed because the next receive overwrites the shared
                            // buffer.
                            System.arraycopy(buffer, 0, raw, 0, packetLength);
                            final LogEntry entry = lef.createByteArrayBasedLogEntry(raw, encoding);
                            // The host fields come from the datagram's sender address, so each
                            // packet can have a different source.
                            entry.calcHostFields(packet.getAddress());
                            df.process(entry);
                        }
                    } catch (final SocketTimeoutException e) {
                        // ignore
                    } catch (final IOException e) {
                        LOG.debug("IOException on udp socket! port: " + port + " address: " + ifAddress, e);
                    }
                }
            } catch (Exception t) {
                LOG.error("Exception in thread: " + Thread.currentThread().getName(), t);
            } finally {
                if ((socket != null) && !socket.isClosed()) {
                    socket.close();
                }
                processing = false;
            }
        }
    };

    @Override
    public void stop() {
        // Only clears the flag. The UDP and accept loops stop within their 500 ms timeouts, while
        // TCP handlers stop after their next line or when the client closes.
        processing = false;
    }

    private String protoString() {
        return tcp ? "tcp" : "udp";
    }
    
    /**
     * Builds a TLS server socket factory from a JKS keystore file; the same password unlocks both
     * the store and its private key. Passing null trust managers and a null random source makes
     * SSLContext use its defaults. Any failure, such as a missing file, a wrong password or an
     * absent setting, becomes a ConfigException naming the file.
     */
    private SSLServerSocketFactory createServerSocketFactory(String keystoreFilename, String keystorePassword) throws ConfigException {
        try {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream stream = new FileInputStream(keystoreFilename)) {
                keyStore.load(stream, keystorePassword.toCharArray());
            }
            
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keyStore, keystorePassword.toCharArray());

            SSLContext sslctx = SSLContext.getInstance("SSL");
            sslctx.init(kmf.getKeyManagers(), null, null);

            return sslctx.getServerSocketFactory();
        } catch (Exception ex) {
            throw new ConfigException("Error loading keystore: " + keystoreFilename, ex);
        }
    }
}
