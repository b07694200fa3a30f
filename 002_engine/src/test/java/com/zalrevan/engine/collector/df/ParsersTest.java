package com.zalrevan.engine.collector.df;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.StringBasedLogEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

/** The format parsers the collectors' Dfs rest on. */
public class ParsersTest {

    /**
     * Builds a parser parameter map from alternating key and value arguments. A later duplicate
     * key replaces an earlier one, and an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void syslogPriHostProgramAndMalformedPri() throws Exception {
        // The PRI 34 is facility 4 times 8 plus severity 2, which the parser names auth and crit.
        LogEntry e = new StringBasedLogEntry("<34>Oct 11 22:14:15 mymachine su: 'su root' failed\n");
        new SyslogParser().parse(e);
        assertEquals("auth", e.getFieldAsString("facility"));
        assertEquals("crit", e.getFieldAsString("severity"));
        assertEquals("mymachine", e.getFieldAsString("loghostname"));
        assertEquals("su", e.getFieldAsString("program"));
        assertTrue(e.getFieldAsString("message").endsWith("'su root' failed"));

        // no pri: user.notice, the whole line is the message
        e = new StringBasedLogEntry("just text");
        new SyslogParser().parse(e);
        assertEquals("user", e.getFieldAsString("facility"));
        assertEquals("notice", e.getFieldAsString("severity"));
        assertEquals("just text", e.getFieldAsString("message"));

        try {
            // A PRI that is not all digits is rejected rather than read as plain text.
            new SyslogParser().parse(new StringBasedLogEntry("<1x>Oct 11 22:14:15 h p: m"));
            fail();
        } catch (SyslogParseException expected) {
        }
    }

    @Test
    public void syslogAndCefHostOnlyFromAHostWord() throws Exception {
        // The first word after the timestamp ends in a colon, so it is taken as the program tag
        // and no host is set. PRI 13 is facility 1 times 8 plus severity 5.
        LogEntry e = new StringBasedLogEntry("<13>Oct 11 22:14:15 sshd[123]: Accepted password for ann");
        new SyslogParser().parse(e);
        assertNull(e.getFieldAsString("loghostname"));
        assertEquals("sshd", e.getFieldAsString("program"));
        assertEquals("sshd[123]: Accepted password for ann", e.getFieldAsString("message"));
        // an AIX forwarded line keeps its forwarding host
        e = new StringBasedLogEntry("<13>Oct 11 22:14:15 Message forwarded from aixhost: cron[9]: job done");
        new SyslogParser().parse(e);
        assertEquals("aixhost", e.getFieldAsString("loghostname"));
        assertEquals("cron", e.getFieldAsString("program"));

        // Nothing stands between the timestamp and "CEF:", so there is no host word and
        // loghostname stays unset.
        e = new StringBasedLogEntry("<13>Oct 11 22:14:15 CEF:0|Vend|Prod|1.0|100|Port scan|7|src=10.0.0.1");
        new CEFParser().parse(e);
        assertNull(e.getFieldAsString("loghostname"));
        assertEquals("10.0.0.1", e.getFieldAsString("src"));
        e = new StringBasedLogEntry("<13>Oct 11 22:14:15 fw1 CEF:0|Vend|Prod|1.0|100|Port scan|7|src=10.0.0.1");
        new CEFParser().parse(e);
        assertEquals("fw1", e.getFieldAsString("loghostname"));
    }

    @Test
    public void cefHeaderAndExtension() {
        // The value of msg runs up to the next key=, so it keeps its inner space.
        LogEntry e = new StringBasedLogEntry("CEF:0|Vend|Prod|1.0|100|Port scan|7|src=10.0.0.1 msg=two words suser=bob");
        new CEFParser().parse(e);
        assertEquals("0", e.getFieldAsString("version"));
        assertEquals("Vend", e.getFieldAsString("device_vendor"));
        assertEquals("Prod", e.getFieldAsString("device_product"));
        assertEquals("1.0", e.getFieldAsString("device_version"));
        assertEquals("100", e.getFieldAsString("signature_id"));
        assertEquals("Port scan", e.getFieldAsString("name"));
        assertEquals("7", e.getFieldAsString("severity"));
        assertEquals("10.0.0.1", e.getFieldAsString("src"));
        assertEquals("two words", e.getFieldAsString("msg"));
        assertEquals("bob", e.getFieldAsString("suser"));
    }

    @Test
    public void csvColumnsQuotesSkippedColumnAndDatetime() throws Exception {
        // "!skip" names a column that is read past but not stored. The fieldmap takes the
        // timestamp from the when column, which is then not kept as a field.
        CsvParser p = new CsvParser(params("columns", "when,a,!skip,b", "delimiterChar", ";", "datetimeformat", "yyyy-MM-dd HH:mm:ss",
                "fieldmap", "logdatetime,when"));
        LogEntry e = new StringBasedLogEntry("2020-10-10 13:55:36;x;y;\"q;uoted\"");
        p.parse(e);
        assertEquals("x", e.getFieldAsString("a"));
        assertNull(e.getFieldAsString("skip"));
        assertEquals("q;uoted", e.getFieldAsString("b"));
        assertNull(e.getFieldAsString("when"));
        assertTrue(e.getTimestamp() > 0);
        try {
            // A column list holding no names is refused when the parser is built.
            new CsvParser(params("columns", ","));
            fail();
        } catch (com.zalrevan.engine.collector.InitException expected) {
        }
    }

    @Test
    public void csvDateAndTimeColumnsAreReadAsGmtInAnyDefaultZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            CsvParser p = new CsvParser(params("columns", "d,t,a", "fieldmap", "logdate,d,logtime,t"));
            LogEntry e = new StringBasedLogEntry("2020-10-10,13:55:36,x");
            p.parse(e);
            // 2020-10-10 13:55:36 read as GMT is 1602338136000 ms. Read in New York summer time it
            // would come out 14400000 ms later.
            assertEquals(1602338136000L, e.getTimestamp());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void jsonMappedNestedTagsAndLowercase() throws Exception {
        // map.fields.X names the JSON key whose value goes into field X. Unmapped keys are
        // lowercased and nested keys are joined with an underscore. TAGS is split on commas, with
        // the spaces trimmed.
        JsonParser p = new JsonParser(params("map.fields.loghostname", "h", "map.fields.who", "User"));
        LogEntry e = new StringBasedLogEntry("{\"h\":\"jhost\",\"User\":\"ann\",\"Outer\":{\"In\":5,\"ok\":true},\"TAGS\":\"t1, t2\",\"note\":null}");
        p.parse(e);
        assertEquals("jhost", e.getFieldAsString("loghostname"));
        assertEquals("ann", e.getFieldAsString("who"));
        // User goes only to who, so no lowercased user field is added beside it.
        assertNull(e.getFieldAsString("user"));
        assertEquals("5", e.getFieldAsString("outer_in"));
        assertEquals("true", e.getFieldAsString("outer_ok"));
        assertTrue(e.getTags().contains("t1") && e.getTags().contains("t2"));
        // a null value is skipped like an absent key
        assertNull(e.getFieldAsString("note"));
    }

    @Test
    public void ncsaCommonLogFormat() throws Exception {
        LogEntry e = new StringBasedLogEntry("127.0.0.1 - frank [10/Oct/2000:13:55:36 -0700] \"GET /apache_pb.gif HTTP/1.0\" 200 2326");
        new NcsaParser().parse(e);
        assertEquals("127.0.0.1", e.getFieldAsString("loghostip"));
        // A dash in the NCSA line leaves its field unset.
        assertNull(e.getFieldAsString("rfc931"));
        assertEquals("frank", e.getFieldAsString("username"));
        assertEquals("GET /apache_pb.gif HTTP/1.0", e.getFieldAsString("request_uri"));
        assertEquals("200", e.getFieldAsString("response_status_code"));
        assertEquals("2326", e.getFieldAsString("bytes_recd"));
        // 13:55:36 at -0700 is 20:55:36 GMT on 10 Oct 2000, which is 971211336000 ms.
        assertEquals(971211336000L, e.getTimestamp());
    }

    @Test
    public void auditdTypeEventTimeAndLastKey() {
        LogEntry e = new StringBasedLogEntry("type=SYSCALL msg=audit(1390550704.980:264): arch=c000003e syscall=2 key=\"watch\"");
        new AuditdLogParser().parse(e);
        assertEquals("SYSCALL", e.getFieldAsString("message_type"));
        assertEquals("264", e.getFieldAsString("event_id"));
        assertEquals("watch", e.getFieldAsString("key"));
        // audit(seconds.millis:serial): 1390550704.980 becomes 1390550704980 ms, and the serial
        // becomes the event id.
        assertEquals(1390550704980L, e.getTimestamp());

        // the key is read only as the last pair; a line not starting with type= gets no fields
        e = new StringBasedLogEntry("type=USER_LOGIN msg=audit(1390550704.980:265): key=\"k\" res=success");
        new AuditdLogParser().parse(e);
        assertNull(e.getFieldAsString("key"));
        e = new StringBasedLogEntry("node=x type=SYSCALL msg=audit(1390550704.980:266):");
        new AuditdLogParser().parse(e);
        assertNull(e.getFieldAsString("message_type"));
    }
}
