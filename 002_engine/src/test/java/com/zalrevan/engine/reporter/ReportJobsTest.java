/*
 * Drives the engine's report calls end to end against a shared TestEngine. Class setup starts a
 * GreenMail SMTP server on the engine's SMTP port, stores the rpj_main definition and feeds three
 * syslog lines. Each test then sets jobs through job, waits for their run through finished and
 * reads the output through file. Every job on rpj_main reads the same three entries, so counts
 * such as Total rows: 3 rest on that setup. Reports created here stay on the engine, which is why
 * job reads the newest report id instead of counting reports.
 */
package com.zalrevan.engine.reporter;

import static com.zalrevan.engine.TestEngine.value;
import static com.zalrevan.engine.TestEngine.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.zalrevan.engine.TestEngine;
import com.zalrevan.engine.util.Mailer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Report definitions and report jobs over SOAP: rpj_main (text, a statistic chart and the rpj-*
 * syslog entries) run now, once and repeated, as PDF and CSV, mailed to GreenMail, and read back.
 */
public class ReportJobsTest {

    private static TestEngine te;
    /**
     * Receives the mailed reports. It must be listening before any job with an email address is
     * set.
     */
    private static GreenMail smtp;

    @BeforeClass
    public static void definitionEntriesAndSmtp() throws Exception {
        te = TestEngine.get();
        // Bound to loopback on te.smtpPort, so mail the engine sends arrives here.
        smtp = new GreenMail(new ServerSetup(te.smtpPort, "127.0.0.1", "smtp"));
        smtp.start();
        assertEquals("0", value(te.main("createReportDefinition", def("rpj_main", "rpj report")), "status"));
        // Syslog timestamps carry no year and use English month names, hence this pattern with
        // Locale.US. Using the current time keeps the entries inside ranges such as -60m, d and
        // -24h.
        String now = new SimpleDateFormat("MMM d HH:mm:ss", Locale.US).format(new Date());
        te.syslog("<13>" + now + " rpj-one sshd[1]: first", "<13>" + now + " rpj-one sshd[1]: second",
                "<13>" + now + " rpj-two su[2]: third");
        // All three entries must be searchable before any test runs, because the query sections
        // expect exactly three rows.
        assertEquals(3, te.hits("host:rpj*", 3));
    }

    @AfterClass
    public static void stopSmtp() {
        smtp.stop();
    }

    /**
     * Builds one name/value parameter element of a report section and inserts the value as it is.
     */
    private static String p(String name, String value) {
        return "<parameter><name>" + name + "</name><value>" + value + "</value></parameter>";
    }

    /**
     * Builds a definition of three sections: a text, a bar chart of the syslog_by_host statistic
     * split by host, and a query over the rpj hosts that lists rows 0 to 50 with the host, program
     * and message fields.
     */
    private static String def(String id, String name) {
        return "<reportdefinition><id>" + id + "</id><name>" + name + "</name><description>rpj hosts</description>"
                + "<reportsection><type>text</type><parameters>" + p("text", "The rpj hosts.") + "</parameters></reportsection>"
                + "<reportsection><type>stat</type><parameters>" + p("statDefId", "syslog_by_host") + p("dimension", "host")
                + p("type", "bar") + "</parameters></reportsection>"
                + "<reportsection><type>query</type><parameters>" + p("query", "host:rpj*") + p("startRow", "0")
                + p("endRow", "50") + p("fieldList", "host,program,message") + "</parameters></reportsection></reportdefinition>";
    }

    /** Sets a job on rpj_main and returns the id of the report it stored. */
    private static int job(String params) throws Exception {
        return job("rpj_main", params);
    }

    private static int job(String reportDefId, String params) throws Exception {
        // The new report's id is taken as the last id that getReport lists for the definition.
        // This relies on that order, and on no other job being set on the same definition in the
        // meantime.
        assertEquals("0", value(te.main("setReportJob", "<reportDefId>" + reportDefId + "</reportDefId>" + params), "status"));
        List<String> ids = values(te.main("getReport", "<uuid>" + reportDefId + "</uuid>"), "id");
        return Integer.parseInt(ids.get(ids.size() - 1));
    }

    /** The history of a report once its run has ended. */
    private static String finished(int reportId) throws Exception {
        String xml = "";
        // Polls every 100 ms, at most 100 times (about 10 s), until the history shows an endTime.
        // On timeout it returns the last reply, and the caller's assertions fail there.
        for (int i = 0; i < 100 && value(xml, "endTime") == null; i++) {
            Thread.sleep(100);
            xml = te.main("getReportHistoryByReportID", "<report_id>" + reportId + "</report_id>");
        }
        return xml;
    }

    private static File file(String history) {
        // reportPath is a file name relative to data/reports under the engine's configuration
        // directory.
        return new File(te.cfgDir, "data/reports/" + value(history, "reportPath"));
    }

    @Test
    public void reportDefinitions() throws Exception {
        String all = te.main("getReportDefinitions", "");
        assertTrue(values(all, "id").contains("rpj_main"));
        // syslog_messages is a definition the engine holds besides the ones created here.
        assertTrue(values(all, "id").contains("syslog_messages"));

        assertEquals("0", value(te.main("createReportDefinition", def("rpj_tmp", "tmp")), "status"));
        // The definition is found by its id and its name is replaced, both in the listed
        // definitions and in reportdefinitions.xml.
        assertEquals("0", value(te.main("modifyReportDefinition", def("rpj_tmp", "tmp renamed")), "status"));
        assertTrue(values(te.main("getReportDefinitions", ""), "name").contains("tmp renamed"));
        File defs = new File(te.cfgDir, "reportdefinitions.xml");
        assertTrue(new String(Files.readAllBytes(defs.toPath()), StandardCharsets.UTF_8).contains("<name>tmp renamed</name>"));

        assertEquals("0", value(te.main("deleteReportDefinition", "<id>rpj_tmp</id>"), "status"));
        assertFalse(values(te.main("getReportDefinitions", ""), "id").contains("rpj_tmp"));
        // Deleting a definition must also drop it from the stored file.
        assertFalse(new String(Files.readAllBytes(defs.toPath()), StandardCharsets.UTF_8).contains("rpj_tmp"));

        // Removing the type element of the text section makes the definition invalid, which gives
        // status 1 and a message naming the missing field.
        String noType = te.main("createReportDefinition", def("rpj_bad", "bad").replace("<type>text</type>", ""));
        assertEquals("1", value(noType, "status"));
        assertEquals("ReportDefinition reportsection ?type", value(noType, "value"));
    }

    @Test
    public void pdfNowMailed() throws Exception {
        // Runs at once over the current year as a PDF. The second address is not valid, yet the
        // run still ends with status 0 and mails the valid one.
        int id = job("<runOption>now</runOption><dateRange>y</dateRange><contentType>pdf</contentType>"
                + "<email>rpj@example.com, not-an-address</email>");
        String history = finished(id);
        // The run's own status is the second status element of the history reply.
        assertEquals("0", values(history, "status").get(1));
        byte[] pdf = Files.readAllBytes(file(history).toPath());
        // A PDF file starts with the bytes %PDF.
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));

        // Waits up to 10 s for at least one mail.
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage mail = null;
        // Other mails may arrive too, so the test keeps the one sent to the valid address with the
        // report's subject. If several match, the last one wins.
        for (MimeMessage m : smtp.getReceivedMessages()) {
            if ("rpj@example.com".equals(m.getAllRecipients()[0].toString()) && m.getSubject().endsWith("rpj report")) {
                mail = m;
            }
        }
        assertEquals("ZalreVan report: rpj report", mail.getSubject());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        // Part 0 is the text body naming the run option. Part 1 is the attached report, which has
        // the file's name and the same length as the file.
        assertTrue(((String) parts.getBodyPart(0).getContent()).contains("Run option: NOW"));
        BodyPart attached = parts.getBodyPart(1);
        assertEquals(value(history, "reportPath"), attached.getFileName());
        assertEquals(pdf.length, attached.getInputStream().readAllBytes().length);
    }

    @Test
    public void csvOnceAndRepeatedRuns() throws Exception {
        // All scheduled and custom times below are offsets from this one instant.
        long now = System.currentTimeMillis();
        // dateRange d in the Budapest zone is the current day there, which contains the entries
        // fed during setup.
        int csv = job("<runOption>now</runOption><dateRange>d</dateRange><timeZone>Europe/Budapest</timeZone><contentType>csv</contentType>");
        String history = finished(csv);
        String text = new String(Files.readAllBytes(file(history).toPath()), StandardCharsets.UTF_8);
        // CSV lines end in CRLF. Each query section starts with a #Query line giving the query and
        // its row count, followed by the field list as a header.
        assertTrue(text, text.startsWith("#Query: \"host:rpj*\". Total rows: 3\r\nhost,program,message\r\n"));
        // The message field keeps the program and pid, so the third entry's row reads su[2]:
        // third.
        assertTrue(text, text.contains("rpj-two,su,su[2]: third\r\n"));

        // Scheduled 1.5 s ahead, over a custom one-second range that ends at now.
        int once = job("<runOption>once</runOption><scheduledTime>" + (now + 1500) + "</scheduledTime><dateRange>custom</dateRange>"
                + "<customFrom>" + (now - 1000) + "</customFrom><customTo>" + now + "</customTo><contentType>csv</contentType>");
        history = finished(once);
        assertEquals("0", values(history, "status").get(1));
        // The history's fromTime is the customFrom that was given, and the run does not start
        // before its scheduled time.
        assertEquals(String.valueOf(now - 1000), value(history, "fromTime"));
        assertTrue(Long.parseLong(value(history, "startTime")) >= now + 1500);

        // A daily repeat that starts 2.5 s ahead, over the rolling -24h range.
        int daily = job("<runOption>scheduled</runOption><scheduledTime>" + (now + 2500) + "</scheduledTime><repeat>daily</repeat>"
                + "<dateRange>-24h</dateRange><contentType>pdf</contentType>");
        history = finished(daily);
        assertEquals("0", values(history, "status").get(1));
        long start = Long.parseLong(value(history, "startTime"));
        // -24h ends at the run's start, so fromTime = startTime − 86,400,000 ms.
        assertEquals(start - 86400000L, Long.parseLong(value(history, "fromTime")));
        String report = te.main("getReport", "<uuid>rpj_main</uuid>");
        // getReport lists each report's id, repeat and runOption together, in that order.
        assertTrue(report.contains("<id>" + daily + "</id><repeat>daily</repeat><runOption>scheduled</runOption>"));
    }

    @Test
    public void querySectionsOfCsvAndPdfWithTags() throws Exception {
        StringBuilder def = new StringBuilder("<reportdefinition><id>rpj_sections</id><name>rpj sections</name>");
        for (String query : new String[] {"host:rpj-one", "host:rpj-two", "host:rpj-none"}) {
            def.append("<reportsection><type>query</type><parameters>").append(p("query", query)).append(p("startRow", "0"))
                    .append(p("endRow", "50")).append(p("fieldList", "host,_tag")).append("</parameters></reportsection>");
        }
        assertEquals("0", value(te.main("createReportDefinition", def + "</reportdefinition>"), "status"));

        // every section adds to the file, one without hits its title and header
        String history = finished(job("rpj_sections", "<runOption>now</runOption><dateRange>-60m</dateRange><contentType>csv</contentType>"));
        // Each rpj-one entry gives one row. _tag comes out as syslog for entries fed over syslog.
        assertEquals("#Query: \"host:rpj-one\". Total rows: 2\r\nhost,_tag\r\nrpj-one,syslog\r\nrpj-one,syslog\r\n"
                + "#Query: \"host:rpj-two\". Total rows: 1\r\nhost,_tag\r\nrpj-two,syslog\r\n"
                + "#Query: \"host:rpj-none\". Total rows: 0\r\nhost,_tag\r\n",
                new String(Files.readAllBytes(file(history).toPath()), StandardCharsets.UTF_8));

        history = finished(job("rpj_sections", "<runOption>now</runOption><dateRange>-60m</dateRange><contentType>pdf</contentType>"));
        // iText reads the file back. Its pages are numbered from 1.
        PdfReader pdf = new PdfReader(file(history).getPath());
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= pdf.getNumberOfPages(); i++) {
            text.append(PdfTextExtractor.getTextFromPage(pdf, i));
        }
        // The extracted text separates the host and _tag columns with a space.
        assertTrue(text.toString(), text.toString().contains("rpj-two syslog"));
    }

    /** A mailer that stores each mail over IMAP, as a mailed report is stored, closes each connection. */
    @Test
    public void mailerStoresOverImapAndCloses() throws Exception {
        // A separate GreenMail with SMTP and IMAP on free ports, so the class-level SMTP server
        // plays no part here.
        int imapPort = TestEngine.freePort();
        GreenMail mail = new GreenMail(new ServerSetup[] {new ServerSetup(TestEngine.freePort(), "127.0.0.1", "smtp"),
                new ServerSetup(imapPort, "127.0.0.1", "imap")});
        mail.start();
        try {
            // The account the mailer logs in to over IMAP, with the user and password set below.
            // Its inbox receives the stored copies.
            GreenMailUser user = mail.setUser("store@example.com", "store", "storepw");
            Properties props = new Properties();
            props.setProperty(Mailer.PK_SMTP_HOST, "127.0.0.1");
            props.setProperty(Mailer.PK_SMTP_PORT, String.valueOf(mail.getSmtp().getPort()));
            props.setProperty(Mailer.PK_EMAIL_FROM, "zalrevan@example.com");
            // Setting PK_STORE to true makes each send also put the mail into the IMAP account
            // configured next.
            props.setProperty(Mailer.PK_STORE, "true");
            props.setProperty(Mailer.PK_IMAP_HOST, "127.0.0.1");
            props.setProperty(Mailer.PK_IMAP_PORT, String.valueOf(imapPort));
            props.setProperty(Mailer.PK_IMAP_USER, "store");
            props.setProperty(Mailer.PK_IMAP_PASSWORD, "storepw");
            Mailer mailer = Mailer.create(props);
            for (int i = 0; i < 3; i++) {
                mailer.send("rpj@example.com", "rpj stored " + i, "text");
            }
            // Three sends leave three messages in the inbox.
            assertEquals(3, mail.getManagers().getImapHostManager().getInbox(user).getMessageCount());
            // No connection to the IMAP port may still be established after the sends.
            assertEquals(0, established(imapPort));
        } finally {
            mail.stop();
        }
    }

    /** Connections to the port that the kernel lists as established (state 01 in /proc/net/tcp*). */
    private static int established(int port) throws Exception {
        int n = 0;
        // Both the IPv4 and the IPv6 tables are scanned, so a connection counts over either
        // protocol.
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.readAllLines(Paths.get(table))) {
                // After splitting, the columns are sl, local address, remote address and state.
                // The header line has the texts rem_address and st there, so it never matches.
                String[] cols = line.trim().split("\\s+");
                // The port appears as four upper-case hex digits after the colon of the remote
                // address; port 3143, for example, becomes :0C47. State 01 is ESTABLISHED.
                // Matching the remote side counts client connections made to the IMAP server.
                if (cols[2].endsWith(String.format(":%04X", port)) && "01".equals(cols[3])) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void setReportJobMistakes() throws Exception {
        // An unknown definition id gives status -1.
        assertEquals("-1", value(te.main("setReportJob", "<reportDefId>rpj_none</reportDefId><runOption>now</runOption>"
                + "<dateRange>d</dateRange><contentType>pdf</contentType>"), "status"));
        // Each case is valid except for one field, paired with the status it must give: -2 for an
        // unknown run option, -3 for a custom range whose from is after its to or for an unknown
        // range, -4 for once without a scheduledTime, -5 for an unknown repeat, and -6 for an
        // unknown time zone.
        String[][] bad = {
            {"-2", "<runOption>sometimes</runOption><dateRange>d</dateRange>"},
            {"-3", "<runOption>now</runOption><dateRange>custom</dateRange><customFrom>9</customFrom><customTo>5</customTo>"},
            {"-3", "<runOption>now</runOption><dateRange>-2d</dateRange>"},
            {"-4", "<runOption>once</runOption><dateRange>d</dateRange>"},
            {"-5", "<runOption>scheduled</runOption><scheduledTime>1</scheduledTime><repeat>hourly</repeat><dateRange>d</dateRange>"},
            {"-6", "<runOption>now</runOption><dateRange>d</dateRange><timeZone>Mars/Base</timeZone>"},
        };
        int before = values(te.main("getReport", "<uuid>rpj_main</uuid>"), "id").size();
        for (String[] b : bad) {
            String res = te.main("setReportJob", "<reportDefId>rpj_main</reportDefId>" + b[1] + "<contentType>pdf</contentType>");
            // The failing case's parameters serve as the assertion message.
            assertEquals(b[1], b[0], value(res, "status"));
        }
        // Rejected jobs must store no report.
        assertEquals(before, values(te.main("getReport", "<uuid>rpj_main</uuid>"), "id").size());
    }

    @Test
    public void readAndDeleteReports() throws Exception {
        int id = job("<runOption>now</runOption><dateRange>-60m</dateRange><contentType>csv</contentType>");
        String history = finished(id);
        // The search starts at the reportHistory element, so the history's own id is read rather
        // than an earlier id in the reply.
        String historyId = value(history.substring(history.indexOf("<reportHistory>")), "id");
        assertTrue(values(te.main("getReportHistoryByReportDefUUID", "<uuid>rpj_main</uuid>"), "reportPath")
                .contains(value(history, "reportPath")));

        // getReportFile returns the file base64-encoded, along with its name and content type. The
        // MIME decoder accepts line breaks inside the encoding.
        String file = te.main("getReportFile", "<id>" + historyId + "</id>");
        assertEquals("text/plain", value(file, "fileContentType"));
        assertEquals(value(history, "reportPath"), value(file, "fileName"));
        assertTrue(new String(Base64.getMimeDecoder().decode(value(file, "fileContent")), StandardCharsets.UTF_8)
                .startsWith("#Query: \"host:rpj*\""));
        // An unknown history id yields no file name.
        assertEquals(null, value(te.main("getReportFile", "<id>-5</id>"), "fileName"));

        // Deleting the history removes its report path but keeps the report itself.
        assertEquals("0", value(te.main("deleteReportHistoryById", "<id>" + historyId + "</id>"), "status"));
        assertEquals(null, value(te.main("getReportHistoryByReportID", "<report_id>" + id + "</report_id>"), "reportPath"));
        assertTrue(values(te.main("getReport", "<uuid>rpj_main</uuid>"), "id").contains(String.valueOf(id)));

        int other = job("<runOption>now</runOption><dateRange>-60m</dateRange><contentType>csv</contentType>");
        finished(other);
        // Deleting a report removes the report together with its history.
        assertEquals("0", value(te.main("deleteReportById", "<id>" + other + "</id>"), "status"));
        assertFalse(values(te.main("getReport", "<uuid>rpj_main</uuid>"), "id").contains(String.valueOf(other)));
        assertEquals(null, value(te.main("getReportHistoryByReportID", "<report_id>" + other + "</report_id>"), "reportPath"));
    }
}
