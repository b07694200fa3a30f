/*
 * Receives length-prefixed protobuf log messages over TCP and turns each one into a log entry that
 * is passed to df for processing. init reads the interface, port and field-name case from the
 * params map and must run before start, which launches one accept thread running tcpRun. Each
 * accepted connection gets its own SocketHandler thread. The accept loop and the handlers share
 * the volatile processing flag, which stop clears, and an AtomicInteger connection count that
 * pauses accepting at MAX_THREADS. Each frame is parsed into a LogMessage, its fields are copied
 * by extractFields, and its timestamps are converted by calcTimestamp.
 */
package com.zalrevan.engine.collector.dtp;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zalrevan.engine.collector.Dtp;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.collector.df.SyslogConsts;
import com.zalrevan.engine.collector.dtp.Lp.LogMessage;
import com.zalrevan.engine.collector.dtp.Lp.LogMessage.SDType;
import com.zalrevan.engine.collector.dtp.Lp.LogMessage.StructuredData;
import com.zalrevan.engine.collector.dtp.Lp.LogMessage.Timestamp;
import com.zalrevan.engine.collector.dtp.Lp.LogMessage.TimestampType;
import com.zalrevan.engine.entries.LogEntry;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ServerSocketFactory;

import org.apache.log4j.Logger;

public class ProtobufDtp extends Dtp {

    private static final Logger LOG = Logger.getLogger(ProtobufDtp.class);

    /**
     * Cap on concurrent connection handler threads; once it is reached, the accept loop sleeps in
     * 500 ms steps until a handler finishes or processing ends.
     */
    private static final int MAX_THREADS = 100;

    /**
     * Volatile because stop runs on a different thread from the accept loop and the handlers,
     * which poll this flag.
     */
    private volatile boolean processing;
    private InetAddress ifAddress;
    private int port;
    private String source;
    /**
     * Only the value "false", in any case, turns this off in init; any other or missing value
     * keeps structured-data names lowercased.
     */
    private boolean useLowercaseFieldNames = true;

    @Override
    public String getName() {
        return "protobuf";
    }

    /**
     * Initialize the Dtp with the parameters
     * 
     * interface - network interface to bind to <b> port - where the network
     * port to bind </b>
     * 
     * @param params initialization parameters
     */
    @Override
    public void init(final Map<String, String> params) throws InitException {

        String interfaceString = params.get("interface");
        if (interfaceString == null || "".equals(interfaceString.trim())) {
            // A missing or blank interface binds to the IPv4 wildcard address, so the socket
            // listens on all local interfaces.
            interfaceString = "0.0.0.0";
        }

        try {
            ifAddress = InetAddress.getByName(interfaceString);
        } catch (final UnknownHostException e) {
            throw new InitException("Wrong interface: " + interfaceString, e);
        }

        String portString = params.get("port");
        if ((portString == null) || "".equals(portString.trim())) {
            // Port 0 lets the system pick a free port; source and the thread name then show 0
            // rather than the bound port.
            port = 0;
        } else {
            try {
                port = Integer.parseInt(portString.trim());
            } catch (final NumberFormatException e) {
                throw new InitException("Wrong port number: " + portString, e);
            }
        }
        
        final String ulfnStr = params.get("use_lowercase_field_names");
        if ((ulfnStr != null) && "false".equalsIgnoreCase(ulfnStr.trim())) {
            useLowercaseFieldNames = false;
        }
        
        source = "protobuf" + "," + interfaceString + "," + port;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void start() {
        // The guard keeps a repeated start, while the loop is running, from opening a second
        // server socket on the same port.
        if (!processing) {
            processing = true;
            new Thread(tcpRun, "ProtobufDtpThread(tcp," + port + ")").start();
        }
    }

    private final Runnable tcpRun = new Runnable() {

        @Override
        public void run() {

            ServerSocket serverSocket = null;
            try {
                final ServerSocketFactory ssf = ServerSocketFactory.getDefault();
                serverSocket = ssf.createServerSocket(port, 0, ifAddress);
                // The 500 ms accept timeout lets the loop recheck processing about twice a second,
                // so stop takes effect even when no client connects.
                serverSocket.setSoTimeout(500);
                
                final AtomicInteger connectionCount = new AtomicInteger(0);
                
                while (processing) {

                    try {
                        final Socket clientSocket = serverSocket.accept();
                        final SocketHandler socketHandler = new SocketHandler(clientSocket, connectionCount);
                        socketHandler.start();
                    } catch (final SocketTimeoutException e) {
                        // ignore
                    } catch (final IOException e) {
                        LOG.debug("IOException on tcp socket! port: " + port + " address: " + ifAddress, e);
                    }
                    // Throttles accepting: handlers decrement the count in their finally block,
                    // which lets this wait end; stop also breaks out of it.
                    while (connectionCount.get() >= MAX_THREADS) {
                        if (!processing) {
                            break;
                        }
                        try {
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
                // Cleared on every exit, including a failed bind, so a later start can launch the
                // loop again.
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
            // Counting before the thread starts means the accept loop's MAX_THREADS check already
            // includes this connection.
            connectionCount.incrementAndGet();
            final Thread thread = new Thread(this, "PbTcpSocketHandler");
            thread.start();
        }
        
        @Override
        public void run() {
            try {
                final InetAddress address = clientSocket.getInetAddress();
                final InputStream is = clientSocket.getInputStream();
                final CodedInputStream cis = CodedInputStream.newInstance(is);
                // The wire format is a 4-byte little-endian length from readFixed32 followed by
                // that many bytes of serialized LogMessage. isAtEnd blocks until more bytes arrive
                // or the client closes.
                while (processing && !cis.isAtEnd()) {
                    final int size = cis.readFixed32();
                    // A frame cut short by end of stream throws here, outside the inner try, so
                    // the outer IOException handler ends the connection.
                    final byte[] buffer = cis.readRawBytes(size);
                    try {
                        // A frame that fails to parse is logged and skipped, and reading continues
                        // with the next length prefix. The raw bytes go to the entry factory,
                        // while the parsed message supplies the fields.
                        final LogMessage tlm = LogMessage.PARSER.parseFrom(buffer);
                        final LogEntry entry = lef.createPbBasedLogEntry(buffer);
                        entry.addStringField("__rawtype",         Pb.PBRAWTYPE,                          true, true, false);
                        extractFields(entry, tlm, useLowercaseFieldNames);
                        entry.calcHostFields(address);
                        df.process(entry);
                    } catch (InvalidProtocolBufferException e) {
                        LOG.debug("InvalidPBE: " + e.getMessage());
                    }
                }                
            } catch (final IOException e) {
                LOG.debug("IOException on tcp socket! port: " + port + " address: " + ifAddress, e);
                
            } finally {
                // Decremented before the close so the accept loop can resume even if closing
                // fails.
                connectionCount.decrementAndGet();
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

    /**
     * Copies version and message type first, then optional header fields only when set, then the
     * timestamps, hostname and application name, the structured-data list, and finally the plain
     * and XML message bodies.
     */
    private static void extractFields(final LogEntry le, final LogMessage tlm, final boolean useLowercaseFieldNames) {
        le.addStringField(Pb.PBVERSION,    String.valueOf(tlm.getVersion()),        true, true, false);
        le.addStringField(Pb.PBMSGTYPE,    tlm.getMsgType().name(),                 true, true, false);
        
        if (tlm.hasSeverity()) {
            le.addStringField("severity",   String.valueOf(tlm.getSeverity()),       true, true, false);            
        }
        if (tlm.hasFacility()) {
            // The facility is looked up multiplied by 8, as in a syslog priority value; for
            // example, facility 4 looks up key 32. A missing key falls back to the plain number.
            final int facility = tlm.getFacility() << 3;
            if (SyslogConsts.FACILITY_NAMES.containsKey(facility)) {
                le.addStringField("facility", SyslogConsts.FACILITY_NAMES.get(facility), true, true, false);                            
            } else {
                le.addStringField("facility", String.valueOf(tlm.getFacility()),     true, true, false);
            }
        }
        if (tlm.hasPriority()) {
            le.addStringField("priority",   String.valueOf(tlm.getPriority()),       true, true, false);
        }
        if (tlm.hasMessageGenerationTime()) {
            final long genTime = calcTimestamp(tlm.getMessageGenerationTime());
    		// calcTimestamp returns 0 for an unknown type or an unparsable ISO string; in that
    		// case the entry keeps its existing timestamp and gets no generation-time field.
    		if (genTime > 0) {
                le.setTimestamp(genTime);        		    
    			le.addStringField(Pb.PBGENTIME,  String.valueOf(genTime),                 true, true, false);
    		}
        }
        // Written without a has-check, so this field holds 0 whenever calcTimestamp cannot resolve
        // the value.
        final long transTime = calcTimestamp(tlm.getMessageTransmissionTime());
        le.addStringField(Pb.PBTRANSTIME,      String.valueOf(transTime),               true, true, false);
        le.addStringField(Pb.PBHOSTNAME,       tlm.getHostname(),                       true, true, false);
        le.addStringField(Pb.PBAPPNAME,        tlm.getApplicationName(),                true, true, false);

        for (final StructuredData data : tlm.getSdDataList()) {
        	String fieldName = data.getName();
        	// toLowerCase without an argument uses the JVM default locale.
        	if (useLowercaseFieldNames) {
        		fieldName = fieldName.toLowerCase();
        	}
        	// SD_STRING entries store their string value, and SD_UINT32 entries store ivalue as
        	// decimal text.
        	if (data.getType() == SDType.SD_STRING) {
                le.addStringField(fieldName, data.getValue(), true, true, false);        		
        	} else if (data.getType() == SDType.SD_UINT32) {
                le.addStringField(fieldName, String.valueOf(data.getIvalue()), true, true, false);
        	} else if (data.getType() == SDType.SD_BYTES) {
        		
        	}
        }
        if (tlm.hasMessage()) {
        	le.addStringField(Pb.PBMESSAGE,    tlm.getMessage(), true, true, false);
        }
        if (tlm.hasXmlMessage()) {
        	le.addStringField(Pb.PBXMLMESSAGE, tlm.getXmlMessage(), true, true, false);
        }
    }

    /**
     * SimpleDateFormat keeps mutable parse state, so each handler thread gets its own instance.
     * The Z pattern reads offsets in the +hhmm form, such as +0200.
     */
    private static final ThreadLocal<SimpleDateFormat> SDF = new ThreadLocal<SimpleDateFormat>() {
    	@Override protected SimpleDateFormat initialValue() {
    		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    	}
    };
   
    /**
     * Returns epoch milliseconds, or 0 when the type matches neither branch or the ISO text fails
     * to parse. For example, a unix value of 1500 seconds yields 1500000; the 1000L literal makes
     * the product a long.
     */
    private static long calcTimestamp(final Timestamp timestamp) {
		long time = 0;
		if (timestamp.getType() == TimestampType.UNIX_TIME_STAMP) {
			time = timestamp.getUnixTimeStamp() * 1000L;
		} else if (timestamp.getType() == TimestampType.ISO && timestamp.hasIsoTimeStamp()) {
		    final SimpleDateFormat sdf = SDF.get();
		    try {
		        final Date date = sdf.parse(timestamp.getIsoTimeStamp());
		        time = date.getTime();
		    } catch (final ParseException e) {
		        
		    }
		     
		}
		return time;
	}
    
    
    @Override
    public void stop() {
        // Only clears the flag. The accept loop exits within 500 ms, but a handler blocked in a
        // read notices the flag only after its next frame or when the client closes.
        processing = false;
    }

}
