/*
 * Drives the engine's main SOAP operations for searches, index statistics, index management and
 * query definitions, plus a few index classes called directly, against syslog lines sent once
 * before any test runs. feed() sends those lines, waits until they can be searched and fills the
 * shared times list with the four sjta/sjtb timestamps, which later tests use as date bounds and
 * expected values. Each search goes through search(), which starts a job and polls its metadata
 * until FINISHED. result(), hits() and the other operations then read the job by its id, and
 * fields() pulls record values out of the XML reply. Some tests write their own Lucene index dirs
 * with IndexWriter and hand them to the engine or to the index classes.
 */
package com.zalrevan.engine.ais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrevan.engine.TestEngine;
import com.zalrevan.engine.config.EngineConfigParser;
import com.zalrevan.engine.config.LWriterConfig;
import com.zalrevan.engine.ws.common.QueryDefinition;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRefBuilder;
import org.apache.lucene.util.NumericUtils;
import org.apache.lucene.util.Version;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search, index and query definition jobs of the main endpoint, on syslog lines fed to the
 * sample collector.
 */
public class SearchJobsTest {

    /**
     * Matches exactly the four sjta and sjtb entries and leaves out sjtc and sjtmail, which the
     * sort, range and timeline tests rely on.
     */
    private static final String AB = "host:sjta OR host:sjtb";
    /**
     * One engine shared by every test of the class and set once in feed().
     */
    private static TestEngine te;
    /** __timestamp of the four sjta/sjtb entries, oldest first. */
    private static List<Long> times = new ArrayList<Long>();

    @BeforeClass
    public static void feed() throws Exception {
        // Probe lines use host probesjt, which the host:sjt* prefix query below does not match, so
        // they never disturb that count.
        te = TestEngine.get();
        // the UDP collector may not listen yet right after the start: probe until a line gets in
        for (int i = 0; i < 6; i++) {
            // Six probes 500 ms apart give the collector about three seconds to bind.
            te.syslog("<34>Mar  1 09:00:00 probesjt probe: up?");
            Thread.sleep(500);
        }
        // At least one probe must have arrived before the real lines are sent.
        assertTrue(te.hits("host:probesjt", 1) > 0);
        // Four sjta/sjtb entries on four consecutive days, one a day, plus one sjtc entry that AB
        // leaves out; the one-day spacing gives each entry its own bucket at a one-day timeline
        // width.
        te.syslog("<34>Mar  1 10:00:01 sjta sshd[101]: Accepted password for alice from 10.0.0.1 port 22 ssh2",
                "<34>Mar  2 11:00:02 sjta sshd[102]: Failed password for bob from 10.0.0.2 port 22 ssh2",
                "<34>Mar  3 12:00:03 sjtb cron[103]: job started for carol",
                "<34>Mar  4 13:00:04 sjtb sshd[104]: Accepted password for dave from 10.0.0.4 port 22 ssh2",
                "<34>Mar  5 14:00:05 sjtc kernel: disk full on /var");
        // One queue id shared by five postfix lines, which the postfix_accounting modifier joins
        // into a single record.
        String q = "7A1B2C3D";
        te.syslog("<22>Mar  6 09:00:00 sjtmail postfix/smtpd[201]: " + q + ": client=mx.example.com[192.0.2.5]",
                "<22>Mar  6 09:00:01 sjtmail postfix/cleanup[202]: " + q + ": message-id=<abc@example.com>",
                "<22>Mar  6 09:00:02 sjtmail postfix/qmgr[203]: " + q + ": from=<ann@example.com>, size=1234, nrcpt=1 (queue active)",
                "<22>Mar  6 09:00:03 sjtmail postfix/smtp[204]: " + q + ": to=<bob@example.org>, relay=none, status=sent (250 ok)",
                "<22>Mar  6 09:00:04 sjtmail postfix/qmgr[203]: " + q + ": removed");
        assertEquals(5, te.hits("host:sjtmail", 5));
        // host:sjt* matches the five sjtmail lines and the five sjta/sjtb/sjtc lines, 10 in all;
        // subtracting the sjtmail five checks that every line of the first batch arrived.
        assertEquals(5, te.hits("host:sjt*", 10) - 5);
        // Rows 0 to 9 cover all four AB entries, and they come back oldest first, the default
        // order that searchMatchesSortsAndCutsByDateRange checks.
        String all = result(search(AB, null, null, null), 0, 9);
        for (String t : fields(all, "_timestamp")) {
            times.add(Long.parseLong(t));
        }
        // Later tests index times[0] to times[3], so exactly four values are needed.
        assertEquals(4, times.size());
    }

    /** Starts a search and waits until it has finished; returns its id. */
    private static String search(String query, String sortBy, Long from, Long to) throws Exception {
        // Optional elements are left out entirely when null rather than sent empty; the searchId
        // is taken from the reply before the job has finished.
        String id = TestEngine.value(te.main("search", "<query>" + query + "</query>" + (sortBy == null ? "" : "<sortBy>" + sortBy + "</sortBy>")
                + (from == null ? "" : "<fromDate>" + from + "</fromDate>") + (to == null ? "" : "<toDate>" + to + "</toDate>")), "searchId");
        // Polls at most 100 times, 50 ms apart (about five seconds), and returns the id even if
        // the state never reaches FINISHED, so a slow search shows up as a wrong count in the
        // caller's assertion.
        for (int i = 0; i < 100 && !"FINISHED".equals(TestEngine.value(meta(id), "state")); i++) {
            Thread.sleep(50);
        }
        return id;
    }

    private static String meta(String id) throws Exception {
        // The metadata reply carries both the job state and its hit count.
        return te.main("getSearchMetaData", "<searchId>" + id + "</searchId>");
    }

    private static String result(String id, int startRow, int endRow) throws Exception {
        // startRow and endRow are row indexes with the end included: rows 1 to 2 give two records
        // in getSearchResultPagesRows.
        return te.main("getSearchResult", "<searchId>" + id + "</searchId><startRow>" + startRow + "</startRow><endRow>" + endRow + "</endRow>");
    }

    private static long hits(String id) throws Exception {
        // hits comes from the metadata, not from counting the returned rows, so no page window
        // limits it.
        return Long.parseLong(TestEngine.value(meta(id), "hits"));
    }

    /** The values of one record field, record by record. */
    private static List<String> fields(String xml, String name) {
        // The name goes into the pattern unescaped, and a value stops at the next '<'; for example
        // <name>host</name><value>sjta</value> yields sjta, and matches are collected in document
        // order.
        Matcher m = Pattern.compile("<name>" + name + "</name><value>([^<]*)</value>").matcher(xml);
        List<String> res = new ArrayList<String>();
        while (m.find()) {
            res.add(m.group(1));
        }
        return res;
    }

    @Test
    public void searchMatchesSortsAndCutsByDateRange() throws Exception {
        // Without sortBy the records come oldest first, so the two sjta entries come before the
        // two sjtb ones.
        String asc = result(search(AB, null, null, null), 0, 9);
        assertEquals("[sjta, sjta, sjtb, sjtb]", fields(asc, "host").toString());
        // Index 2 is the third oldest entry, the cron line of sjtb; only the end of _raw is
        // checked.
        assertTrue(fields(asc, "_raw").get(2).endsWith("sjtb cron[103]: job started for carol"));
        // A leading '-' on the sort field reverses the order, newest first.
        assertEquals("[sjtb, sjtb, sjta, sjta]", fields(result(search(AB, "-__logdatetime", null, null), 0, 9), "host").toString());
        // both bounds are inclusive
        assertEquals(2, hits(search(AB, null, times.get(1), times.get(2))));
        // an open end: toDate or fromDate left out
        assertEquals(2, hits(search(AB, null, times.get(2), null)));
        // With only toDate set to times[0], the oldest entry is the only one at or before it.
        assertEquals(1, hits(search(AB, null, null, times.get(0))));
    }

    @Test
    public void getSearchResultPagesRows() throws Exception {
        String id = search(AB, null, null, null);
        // Rows 1 and 2 are the second and third oldest entries, so their timestamps are times[1]
        // and times[2].
        String page = result(id, 1, 2);
        assertEquals("[" + times.get(1) + ", " + times.get(2) + "]", fields(page, "_timestamp").toString());
        assertEquals("1", TestEngine.value(page, "startRow"));
        assertEquals("2", TestEngine.value(page, "endRow"));
        // A window that starts past the last row returns no records, and the reply reports endRow
        // 9 instead of the requested 12.
        String beyond = result(id, 10, 12);
        assertEquals(0, fields(beyond, "host").size());
        assertEquals("9", TestEngine.value(beyond, "endRow"));
    }

    @Test
    public void getSearchTimelineCountsPerBucket() throws Exception {
        String id = search(AB, null, null, null);
        // 86400000 ms is one day; the four entries fall on four different days, so each of the
        // four buckets counts 1.
        String day = te.main("getSearchTimeline", "<searchId>" + id + "</searchId><ms>86400000</ms>");
        assertEquals("[1, 1, 1, 1]", TestEngine.values(day, "v").toString());
        // Bucket starts are multiples of the width: integer division followed by multiplication
        // floors times[0], so 86400000*k + 5000 becomes 86400000*k.
        assertEquals(times.get(0) / 86400000L * 86400000L, Long.parseLong(TestEngine.value(day, "t")));
        // Widths of 7000 ms and 50 ms are refused with status -2 and -3, so a caller must pick a
        // width the timeline accepts.
        assertEquals("-2", TestEngine.value(te.main("getSearchTimeline", "<searchId>" + id + "</searchId><ms>7000</ms>"), "status"));
        assertEquals("-3", TestEngine.value(te.main("getSearchTimeline", "<searchId>" + id + "</searchId><ms>50</ms>"), "status"));
    }

    @Test
    public void exportSearchGivesGzippedCsv() throws Exception {
        String id = search("host:sjtb", null, null, null);
        // timeZone 0 leaves times as logged, so the cron line shows 12:00:03.
        String res = te.main("exportSearch", "<searchId>" + id + "</searchId><startRow>0</startRow><endRow>9</endRow><timeZone>0</timeZone>");
        assertEquals("application/x-gzip", TestEngine.value(res, "fileContentType"));
        // fileContent carries the gzip bytes base64-encoded inside the XML reply.
        byte[] gz = Base64.getDecoder().decode(TestEngine.value(res, "fileContent"));
        String csv = new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes(), StandardCharsets.UTF_8);
        // split drops trailing empty strings, so three elements mean one header row and the two
        // sjtb records, whether or not the CSV ends with CRLF.
        String[] rows = csv.split("\r\n");
        assertEquals(3, rows.length);
        // Header names and values are written in double quotes.
        assertTrue(rows[0].contains("\"host\"") && rows[0].contains("\"_timestamp\"") && rows[0].contains("\"_tag\""));
        assertTrue(rows[1].contains("\"syslog\""));
        // Only the month-day and the time are matched, which leaves the year open.
        assertTrue(rows[1].contains("\"sjtb\"") && rows[1].contains("-03-03 12:00:03.000"));
    }

    @Test
    public void exportSearchWithAnOffsetOfNoZone() throws Exception {
        String id = search("host:sjtb", null, null, null);
        // 5400000 ms is GMT-01:30, which no zone ID has
        String res = te.main("exportSearch", "<searchId>" + id + "</searchId><startRow>0</startRow><endRow>9</endRow><timeZone>5400000</timeZone>");
        byte[] gz = Base64.getDecoder().decode(TestEngine.value(res, "fileContent"));
        String csv = new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes(), StandardCharsets.UTF_8);
        // 12:00:03 shifted by 5400000 ms (an hour and a half) gives 10:30:03, so the offset is
        // applied even though no zone ID fits it.
        assertTrue(csv.split("\r\n")[1].contains("-03-03 10:30:03.000"));
    }

    @Test
    public void exportDataToolSkipsDeletedDocs() throws Exception {
        // A fresh temp dir holds an index of three docs written directly with Lucene.
        File idx = Files.createTempDirectory("sjtexp").toFile();
        try (IndexWriter w = new IndexWriter(FSDirectory.open(idx), new IndexWriterConfig(Version.LUCENE_4_10_4, new KeywordAnalyzer()))) {
            for (int i = 0; i < 3; i++) {
                Document d = new Document();
                // id is indexed but not stored; it is there only so e0 can be deleted by term
                // later.
                d.add(new StringField("id", "e" + i, Field.Store.NO));
                d.add(new StoredField("__file", "f" + i));
                BytesRefBuilder brb = new BytesRefBuilder();
                // __offset and __length are stored as prefix-coded text with shift 0; offsets are
                // 0, 100 and 200 and lengths 10, 11 and 12, and the assertion expects the tool to
                // decode them back to plain numbers.
                NumericUtils.longToPrefixCoded(100L * i, 0, brb);
                d.add(new StoredField("__offset", brb.toBytesRef().utf8ToString()));
                // clear() resets the builder so the length bytes do not follow the offset bytes.
                brb.clear();
                NumericUtils.intToPrefixCoded(10 + i, 0, brb);
                d.add(new StoredField("__length", brb.toBytesRef().utf8ToString()));
                w.addDocument(d);
            }
            // Committing before the delete puts e0 into a segment and then marks it deleted, so
            // the tool meets a deleted doc rather than no doc; closing the writer at the end of
            // the try commits the delete.
            w.commit();
            w.deleteDocuments(new Term("id", "e0"));
        }
        File out = Files.createTempDirectory("sjtexpout").toFile();
        // The arguments are the index dir, then the output dir twice; the listing goes to a file
        // named after the index dir, one path,offset,length line per live doc.
        ExportDataTool.main(new String[] {idx.getPath(), out.getPath(), out.getPath()});
        // e0 is gone, and e1 and e2 appear as out/f1,100,11 and out/f2,200,12; the list's toString
        // joins the two lines with ", ".
        assertEquals("[" + new File(out, "f1") + ",100,11, " + new File(out, "f2") + ",200,12]",
                Files.readAllLines(new File(out, idx.getName()).toPath()).toString());
    }

    /** An index dir of its own with one doc of host sjtown; its info file is DIR.idi. */
    private static LIndexDir ownIndexDir(File dir) throws Exception {
        try (IndexWriter w = new IndexWriter(FSDirectory.open(dir), new IndexWriterConfig(Version.LUCENE_4_10_4, new KeywordAnalyzer()))) {
            Document d = new Document();
            d.add(new StringField("host", "sjtown", Field.Store.YES));
            // __logdatetime is indexed as a numeric field but not stored.
            d.add(new LongField("__logdatetime", 20200202120000L, Field.Store.NO));
            w.addDocument(d);
        }
        // The info file path is the dir path with INFO_EXT appended, so it sits next to the dir
        // rather than inside it.
        return new LIndexDir(dir, "sjtown", new File(dir.getPath() + LIndexDir.INFO_EXT));
    }

    /** The open file descriptors of this JVM on the file. */
    private static int openFds(File file) throws Exception {
        int n = 0;
        // Reads /proc/self/fd, so it only works where that directory exists; each entry is a link
        // whose canonical path is the opened file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (file.getCanonicalPath().equals(fd.getCanonicalPath())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void indexDirResourcesAndInfoFile() throws Exception {
        // The index dir lives inside a fresh temp dir, and its info file ends up in that temp dir
        // as well.
        File dir = new File(Files.createTempDirectory("sjtown").toFile(), "20200202");
        LIndexDir indexDir = ownIndexDir(dir);
        // Opening reader resources writes the info file, and the checks below show that no
        // descriptor on it stays open while the reader is open.
        LIndexDir.IndexRes r = indexDir.createReaderRes();
        File idi = new File(dir.getPath() + LIndexDir.INFO_EXT);
        assertTrue(idi.exists());
        assertEquals(0, openFds(idi));
        r.close();
        LIndexDir.IndexRes w = indexDir.createWriterRes(new LWriterConfig());
        // nothing written since: the index is unchanged
        LIndexDir.IndexRes w2 = w.reopenWriter2Writer();
        // The first writer resource is closed only after the second exists; w2 still searches and
        // finds the single doc afterwards.
        w.close();
        assertEquals(1, w2.searcher().search(new MatchAllDocsQuery(), 1).totalHits);
        w2.close();
    }

    @Test
    public void stopKeepsTheHitsFound() throws Exception {
        // A manager of its own with one reader dir, kept apart from the engine's index.
        TaskEnvManager teMgr = new TaskEnvManager();
        teMgr.attachAsReader(ownIndexDir(new File(Files.createTempDirectory("sjtown").toFile(), "20200303")));
        final List<LIndexDir.IndexRes> reses = new ArrayList<LIndexDir.IndexRes>();
        // Collects the dir's first resource so the test can lock on it.
        teMgr.runTaskSync(acc -> reses.add(acc.elementsDesc().nextElement()));
        // Only a query is given; sort and both date bounds are null.
        SearchJob job = new SearchJob(teMgr, te.cfgDir, "host:sjtown", null, null, null);
        // the search waits for the searcher of the dir while it is stopped
        synchronized (reses.get(0)) {
            // The job starts inside the synchronized block, so its thread blocks on the monitor
            // held here.
            job.start();
            // Waits for a thread named SearchJob in state BLOCKED, which shows the job has reached
            // the monitor before stop is called.
            while (!Thread.getAllStackTraces().keySet().stream().anyMatch(
                    t -> "SearchJob".equals(t.getName()) && t.getState() == Thread.State.BLOCKED)) {
                Thread.sleep(10);
            }
            // stop() comes while the job is still blocked; the monitor is released when the block
            // ends, and the job then runs on.
            job.stop();
        }
        assertTrue(job.procFinished(10000));
        // After the stop the job still reports its one matching doc, and its result still holds
        // it.
        assertEquals(1, job.getHits());
        assertEquals(1, job.resGet().docs.size());
        // Shuts down the manager the test created.
        teMgr.shutDown();
    }

    @Test
    public void stopAndDeleteSearch() throws Exception {
        String id = search(AB, null, null, null);
        te.main("stopSearch", "<searchId>" + id + "</searchId>");
        // After stopSearch on a search that has already finished, the state still reads FINISHED.
        assertEquals("FINISHED", TestEngine.value(meta(id), "state"));
        te.main("deleteSearch", "<searchId>" + id + "</searchId>");
        // Once deleted, the id answers status -1, the same as an id that was never issued in
        // badQueryAndUnknownSearchId.
        assertEquals("-1", TestEngine.value(meta(id), "status"));
    }

    @Test
    public void badQueryAndUnknownSearchId() throws Exception {
        // An unbalanced parenthesis and a top modifier with no field both get status 3.
        assertEquals("3", TestEngine.value(te.main("search", "<query>host:(sjta</query>"), "status"));
        assertEquals("3", TestEngine.value(te.main("search", "<query>host:sjta | top</query>"), "status"));
        // Every search operation answers an unknown id with status -1.
        String no = "<searchId>no-such-search</searchId>";
        assertEquals("-1", TestEngine.value(te.main("getSearchMetaData", no), "status"));
        assertEquals("-1", TestEngine.value(te.main("getSearchResult", no + "<startRow>0</startRow><endRow>9</endRow>"), "status"));
        assertEquals("-1", TestEngine.value(te.main("getSearchTimeline", no + "<ms>60000</ms>"), "status"));
        assertEquals("-1", TestEngine.value(te.main("exportSearch", no + "<startRow>0</startRow><endRow>9</endRow><timeZone>0</timeZone>"), "status"));
    }

    @Test
    public void modifiersNamedInTheQuery() throws Exception {
        // top host counts entries by host, sjtb 2 and sjtc 1, largest first, and the reply names
        // the view in resultView.
        String top = result(search("host:sjtb OR host:sjtc | top host", null, null, null), 0, 9);
        assertEquals("top", TestEngine.value(top, "resultView"));
        assertEquals("[sjtb, sjtc]", fields(top, "fieldNameValue").toString());
        assertEquals("[2, 1]", fields(top, "count").toString());
        // postfix_accounting merges the five sjtmail lines that share one queue id into a single
        // record with its recipient, delivery status and a queue_length of 4.
        String pf = result(search("host:sjtmail | postfix_accounting", null, null, null), 0, 9);
        assertEquals("postfix_accounting", TestEngine.value(pf, "resultView"));
        assertEquals("[7A1B2C3D]", fields(pf, "queue_id").toString());
        assertEquals("[bob@example.org]", fields(pf, "to").toString());
        assertEquals("[sent]", fields(pf, "status").toString());
        assertEquals("[4]", fields(pf, "queue_length").toString());
    }

    @Test
    public void indexStatistics() throws Exception {
        // The text and rank lists line up by position, so indexOf on text finds sjtmail's rank,
        // its five entries.
        String top = te.main("getToptermStat", "<fieldName>host</fieldName><numberOfTerms>100</numberOfTerms>");
        List<String> texts = TestEngine.values(top, "text");
        assertEquals("5", TestEngine.values(top, "rank").get(texts.indexOf("sjtmail")));
        String docs = te.main("getIndexDocStat", "");
        // At least the ten sjt lines from feed() are counted.
        assertTrue(Long.parseLong(TestEngine.value(docs, "numberOfDocs")) >= 10);
        assertTrue(TestEngine.values(docs, "name").contains("host"));
        // one summed entry a field, also over the several segments the batches above wrote
        String fieldStat = te.main("getIndexFieldStat", "");
        assertEquals(1, TestEngine.values(fieldStat, "fieldName").stream().filter("host"::equals).count());
        // When a single term is asked for with prefix sjt, sjtmail's 5 entries outrank sjta and
        // sjtb with 2 each and sjtc with 1.
        String sug = te.main("suggestSearch", "<fieldName>host</fieldName><inputTerm>sjt</inputTerm><numberOfTerms>1</numberOfTerms>");
        assertEquals("[sjtmail]", TestEngine.values(sug, "text").toString());
        assertEquals("[5]", TestEngine.values(sug, "rank").toString());
        // A prefix with no terms gives an empty list rather than an error status.
        assertEquals("[]", TestEngine.values(te.main("suggestSearch",
                "<fieldName>host</fieldName><inputTerm>nosuch</inputTerm><numberOfTerms>5</numberOfTerms>"), "text").toString());
        // The range covers every entry: the lower bound is at or before times[0], and the upper
        // bound is strictly after times[3].
        String range = te.main("getDateRange", "");
        assertTrue(Long.parseLong(TestEngine.value(range, "lowerTime")) <= times.get(0));
        assertTrue(Long.parseLong(TestEngine.value(range, "upperTime")) > times.get(3));
    }

    @Test
    public void indexManagement() throws Exception {
        // an index dir written elsewhere, found when its index is created
        File dir = new File(te.cfgDir, "data/index/sjtidx/20200101");
        // Written straight into the engine's data dir under index sjtidx before that index exists,
        // with a stored __timestamp for the results.
        try (IndexWriter w = new IndexWriter(FSDirectory.open(dir), new IndexWriterConfig(Version.LUCENE_4_10_4, new KeywordAnalyzer()))) {
            Document d = new Document();
            d.add(new StringField("host", "sjtidxhost", Field.Store.YES));
            d.add(new LongField("__logdatetime", 20200101120000L, Field.Store.NO));
            d.add(new StoredField("__timestamp", 1577880000000L));
            w.addDocument(d);
        }
        // The first createIndex succeeds and picks up the dir; a second call for the same name and
        // one for default both return -1.
        assertEquals("0", TestEngine.value(te.main("createIndex", "<indexName>sjtidx</indexName>"), "status"));
        assertEquals("-1", TestEngine.value(te.main("createIndex", "<indexName>sjtidx</indexName>"), "status"));
        assertEquals("-1", TestEngine.value(te.main("createIndex", "<indexName>default</indexName>"), "status"));
        assertTrue(TestEngine.values(te.main("getIndexList", ""), "name").contains("sjtidx"));
        String dirs = te.main("getIndexDirList", "<indexName>sjtidx</indexName>");
        // The dir that was found is listed as detached, and a detached dir is not searched, hence
        // 0 hits.
        assertEquals("[20200101]", TestEngine.values(dirs, "name").toString());
        assertEquals("detached", TestEngine.value(dirs, "state"));
        assertEquals(0, hits(search("host:sjtidxhost", null, null, null)));

        String p = "<indexName>sjtidx</indexName><indexDirName>20200101</indexDirName>";
        // Attaching makes its one doc searchable, and detaching hides it again.
        assertEquals("0", TestEngine.value(te.main("attachIndexDir", p), "status"));
        assertEquals("attached", TestEngine.value(te.main("getIndexDirList", "<indexName>sjtidx</indexName>"), "state"));
        assertEquals(1, hits(search("host:sjtidxhost", null, null, null)));
        assertEquals("0", TestEngine.value(te.main("detachIndexDir", p), "status"));
        assertEquals(0, hits(search("host:sjtidxhost", null, null, null)));
        // The status tells the cause: -3 for a dir that is already detached, -2 for an unknown dir
        // name, -1 for an unknown index.
        assertEquals("-3", TestEngine.value(te.main("detachIndexDir", p), "status"));
        assertEquals("-2", TestEngine.value(te.main("attachIndexDir", "<indexName>sjtidx</indexName><indexDirName>19990101</indexDirName>"), "status"));
        assertEquals("-1", TestEngine.value(te.main("attachIndexDir", "<indexName>nosuch</indexName><indexDirName>20200101</indexDirName>"), "status"));
        assertEquals("-1", TestEngine.value(te.main("getIndexDirList", "<indexName>nosuch</indexName>"), "status"));
        // only an index without dirs can be deleted
        assertEquals("-1", TestEngine.value(te.main("deleteIndex", "<indexName>sjtidx</indexName>"), "status"));
        // sjtempty has no dirs, so it can be created and deleted, after which it leaves the index
        // list.
        assertEquals("0", TestEngine.value(te.main("createIndex", "<indexName>sjtempty</indexName>"), "status"));
        assertEquals("0", TestEngine.value(te.main("deleteIndex", "<indexName>sjtempty</indexName>"), "status"));
        assertTrue(!TestEngine.values(te.main("getIndexList", ""), "name").contains("sjtempty"));
    }

    private static String qd(String id, int version, String name, String query) {
        // Vendor and tag are fixed to sjt, and query is inserted unescaped, so callers write XML
        // entities themselves, as &quot; below.
        return "<querydefinition><id>" + id + "</id><version>" + version + "</version><name>" + name
                + "</name><vendor>sjt</vendor><query>" + query + "</query><tag>sjt</tag></querydefinition>";
    }

    @Test
    public void queryDefinitionsAreSavedAndReadBack() throws Exception {
        assertEquals("0", TestEngine.value(te.main("createQueryDefinition", qd("sjt_q1", 1, "Alpha", "host:sjta")), "status"));
        assertEquals("0", TestEngine.value(te.main("createQueryDefinition", qd("sjt_q2", 1, "Beta", "host:sjtb")), "status"));
        // An empty name is rejected, and the reply's value names the field after '?'.
        assertEquals("QueryDefinition ?name", TestEngine.value(te.main("createQueryDefinition", qd("sjt_q3", 1, "", "x")), "value"));
        // modify keeps the id and takes the new version, the new name and a query wrapped in
        // double quotes, because &quot; turns into a quote when the XML is parsed.
        assertEquals("0", TestEngine.value(te.main("modifyQueryDefinition", qd("sjt_q1", 2, "Alpha v2", "&quot;host:sjta&quot;")), "status"));
        // matched ignoring case, quotes and surrounding spaces
        String by = te.main("getQueryDefinitionsByQuery", "<query> HOST:SJTA </query>");
        // The query lookup ignores case, quotes and surrounding spaces, so it matches sjt_q1's
        // quoted query.
        assertEquals("[sjt_q1]", TestEngine.values(by, "id").toString());
        assertEquals("Alpha v2", TestEngine.value(by, "name"));
        // deleteQueryDefinition takes only the id.
        assertEquals("0", TestEngine.value(te.main("deleteQueryDefinition", "<id>sjt_q2</id>"), "status"));
        List<String> ids = TestEngine.values(te.main("getQueryDefinitions", ""), "id");
        assertTrue(ids.contains("sjt_q1") && !ids.contains("sjt_q2"));

        // the definitions file as the next start reads it
        String file = new String(Files.readAllBytes(new File(te.cfgDir, "querydefinitions.xml").toPath()), StandardCharsets.UTF_8);
        // Both the modification and the deletion have reached querydefinitions.xml.
        assertTrue(file.contains("sjt_q1") && !file.contains("sjt_q2"));
        QueryDefinition read = null;
        // EngineConfigParser.parse on engine.xml returns sjt_q1 with its modified name, version
        // and quoted query, so the saved state survives a reload.
        for (QueryDefinition d : EngineConfigParser.parse(new File(te.cfgDir, "engine.xml")).getQueryDefinitions()) {
            if ("sjt_q1".equals(d.getId())) {
                read = d;
            }
        }
        assertEquals("Alpha v2", read.getName());
        assertEquals(2, read.getVersion());
        assertEquals("\"host:sjta\"", read.getQuery());
    }
}
