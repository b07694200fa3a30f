/*
 * Builds a syslog4j server for TCP, SSL over TCP or UDP from string parameters, and registers a
 * handler that turns each received event into a LogEntry passed to df.process. init must run
 * before start: it fills cfg, attaches the handler to it, then creates and initializes the server
 * with that config. start runs the server on its own thread named after source, and stop shuts it
 * down and clears the thread so a later start can run it again.
 */
package com.zalrevan.engine.collector.dtp;

import com.zalrevan.engine.collector.Dtp;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.entries.LogEntry;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.Map;

import org.productivity.java.syslog4j.SyslogRuntimeException;
import org.productivity.java.syslog4j.server.SyslogServerConfigIF;
import org.productivity.java.syslog4j.server.SyslogServerEventHandlerIF;
import org.productivity.java.syslog4j.server.SyslogServerEventIF;
import org.productivity.java.syslog4j.server.SyslogServerIF;
import org.productivity.java.syslog4j.server.impl.net.tcp.TCPNetSyslogServer;
import org.productivity.java.syslog4j.server.impl.net.tcp.TCPNetSyslogServerConfig;
import org.productivity.java.syslog4j.server.impl.net.tcp.ssl.SSLTCPNetSyslogServer;
import org.productivity.java.syslog4j.server.impl.net.tcp.ssl.SSLTCPNetSyslogServerConfig;
import org.productivity.java.syslog4j.server.impl.net.udp.UDPNetSyslogServer;
import org.productivity.java.syslog4j.server.impl.net.udp.UDPNetSyslogServerConfig;
import org.productivity.java.syslog4j.util.SyslogUtility;

public class SyslogDtp extends Dtp {
    /**
     * True for both plain and SSL TCP, false only for UDP.
     */
    private boolean tcp;

    /**
     * When true, the entry holds only the parsed message and gets no facility or message fields.
     */
    private boolean stripHeader;

    /**
     * Decodes the raw event bytes when the header is kept; UTF-8 unless an encoding parameter is
     * given.
     */
    private Charset encoding;

    private SyslogServerConfigIF cfg;

    /**
     * Stays null until init creates it, so start and stop do nothing before then.
     */
    private SyslogServerIF server;

    private String source;

    @Override
    public String getName() {
        return "syslog";
    }

    @Override
    public void init(Map<String, String> params) throws InitException {
        String protoString = params.get("proto");
        // Any value but "udp" in any case selects TCP, including a missing, blank or unknown one:
        // " UDP " trims to "UDP" and selects UDP, while "tls" selects TCP.
        if (protoString == null || "".equals(protoString = protoString.trim())) {
            tcp = true;
        } else if ("udp".equalsIgnoreCase(protoString)) {
            tcp = false;
        } else {
            tcp = true;
        }

        // Used only on the TCP branch; parseBoolean yields false for null and for anything but
        // "true" in any case.
        boolean sslEnabled = Boolean.parseBoolean(params.get("ssl_enabled"));
        if (tcp) {
            if (sslEnabled) {
                SSLTCPNetSyslogServerConfig sslCfg = new SSLTCPNetSyslogServerConfig();

                sslCfg.setKeyStore(params.get("ssl_keystore"));
                sslCfg.setKeyStorePassword(params.get("ssl_keystore_password"));
                sslCfg.setTrustStore(params.get("ssl_truststore"));
                sslCfg.setTrustStorePassword(params.get("ssl_truststore_password"));
                cfg = sslCfg;
            } else {
                cfg = new TCPNetSyslogServerConfig();
            }
        } else {
            cfg = new UDPNetSyslogServerConfig();
        }

        String interfaceString = params.get("interface");
        // A missing or blank interface keeps the config's own default host.
        if (interfaceString != null && !"".equals(interfaceString = interfaceString.trim())) {
            cfg.setHost(interfaceString);
        }

        String portString = params.get("port");
        if (portString != null && !"".equals(portString.trim())) {
            try {
                int port = Integer.parseInt(portString.trim());
                cfg.setPort(port);
            } catch (NumberFormatException e) {
                throw new InitException("Wrong port number: " + portString, e);
            }
        } else if (tcp) {
            cfg.setPort(1468);
        }

        stripHeader = Boolean.parseBoolean(params.get("strip_header"));

        String encodingString = params.get("encoding");
        // Without a charset only the field falls back to UTF-8 and the config is left as is; a
        // given charset is set on both.
        if (encodingString == null || "".equals(encodingString = encodingString.trim())) {
            encoding = Charset.forName("UTF-8");
        } else {
            try {
                encoding = Charset.forName(encodingString);
                cfg.setCharSet(encodingString);
            } catch (IllegalArgumentException e) {
                throw new InitException("Wrong charset: " + encodingString, e);
            }
        }

        // The handler must be on cfg before server.initialize receives it.
        addEventHandler(cfg);

        String ietfStr = params.get("ietf");
        // Structured data is on when ietf is absent, and off for any present value other than
        // "true", so "yes" turns it off.
        cfg.setUseStructuredData(ietfStr == null || Boolean.parseBoolean(ietfStr));

        // Built after host and port are set, so it shows the defaults when no parameters were
        // given.
        source = "syslog(" + (tcp ? "tcp" : "udp") + "," + cfg.getHost() + "," + cfg.getPort() + ")";

        if (tcp) {
            if (sslEnabled) {
                server = new SSLTCPNetSyslogServer();
            } else {
                server = new TCPNetSyslogServer();
            }
        } else {
            server = new UDPNetSyslogServer();
        }
        try {
            // Library failures become InitException carrying the source string.
            server.initialize(tcp ? "tcp" : "udp", cfg);
        } catch (SyslogRuntimeException e) {
            throw new InitException("Unable to init dtp: " + source, e);
        }
    }

    private void addEventHandler(SyslogServerConfigIF config) {
        config.addEventHandler(new SyslogServerEventHandlerIF() {

            private static final long serialVersionUID = 1L;

            public void event(@SuppressWarnings("rawtypes") SyslogServerIF syslogServer, SyslogServerEventIF event) {
                LogEntry entry;

                // This reads the current stripHeader and encoding fields on each event, on the
                // server's thread.
                if (stripHeader) {
                    entry = lef.createStringBasedLogEntry(event.getMessage());
                } else {
                    entry = lef.createByteArrayBasedLogEntry(event.getRaw(), encoding);

                    entry.addStringField("facility", SyslogUtility.getFacilityString(event.getFacility()), true, true,
                            false);

                    entry.addStringField("message", event.getMessage(), false, false, false);
                }

                // The timestamp is set only when the event carries a date.
                Date date = event.getDate();
                if (date != null) {
                    entry.setTimestamp(date.getTime());
                }

                entry.calcHostFields(event.getHost());

                df.process(entry);
            }

        });
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void start() {
        if (server != null) {
            // The lock and the getThread check let repeated or concurrent start calls launch only
            // one thread while one is set.
            synchronized (server) {
                if (server.getThread() == null) {
                    Thread thread = new Thread(server);
                    thread.setName(source);
                    server.setThread(thread);
                    thread.start();
                }
            }
        }
    }

    @Override
    public void stop() {
        // Before init, server is null and stop does nothing.
        if (server != null) {
            server.shutdown();
            // The UDP server's shutdown leaves its thread set, which would keep start() from
            // running it again.
            server.setThread(null);
        }
    }

}
