/*
 * Runs the event-definition jobs end to end against the shared TestEngine, calling them through
 * its main entry with XML requests and reading fields back from the XML replies. The static
 * helpers build definition, criterion and action XML, create and activate definitions, send syslog
 * lines, and read back the event or alert entries a definition fed into the index; EventRulesTest
 * reuses them. Mail actions deliver to a GreenMail server started on the engine's SMTP port for
 * the whole class. Rules run asynchronously, so results are awaited by polling: either searches
 * through TestEngine or repeated scans of GreenMail's inbox. Each test uses its own definition
 * ids, hosts and message tokens, so queries on the shared index only count that test's entries.
 */
package com.zalrevan.engine.eventer;

import static com.zalrevan.engine.TestEngine.value;
import static com.zalrevan.engine.TestEngine.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zalrevan.engine.TestEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The event definition jobs over SOAP on the shared engine: definitions saved to the definitions
 * file, activation and custom actions kept in the inner database, rules fed by syslog lines and
 * audit events, mail read back from GreenMail and event entries searched.
 */
public class EventJobsTest {

    private static TestEngine te;
    private static GreenMail smtp;

    @BeforeClass
    public static void engineAndSmtp() throws Exception {
        // The engine must exist before GreenMail starts, because the server listens on the SMTP
        // port the engine was configured with.
        te = TestEngine.get();
        smtp = new GreenMail(new ServerSetup(te.smtpPort, "127.0.0.1", "smtp"));
        smtp.start();
    }

    @AfterClass
    public static void stopSmtp() {
        smtp.stop();
    }

    /** A definition: rule, then element name/inner xml pairs (criteria, desc, window, actions...). */
    static String def(String id, String rule, String... parts) {
        // Every definition gets version 1, vendor test and group evtest. The parts are appended as
        // raw element content, so a part may itself be nested XML such as criteria or several
        // actions. A trailing unpaired element name is ignored.
        StringBuilder sb = new StringBuilder("<eventdefinition><id>" + id + "</id><version>1</version><name>" + id
                + "</name><vendor>test</vendor><group>evtest</group><rule>" + rule + "</rule>");
        for (int i = 0; i + 1 < parts.length; i += 2) {
            sb.append('<').append(parts[i]).append('>').append(parts[i + 1]).append("</").append(parts[i]).append('>');
        }
        return sb.append("</eventdefinition>").toString();
    }

    static String crit(String field, String op, String value) {
        return "<criterion><field>" + field + "</field><operator>" + op + "</operator><value>" + value + "</value></criterion>";
    }

    /** An action of this type with key/value props. */
    static String act(String type, String... props) {
        // Each key/value pair becomes one prop element; with no pairs the action has only its
        // type.
        StringBuilder sb = new StringBuilder("<action><type>" + type + "</type>");
        for (int i = 0; i + 1 < props.length; i += 2) {
            sb.append("<prop><key>").append(props[i]).append("</key><value>").append(props[i + 1]).append("</value></prop>");
        }
        return sb.append("</action>").toString();
    }

    /** Creates and activates a definition, asserting both succeed. */
    static void activeDef(String xml) throws Exception {
        // Only the status of the reply is checked. The id to activate is read back from the given
        // XML, so it must contain exactly the id the definition was saved under.
        assertEquals("0", value(TestEngine.get().main("createEventDefinition", xml), "status"));
        String id = value(xml, "id");
        assertEquals("0", value(TestEngine.get().main("activateEventDef", "<eventDefId>" + id + "</eventDefId>"), "status"));
    }

    /**
     * Syslog lines "message" from host, sent now a few ms apart (the window rules keep one
     * timestamp per millisecond).
     */
    static void send(String host, String... messages) throws Exception {
        // The timestamp has no year and only second precision, so every line of one call shares
        // it. The 20 ms sleep gives each line its own arrival millisecond instead.
        String now = new SimpleDateFormat("MMM d HH:mm:ss", Locale.US).format(new Date());
        for (String message : messages) {
            TestEngine.get().syslog("<38>" + now + " " + host + " app[7]: " + message);
            Thread.sleep(20);
        }
    }

    /** The _raw texts of the event/alert entries that the definition fed back, once at least min exist. */
    static List<String> fedBack(String eventDefId, String eventType, long min) throws Exception {
        // The query selects the entries a definition produced and their type (event or alert).
        // hits first waits until at least min such entries are indexed.
        String q = "_eventdef:" + eventDefId + " AND _eventtype:" + eventType;
        TestEngine eng = TestEngine.get();
        eng.hits(q, min);
        // Only rows 0 to 50 are read. Splitting the reply on field elements and keeping those
        // whose name is _raw collects one raw text per row, which for fed-back entries is the
        // definition's filled desc.
        String res = eng.main("getSearchResult", "<searchId>" + eng.searchDone(q) + "</searchId><startRow>0</startRow><endRow>50</endRow>");
        List<String> raws = new ArrayList<String>();
        for (String f : res.split("<field>")) {
            if (f.startsWith("<name>_raw</name>")) {
                raws.add(value(f, "value"));
            }
        }
        return raws;
    }

    /** Hits of the query now, without waiting for more. */
    static long count(String query) throws Exception {
        // Unlike fedBack this does not wait, so callers sleep first when they need to show that
        // nothing more arrived.
        String id = TestEngine.get().searchDone(query);
        return Long.parseLong(value(TestEngine.get().main("getSearchMetaData", "<searchId>" + id + "</searchId>"), "hits"));
    }

    private static List<MimeMessage> mailsTo(String to, int min) throws Exception {
        List<MimeMessage> res = new ArrayList<MimeMessage>();
        // Polls up to 50 times, 200 ms apart, about 10 s in all. The list is rebuilt from every
        // received message each round, and matching uses only the first recipient. If min is never
        // reached, the shorter list is returned and the caller's size assertion fails.
        for (int i = 0; i < 50 && res.size() < min; i++) {
            res.clear();
            for (MimeMessage m : smtp.getReceivedMessages()) {
                if (to.equals(m.getAllRecipients()[0].toString())) {
                    res.add(m);
                }
            }
            Thread.sleep(200);
        }
        return res;
    }

    @Test
    public void createGetAndModifyKeepTheDefinitionsFile() throws Exception {
        // Created inactive: get returns active false until activateEventDef is called.
        String xml = def("evj_file", "Single", "criteria", crit("evj_field", "equals", "x"), "desc", "first");
        assertEquals("0", value(te.main("createEventDefinition", xml), "status"));
        String got = te.main("getEventDefinitions", "<ids>evj_file</ids>");
        assertEquals("evj_file", value(got, "id"));
        assertEquals("false", value(got, "active"));
        assertEquals("first", value(got, "desc"));

        assertEquals("0", value(te.main("modifyEventDefinition", xml.replace("first", "second")), "status"));
        assertEquals("second", value(te.main("getEventDefinitions", "<ids>evj_file</ids>"), "desc"));
        // The modified desc must also reach eventdefinitions.xml in the config directory, stored
        // as an eventdef element with an id attribute.
        String file = new String(Files.readAllBytes(new File(te.cfgDir, "eventdefinitions.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(file.contains("<eventdef id=\"evj_file\"") && file.contains("<desc>second</desc>"));

        // the fields of its criteria are offered for new criteria
        assertTrue(values(te.main("getFieldsForEventCriteria", ""), "name").contains("evj_field"));

        // mistakes the jobs check: an unknown rule, an operator the definitions file cannot hold
        // (or it would no longer load), a definition that does not exist
        SimpleValue bad = new SimpleValue(te.main("createEventDefinition", xml.replace("evj_file", "evj_bad").replace("Single", "Triple")));
        assertEquals("1", bad.status);
        assertEquals("EventDefinition ?rule:Triple", bad.value);
        bad = new SimpleValue(te.main("createEventDefinition", def("evj_pbad", "Pair", "criteria", crit("message", "regexp",
                ".*open.*"), "desc", "open", "criteria2", crit("message", "like", "close"), "desc2", "closed")));
        assertEquals("1", bad.status);
        assertEquals("EventDefinition criteria2 ?operator:like", bad.value);
        assertEquals("2", value(te.main("modifyEventDefinition", xml.replace("evj_file", "evj_none")), "status"));
        assertEquals("-1", value(te.main("activateEventDef", "<eventDefId>evj_none</eventDefId>"), "status"));
        assertEquals("-1", value(te.main("deactivateEventDef", "<eventDefId>evj_none</eventDefId>"), "status"));
    }

    /**
     * Holds the status and value elements of one reply, so an error can be checked on both.
     */
    private static final class SimpleValue {
        final String status;
        final String value;

        SimpleValue(String xml) {
            status = value(xml, "status");
            value = value(xml, "value");
        }
    }

    @Test
    public void activeSingleRuleMailsAndFeedsAnEventBack() throws Exception {
        // The mail subject and the event's who field are filled from the entry's host. The empty
        // field:program does not blank the program: the query below still finds program:app, taken
        // from the app[7] tag of the syslog line.
        activeDef(def("evj_mail", "Single", "criteria", crit("message", "regexp", ".*evj-mail.*"),
                "desc", "mail from ${host}", "actions", act("mail", "to", "evj@example.com", "subject", "evj ${host}")
                        + act("event", "field:who", "${host}", "field:program", "")));
        send("evjm1", "evj-mail once");

        List<MimeMessage> mails = mailsTo("evj@example.com", 1);
        assertEquals(1, mails.size());
        assertEquals("evj evjm1", mails.get(0).getSubject());
        // The mail body carries the filled description after the text Event desc:.
        assertTrue(((String) mails.get(0).getContent()).contains("Event desc: mail from evjm1"));
        assertEquals(1, te.hits("_eventdef:evj_mail AND who:evjm1 AND program:app", 1));
        assertEquals("[mail from evjm1]", fedBack("evj_mail", "event", 1).toString());
    }

    @Test
    public void deactivatedDefinitionStopsFiringAndIsStored() throws Exception {
        String q = "_eventdef:evj_off";
        activeDef(def("evj_off", "Single", "criteria", crit("message", "regexp", ".*evj-off.*"), "desc", "off ${host}",
                "actions", act("event")));
        send("evjo1", "evj-off first");
        assertEquals(1, te.hits(q, 1));

        assertEquals("0", value(te.main("deactivateEventDef", "<eventDefId>evj_off</eventDefId>"), "status"));
        assertEquals("false", value(te.main("getEventDefinitions", "<ids>evj_off</ids>"), "active"));
        send("evjo2", "evj-off second");
        // Waiting until both syslog lines are indexed proves the second one arrived. The extra 1.5
        // s gives the inactive definition time it would have needed to fire, so the count staying
        // at 1 shows it did not.
        assertEquals(2, te.hits("evj-off", 2));
        Thread.sleep(1500);
        assertEquals(1, count(q));

        // activating again takes the stored row back into use
        assertEquals("0", value(te.main("activateEventDef", "<eventDefId>evj_off</eventDefId>"), "status"));
        send("evjo3", "evj-off third");
        assertEquals(2, te.hits(q, 2));
    }

    @Test
    public void customActionsAreAddedRunAndRemoved() throws Exception {
        activeDef(def("evj_cust", "Single", "criteria", crit("message", "regexp", ".*evj-cust.*"), "desc", "cust ${host}"));
        String props = "<actionProps><prop><key>field:who</key><value>${host}</value></prop></actionProps>";
        // Only the action lists named actions and actions2 are accepted; the list name other gives
        // status -2.
        assertEquals("-2", value(te.main("addEventDefCustomAction", "<eventDefId>evj_cust</eventDefId><list>other</list><action>alert</action>" + props), "status"));
        assertEquals("0", value(te.main("addEventDefCustomAction", "<eventDefId>evj_cust</eventDefId><list>actions</list><action>alert</action>" + props), "status"));

        String got = te.main("getEventDefinitions", "<ids>evj_cust</ids>");
        // The id is read from the first id after custom_actions, because the definition's own id
        // comes earlier in the reply. A real id is never "0".
        String actionId = value(got.substring(got.indexOf("<custom_actions>")), "id");
        assertFalse("0".equals(actionId));
        send("evjc1", "evj-cust one");
        // The definition has no actions of its own, so the alert entry can only come from the
        // custom action.
        assertEquals("[cust evjc1]", fedBack("evj_cust", "alert", 1).toString());

        assertEquals("0", value(te.main("removeEventDefCustomAction", "<eventDefId>evj_cust</eventDefId><actionId>" + actionId + "</actionId>"), "status"));
        assertFalse(te.main("getEventDefinitions", "<ids>evj_cust</ids>").contains("<custom_actions>"));
        send("evjc2", "evj-cust two");
        assertEquals(2, te.hits("evj-cust", 2));
        Thread.sleep(1500);
        // After removal the second matching line is indexed but produces nothing, leaving one
        // entry for the definition.
        assertEquals(1, count("_eventdef:evj_cust"));

        // an action of the second list is found and removed too
        assertEquals("0", value(te.main("addEventDefCustomAction", "<eventDefId>evj_cust</eventDefId><list>actions2</list><action>alert</action>" + props), "status"));
        got = te.main("getEventDefinitions", "<ids>evj_cust</ids>");
        actionId = value(got.substring(got.indexOf("<custom_actions2>")), "id");
        assertEquals("0", value(te.main("removeEventDefCustomAction", "<eventDefId>evj_cust</eventDefId><actionId>" + actionId + "</actionId>"), "status"));
        assertFalse(te.main("getEventDefinitions", "<ids>evj_cust</ids>").contains("<custom_actions2>"));
    }

    @Test
    public void failedLoginAuditEventReachesTheEventer() throws Exception {
        // The criteria need both the audit event id and the user name, so only this test's failed
        // login matches.
        activeDef(def("evj_login", "Single", "criteria", "<and>" + crit("event_id", "equals", "1151")
                + crit("user_name", "equals", "evjmallory") + "</and>", "desc", "failed login of ${user_name}",
                "actions", act("mail", "to", "evj-sec@example.com", "subject", "login ${user_name}") + act("event")));
        // A wrong password makes login return null. The test relies on the engine emitting an
        // audit entry for that failure, which the definition then matches.
        assertEquals(null, te.login("evjmallory", "guess"));

        List<MimeMessage> mails = mailsTo("evj-sec@example.com", 1);
        assertEquals(1, mails.size());
        assertEquals("login evjmallory", mails.get(0).getSubject());
        assertEquals("[failed login of evjmallory]", fedBack("evj_login", "event", 1).toString());
    }
}
