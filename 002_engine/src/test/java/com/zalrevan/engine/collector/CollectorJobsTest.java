/*
 * Runs collector jobs inside the shared engine: each test creates a collector over SOAP from a
 * transport (file, socket, syslog over TCP, JDBC, protobuf) and a data format, feeds it data, then
 * checks the parsed fields with searches. setUp creates the log definition cjt-ld, whose
 * connectors match each data format by criteria and map its fields into cjt_a and cjt_b, and
 * collector() binds every new collector to it. Lines that no connector matches are still archived,
 * only without _logdef. Further tests cover the collector, host, log definition and auth-key
 * operations, while the helpers build XML fragments and send data over TCP, UDP and a Derby table.
 */
package com.zalrevan.engine.collector;

import static com.zalrevan.engine.TestEngine.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalrevan.engine.TestEngine;
import com.zalrevan.engine.collector.dtp.Lp.LogMessage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Collector jobs through the running engine: each transport with a format, matched to a log
 * definition made over SOAP, archived and found again by a search; and the collector, host and
 * log definition SOAP operations.
 */
public class CollectorJobsTest {

    /**
     * Id of the log definition that setUp creates and that collector() attaches to every
     * collector.
     */
    private static final String LD = "cjt-ld";
    private static TestEngine te;

    @BeforeClass
    public static void setUp() throws Exception {
        te = TestEngine.get();
        // Each dfconnector pairs a data format with criteria and a parser that reads its input
        // fields and writes its output fields in order. The csv connector copies c1 and c2 to
        // cjt_a and cjt_b when c1 fits cjt.*; the ncsa one needs status 200 and a request_uri
        // ending in HTTP/1.0 and takes two regexp groups; the identity one skips the message
        // skipme and splits a message into its first word and the rest. The two syslog connectors
        // pick the auditdlog or orasyslog parser by program name.
        String ld = "<logdefinition><id>" + LD + "</id><name>Collector jobs</name><vendor>Test</vendor><version>1</version>"
                + "<weight>1</weight><priority>medium</priority><fields>" + fields("cjt_a", "cjt_b", "message_type", "event_id", "key", "sessionid")
                + "</fields>"
                + dfc("csv", crit("c1", "regexp", "cjt.*"), parser("asis", "", "c1 c2", "cjt_a cjt_b"))
                + dfc("json", crit("_df", "equals", "json"), parser("asis", "", "usr act", "cjt_a cjt_b"))
                + dfc("ncsa", "<and>" + crit("response_status_code", "equals", "200") + crit("request_uri", "endswith", "HTTP/1.0") + "</and>",
                        parser("regexp", "GET /(\\w+)/(\\w+)\\.html.*", "request_uri", "cjt_a cjt_b"))
                + dfc("cef", crit("device_vendor", "=", "Cjt"), parser("asis", "", "device_product suser", "cjt_a cjt_b"))
                + dfc("auditd", crit("message_type", "regexp", "USER_.*"), parser("asis", "", "message_type event_id", "cjt_a cjt_b"))
                + dfc("identity", "<not>" + crit("message", "equals", "skipme") + "</not>", parser("regexp", "(\\w+) (.*)", "message", "cjt_a cjt_b"))
                + dfc("syslog", crit("program", "equals", "cjtaud"), parser("auditdlog", "8", "", "message_type event_id key"))
                + dfc("syslog", crit("program", "equals", "cjtora"), parser("orasyslog", "", "message", "sessionid"))
                + "<tag>cjt</tag></logdefinition>";
        // Status 0 means the definition was accepted; every collector test relies on it.
        assertEquals("0", value(te.main("createLogDefinition", ld), "status"));
    }

    @Test
    public void syslogUdpArchivesLinesAndDropsMalformed() throws Exception {
        // The third line's priority is not a number; the first two differ only in whether they
        // carry a pid.
        te.syslog("<13>Dec 12 10:00:00 cjthost cjtprog[7]: cjtudp first", "<13>Dec 12 10:00:01 cjthost cjtprog: cjtudp second",
                "<1x3>Dec 12 10:00:02 cjthost cjtprog: cjtudpbad");
        assertEquals(2, te.hits("cjtudp AND host:cjthost AND _logdef:syslog", 2));
        // No entry with the malformed line's text is found.
        assertEquals(0, te.hits("cjtudpbad", 0));
    }

    @Test
    public void fileCsv() throws Exception {
        File f = File.createTempFile("cjt", ".csv");
        Files.write(f.toPath(), "cjtA,cjtalice,1\ncjtB,cjtbob,2\nother,cjtcarol,3\n".getBytes(StandardCharsets.UTF_8));
        // columns names the three CSV columns c1, c2 and c3 that the connector criteria refer to.
        collector("cjt-file-csv", "file", param("filename", f.getPath()), "csv", param("columns", "c1,c2,c3"));
        // The first line fits cjt.* on c1 and gets cjt_a, cjt_b, the log definition id and the
        // definition's tag cjt.
        assertEquals(1, te.hits("cjt_a:cjtA AND cjt_b:cjtalice AND _logdef:" + LD + " AND _tag:cjt", 1));
        assertEquals(1, te.hits("cjt_b:cjtbob", 1));
        // a line no connector matches is archived with its csv fields but without a log definition
        assertEquals(1, te.hits("c2:cjtcarol", 1));
        // _logdef:* matches any value, so 0 hits means the field is absent.
        assertEquals(0, te.hits("c2:cjtcarol AND _logdef:*", 0));
    }

    @Test
    public void fileNcsa() throws Exception {
        File f = File.createTempFile("cjt", ".log");
        // The first line meets both ncsa criteria; the second, with status 404 and a png path,
        // does not.
        Files.write(f.toPath(), ("10.1.2.3 - cjtfrank [10/Oct/2020:13:55:36 +0000] \"GET /cjtshop/basket.html HTTP/1.0\" 200 2326\n"
                + "10.1.2.3 - - [10/Oct/2020:13:55:37 +0000] \"GET /cjtimg/x.png HTTP/1.0\" 404 7\n").getBytes(StandardCharsets.UTF_8));
        collector("cjt-file-ncsa", "file", param("filename", f.getPath()), "ncsa", "");
        // The regexp on request_uri yields cjtshop and basket as cjt_a and cjt_b, and the NCSA
        // user becomes username.
        assertEquals(1, te.hits("cjt_a:cjtshop AND cjt_b:basket AND username:cjtfrank", 1));
        // the request time is the entry time: found in a range around it, not outside
        long t = 1602338136000L;
        assertEquals(1, hitsIn("username:cjtfrank", t - 1000, t + 1000));
        assertEquals(0, hitsIn("username:cjtfrank", t + 1000, t + 60000));
        // The unmatched 404 line keeps its NCSA fields.
        assertEquals(1, te.hits("response_status_code:404 AND request_uri:\"GET /cjtimg/x.png HTTP/1.0\"", 1));
    }

    @Test
    public void socketCefOverTcp() throws Exception {
        int port = TestEngine.freePort();
        // map.fields.loghostname copies the CEF dvchost value into loghostname.
        collector("cjt-sock-cef", "socket", param("proto", "tcp") + param("interface", "127.0.0.1") + param("port", "" + port), "cef",
                param("map.fields.loghostname", "dvchost"));
        // Two CEF lines on one connection; the Proxy line has no dvchost and an extension value
        // that contains a space.
        tcp(port, "CEF:0|Cjt|Firewall|1.0|100|Blocked|5|src=10.0.0.1 suser=cjtcef1 dvchost=cjtcefhost\n"
                + "CEF:0|Cjt|Proxy|1.0|101|Allowed|3|suser=cjtcef2 msg=two words\n");
        assertEquals(1, te.hits("cjt_a:Firewall AND cjt_b:cjtcef1 AND loghostname:cjtcefhost", 1));
        // msg keeps both words as one value.
        assertEquals(1, te.hits("cjt_b:cjtcef2 AND msg:\"two words\"", 1));
    }

    @Test
    public void socketJsonOverUdp() throws Exception {
        int port = TestEngine.freePort();
        collector("cjt-sock-json", "socket", param("proto", "udp") + param("interface", "127.0.0.1") + param("port", "" + port), "json",
                param("map.fields.loghostname", "host"));
        // UDP has no connection to retry as connect() does, so the pause gives the listener time
        // to bind; a datagram sent before then is lost.
        Thread.sleep(500);
        // The nested object flattens into the lower-cased field nested_k, and the second message
        // carries no host.
        udp(port, "{\"host\":\"cjtjsonhost\",\"usr\":\"cjtjson1\",\"act\":\"login\",\"Nested\":{\"K\":\"cjtdeep\"}}",
                "{\"usr\":\"cjtjson2\",\"act\":\"logout\"}");
        assertEquals(1, te.hits("cjt_a:cjtjson1 AND cjt_b:login AND nested_k:cjtdeep AND loghostname:cjtjsonhost", 1));
        assertEquals(1, te.hits("cjt_a:cjtjson2", 1));
    }

    @Test
    public void socketAuditdOverTcp() throws Exception {
        int port = TestEngine.freePort();
        // No proto is given, and the lines are sent over TCP.
        collector("cjt-sock-auditd", "socket", param("port", "" + port) + param("interface", "127.0.0.1"), "auditd", "");
        // The USER_LOGIN line meets the USER_.* criterion and maps message_type and event_id, the
        // audit serial 7301, to cjt_a and cjt_b.
        tcp(port, "type=USER_LOGIN msg=audit(1602338136.123:7301): pid=1 uid=0 res=success key=\"cjtkey1\"\n"
                + "type=SYSCALL msg=audit(1602338137.456:7302): arch=c000003e key=\"cjtkey2\"\n");
        assertEquals(1, te.hits("cjt_a:USER_LOGIN AND cjt_b:7301 AND key:cjtkey1", 1));
        // The audit stamp of 1602338136.123 seconds becomes the entry time 1602338136123 ms, which
        // lies inside this one-millisecond range.
        assertEquals(1, hitsIn("key:cjtkey1", 1602338136123L, 1602338136124L));
        // SYSCALL is no USER_ line: archived, but without the log definition
        assertEquals(1, te.hits("key:cjtkey2 AND event_id:7302", 1));
        assertEquals(0, te.hits("key:cjtkey2 AND _logdef:*", 0));
    }

    @Test
    public void syslogOverTcpWithAuditdAndOraParsers() throws Exception {
        int port = TestEngine.freePort();
        // Lines are routed by program name: cjtaud goes to the auditdlog parser and cjtora to the
        // orasyslog parser.
        collector("cjt-systcp", "syslogovertcp", param("interface", "127.0.0.1") + param("port", "" + port), "syslog", "");
        tcp(port, "<86>Dec 12 10:00:00 cjttcphost cjtaud: type=USER_AUTH msg=audit(1602338136.500:7401): pid=2 key=\"cjtkey3\"\n"
                + "<86>Dec 12 10:00:01 cjttcphost cjtora: LENGTH: \"50\" SESSIONID:[6] \"cjt778899\" ACTION:[7] \"CONNECT\"\n");
        // The audit fields come from the message after the syslog header, while loghostname comes
        // from the header.
        assertEquals(1, te.hits("message_type:USER_AUTH AND event_id:7401 AND key:cjtkey3 AND loghostname:cjttcphost", 1));
        // sessionid and action are taken from the quoted values in the Oracle-style message.
        assertEquals(1, te.hits("sessionid:cjt778899 AND action:CONNECT AND _logdef:" + LD, 1));
    }

    @Test
    public void jdbcReadsNewRowsOfATable() throws Exception {
        // An embedded Derby database in a fresh temp dir, created on the first connect.
        String url = "jdbc:derby:" + new File(Files.createTempDirectory("cjt").toFile(), "src").getPath();
        try (Connection con = DriverManager.getConnection(url + ";create=true")) {
            con.createStatement().execute("CREATE TABLE applog (id INT, ts TIMESTAMP, host VARCHAR(64), msg VARCHAR(200))");
            insert(con, 1, "cjtjdbc one");
            insert(con, 2, "cjtjdbc two");
            // polling_interval 1 makes the collector look for new rows often; the map.fields
            // entries name the upper-case columns for time, host and message.
            String source = param("driver", "org.apache.derby.jdbc.EmbeddedDriver") + param("url", url) + param("username", "app")
                    + param("polling_interval", "1")
                    + param("map.fields.timestamp", "TS") + param("map.fields.loghostname", "HOST") + param("map.fields.message", "MSG");
            // The ? placeholder is filled from map.id.ID, starting at 0; &gt; is the escaped >
            // inside the XML request.
            collector("cjt-jdbc", "jdbc", source + param("query", "SELECT id, ts, host, msg FROM applog WHERE id &gt; ? ORDER BY id")
                    + param("map.id.ID", "0"), "identity", "");
            // The identity connector splits "cjtjdbc one" into cjt_a cjtjdbc and cjt_b one.
            assertEquals(2, te.hits("cjt_a:cjtjdbc AND loghostname:cjtdbhost", 2));
            insert(con, 3, "cjtjdbc three");
            // Row 3 adds one hit, not three, so the id moves past the rows already read.
            assertEquals(1, te.hits("cjt_b:three", 1));
            assertEquals(3, te.hits("cjt_a:cjtjdbc", 3));

            // two ids fill the placeholders in the order they are configured
            collector("cjt-jdbc-ids", "jdbc", source + param("query", "SELECT id, ts, host, msg FROM applog WHERE ts &gt;= ? AND id &gt; ? ORDER BY id")
                    + param("map.id.TS", "2000-01-01 00:00:00") + param("map.id.ID", "0"), "identity", "");
            // The second collector reads the three existing rows again, so each row is archived
            // twice: 3 + 3 = 6.
            assertEquals(6, te.hits("cjt_a:cjtjdbc", 6));
            insert(con, 4, "cjtjdbc four");
            // Row 4 is read by both collectors: 6 + 2 = 8.
            assertEquals(8, te.hits("cjt_a:cjtjdbc", 8));
        }
    }

    @Test
    public void protobufFrames() throws Exception {
        int port = TestEngine.freePort();
        collector("cjt-pb", "protobuf", param("interface", "127.0.0.1") + param("port", "" + port), "identity", "");
        try (Socket s = connect(port)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            for (String msg : new String[] {"cjtpb first", "cjtpb second"}) {
                // Each LogMessage carries the hostname, the application name, a Unix time of
                // 1602338136 s, one structured data value and the text.
                byte[] b = LogMessage.newBuilder().setVersion(1).setSeverity(5).setFacility(4).setHostname("cjtpbhost").setApplicationName("cjtapp")
                        .setMessageGenerationTime(LogMessage.Timestamp.newBuilder().setType(LogMessage.TimestampType.UNIX_TIME_STAMP).setUnixTimeStamp(1602338136))
                        .addSdData(LogMessage.StructuredData.newBuilder().setName("Txn").setType(LogMessage.SDType.SD_UINT32).setIvalue(42))
                        .setMessage(msg).build().toByteArray();
                // writeInt writes big-endian, so the length is byte-reversed; each frame is this
                // 4-byte length followed by the message bytes.
                out.writeInt(Integer.reverseBytes(b.length)); // fixed32 is little-endian
                out.write(b);
            }
            out.flush();
        }
        // The structured data Txn shows up as the lower-cased field txn, and facility 4 is
        // searched as auth.
        assertEquals(2, te.hits("cjt_a:cjtpb AND pbhostname:cjtpbhost AND program:cjtapp AND txn:42 AND facility:auth", 2));
        // Seconds become milliseconds: 1602338136 s gives 1602338136000, the start of this
        // one-millisecond range.
        assertEquals(2, hitsIn("cjt_a:cjtpb", 1602338136000L, 1602338136001L));
    }

    @Test
    public void collectorSoapOperations() throws Exception {
        File f = File.createTempFile("cjt", ".csv");
        Files.write(f.toPath(), "cjtsoap,x,y\n".getBytes(StandardCharsets.UTF_8));
        // Manual startup mode keeps the collector STOPPED until startCollector; this config has no
        // logdef.
        String cfg = "<collectorConfig><id>cjt-soap</id><name>cjt soap</name><weight>1</weight><startupConfig><mode>manual</mode></startupConfig>"
                + "<dtpConfig><type>file</type>" + param("filename", f.getPath()) + "</dtpConfig><dfConfig><type>csv</type>"
                + param("columns", "c1,c2,c3") + "</dfConfig></collectorConfig>";
        // Success is a reply without a response element, hence null.
        assertNull(value(te.main("createCollectorConfig", cfg), "response"));
        assertTrue(te.main("getCollectorConfigs", "").contains("<id>cjt-soap</id>"));
        // The config is written to collectors.xml together with its file path.
        String file = new String(Files.readAllBytes(new File(te.cfgDir, "collectors.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(file.contains("cjt-soap") && file.contains(f.getPath()));
        assertEquals("STOPPED", value(te.main("getCollectorStatus", "<uuid>cjt-soap</uuid>"), "collectorStatus"));
        assertEquals("0", value(te.main("startCollector", "<uuid>cjt-soap</uuid>"), "status"));
        assertEquals("RUNNING", value(te.main("getCollectorStatus", "<uuid>cjt-soap</uuid>"), "collectorStatus"));
        assertEquals(1, te.hits("c1:cjtsoap", 1));
        // logCount counts the one CSV line read.
        assertEquals("1", value(te.main("getCollectorStatus", "<uuid>cjt-soap</uuid>"), "logCount"));
        assertEquals("0", value(te.main("stopCollector", "<uuid>cjt-soap</uuid>"), "status"));
        assertEquals("STOPPED", value(te.main("getCollectorStatus", "<uuid>cjt-soap</uuid>"), "collectorStatus"));

        // an unknown transport is saved but never assembled, so the engine does not know the id
        assertNull(value(te.main("createCollectorConfig", cfg.replace("cjt-soap", "cjt-bad").replace("<type>file</type>", "<type>nosuch</type>")), "response"));
        // An id the engine has no collector for gets -1.
        assertEquals("-1", value(te.main("getCollectorStatus", "<uuid>cjt-bad</uuid>"), "status"));
        assertEquals("-1", value(te.main("startCollector", "<uuid>cjt-bad</uuid>"), "status"));
        // An empty uuid also gets -1.
        assertEquals("-1", value(te.main("stopCollector", "<uuid></uuid>"), "status"));
        // A missing name is rejected, with the field name given after '?'.
        assertEquals("CollectorConfig ?name", value(te.main("createCollectorConfig", cfg.replace("<name>cjt soap</name>", "")), "response"));
    }

    @Test
    public void recreatedCollectorStopsTheOneItReplaces() throws Exception {
        int oldPort = TestEngine.freePort();
        int newPort = TestEngine.freePort();
        // Same id with a different port: creating it a second time replaces the running collector.
        collector("cjt-re", "socket", param("interface", "127.0.0.1") + param("port", "" + oldPort), "identity", "");
        tcp(oldPort, "cjtre old\n");
        collector("cjt-re", "socket", param("interface", "127.0.0.1") + param("port", "" + newPort), "identity", "");
        tcp(newPort, "cjtre new\n");
        // _source records protocol, interface and port, and exactly one entry comes from the new
        // port.
        assertEquals(1, te.hits("_source:\"tcp,127.0.0.1," + newPort + "\"", 1));
        try {
            // Connecting to the old port must be refused, so a ConnectException is the expected
            // outcome.
            new Socket(InetAddress.getLoopbackAddress(), oldPort).close();
            fail("old port still open");
        } catch (java.net.ConnectException expected) {
        }
    }

    @Test
    public void sampleSyslogUdpCollectorTakesLinesAgainAfterStopAndStart() throws Exception {
        // Stopping and starting the sample syslog-udp collector must leave it listening again.
        assertEquals("0", value(te.main("stopCollector", "<uuid>syslog-udp</uuid>"), "status"));
        assertEquals("0", value(te.main("startCollector", "<uuid>syslog-udp</uuid>"), "status"));
        for (int i = 0; i < 10 && te.hits("host:cjtrestart", 0) == 0; i++) {
            te.syslog("<13>Dec 12 10:00:03 cjtrestart cjtprog: after restart");
            Thread.sleep(500);
        }
        assertTrue(te.hits("host:cjtrestart", 1) > 0);
    }

    @Test
    public void hostsAreSavedAndReadBack() throws Exception {
        // The hosts text is stored as one value and read back verbatim.
        assertEquals("0", value(te.main("saveHosts", "<hosts>10.9.8.7 cjt-hosta</hosts>"), "status"));
        assertEquals("10.9.8.7 cjt-hosta", value(te.main("getHosts", ""), "value"));
    }

    @Test
    public void logDefinitionsOverSoap() throws Exception {
        assertTrue(te.main("getLogDefinitions", "").contains("<id>" + LD + "</id>"));
        String bad = te.main("createLogDefinition", "<logdefinition><id>cjt-bad</id><name>x</name><weight>1</weight></logdefinition>");
        // A missing vendor gives status 1, and the reply names the field after '?'.
        assertEquals("1", value(bad, "status"));
        assertEquals("LogDefinition ?vendor", value(bad, "value"));
        // an empty weight arrives as 0, which the next start would refuse
        bad = te.main("createLogDefinition", "<logdefinition><id>cjt-bad</id><name>x</name><vendor>v</vendor><weight></weight></logdefinition>");
        // The weight must lie in 1 to 10.
        assertEquals("LogDefinition weight not in [1..10]", value(bad, "value"));
        // Neither of the rejected definitions was kept.
        assertFalse(te.main("getLogDefinitions", "").contains("<id>cjt-bad</id>"));
    }

    @Test
    public void authEndpointWithKey() throws Exception {
        // The auth endpoint checks the authkey element against te.authKey; a wrong key gives
        // status -1.
        String ok = te.auth("getInternalQueueSize", "<authkey>" + te.authKey + "</authkey>");
        assertEquals("0", value(ok, "status"));
        assertTrue(Integer.parseInt(value(ok, "internalQueueSize")) >= 0);
        assertEquals("-1", value(te.auth("getInternalQueueSize", "<authkey>wrong</authkey>"), "status"));
        // Thread states come back as JSON-like text with one key per processing thread; a wrong
        // key yields an empty response rather than an error status.
        assertTrue(value(te.auth("getProcessingThreadStates", "<authkey>" + te.authKey + "</authkey>"), "response").contains("\"ProcessorThread0\":"));
        assertEquals("", value(te.auth("getProcessingThreadStates", "<authkey>wrong</authkey>"), "response"));
    }

    // ---- helpers

    private static String fields(String... names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            // Every field is declared as a string that is indexed and stored.
            sb.append("<field><name>").append(n).append("</name><datatype>string</datatype><index>true</index><store>true</store></field>");
        }
        return sb.toString();
    }

    private static String crit(String field, String op, String value) {
        return "<criterion><field>" + field + "</field><operator>" + op + "</operator><value>" + value + "</value></criterion>";
    }

    private static String parser(String function, String param, String in, String out) {
        // The parameters element is always written and holds at most one parameter; empty input or
        // output lists give empty elements.
        return "<parser><function>" + function + "</function><parameters>" + (param.isEmpty() ? "" : "<parameter>" + param + "</parameter>")
                + "</parameters><inputfields>" + list(in) + "</inputfields><outputfields>" + list(out) + "</outputfields></parser>";
    }

    private static String list(String names) {
        // Space-separated names become field elements, so "c1 c2" gives
        // <field>c1</field><field>c2</field>, and an empty string gives nothing.
        return names.isEmpty() ? "" : "<field>" + names.replace(" ", "</field><field>") + "</field>";
    }

    private static String dfc(String df, String criteria, String parser) {
        return "<dfconnector><df>" + df + "</df><matchingcriteria>" + criteria + "</matchingcriteria>" + parser + "</dfconnector>";
    }

    private static String param(String key, String value) {
        // Key and value go in unescaped, so XML-special characters must be passed as entities,
        // like &gt; in the JDBC queries.
        return "<parameter><key>" + key + "</key><value>" + value + "</value></parameter>";
    }

    /** Creates a manual collector bound to the test log definition over SOAP and starts it. */
    private static void collector(String id, String dtp, String dtpParams, String df, String dfParams) throws Exception {
        // The logdef element ties the collector to LD.
        String r = te.main("createCollectorConfig", "<collectorConfig><id>" + id + "</id><name>" + id + "</name><weight>1</weight>"
                + "<startupConfig><mode>manual</mode></startupConfig><dtpConfig><type>" + dtp + "</type>" + dtpParams + "</dtpConfig>"
                + "<dfConfig><type>" + df + "</type>" + dfParams + "</dfConfig><logdef>" + LD + "</logdef></collectorConfig>");
        // The whole reply is the assertion message, so a failure shows it in full.
        assertNull(r, value(r, "response"));
        assertEquals("0", value(te.main("startCollector", "<uuid>" + id + "</uuid>"), "status"));
        assertEquals("RUNNING", value(te.main("getCollectorStatus", "<uuid>" + id + "</uuid>"), "collectorStatus"));
    }

    private static long hitsIn(String query, long from, long to) throws Exception {
        // Polls the same way as SearchJobsTest's search(), but in 100 ms steps, so for up to about
        // ten seconds; it returns the hits even if the search never finished.
        String id = value(te.main("search", "<query>" + query + "</query><fromDate>" + from + "</fromDate><toDate>" + to + "</toDate>"), "searchId");
        for (int i = 0; i < 100 && !"FINISHED".equals(value(te.main("getSearchMetaData", "<searchId>" + id + "</searchId>"), "state")); i++) {
            Thread.sleep(100);
        }
        return Long.parseLong(value(te.main("getSearchMetaData", "<searchId>" + id + "</searchId>"), "hits"));
    }

    private static Socket connect(int port) throws Exception {
        // Retries a refused connection every 100 ms and rethrows after the 52nd failure (i from 0
        // to 51), since a new listener may not be bound yet.
        for (int i = 0; ; i++) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (java.net.ConnectException e) {
                if (i > 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static void tcp(int port, String text) throws Exception {
        // All the text goes in one write on one connection, which is closed right after.
        try (Socket s = connect(port); OutputStream out = s.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static void udp(int port, String... msgs) throws Exception {
        // Sends one datagram per message from a local socket bound to any free port.
        try (DatagramSocket ds = new DatagramSocket()) {
            for (String m : msgs) {
                byte[] b = m.getBytes(StandardCharsets.UTF_8);
                ds.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
            }
        }
    }

    private static void insert(Connection con, int id, String msg) throws Exception {
        // ts is always CURRENT_TIMESTAMP and host is always cjtdbhost, which the tests search as
        // loghostname.
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO applog VALUES (?, CURRENT_TIMESTAMP, ?, ?)")) {
            ps.setInt(1, id);
            ps.setString(2, "cjtdbhost");
            ps.setString(3, msg);
            ps.executeUpdate();
        }
    }
}
