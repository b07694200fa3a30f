/*
 * Checks statistics in two ways. Through the engine's SOAP calls, the stj_host_prog definition and
 * five syslog lines set up once are read back per dimension, and these tests poll through sums
 * until their counts appear. Directly, each test builds a StatisticService over its own StatMem
 * and StatisticPService, puts in rows or an entry, and queries them without the engine. Each
 * direct test registers its definition through init and shuts its StatMem down before asserting.
 */
package com.zalrevan.engine.statistic;

import static com.zalrevan.engine.TestEngine.value;
import static com.zalrevan.engine.TestEngine.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrevan.engine.TestEngine;
import com.zalrevan.engine.config.StatisticDefinition10;
import com.zalrevan.engine.db.StatisticPService;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.StringBasedLogEntry;
import com.zalrevan.engine.statmem.StatMem;
import com.zalrevan.engine.statmem.StatPersister.DimValues;
import com.zalrevan.engine.ws.common.StatisticDefinition;
import com.zalrevan.engine.ws.result.StatDataDimValueSetResult;
import com.zalrevan.engine.ws.result.StatDataResult;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Statistics over SOAP: a definition with two dimensions (host, program without cron) and two
 * quantitatives is created, syslog lines from two hosts come in and are read back per dimension.
 */
public class StatisticJobsTest {

    /**
     * Uses 60-second slices. The program dimension excludes cron, and b_double uses the cnt:2
     * function alongside plain cnt.
     */
    private static final String DEF = "<statisticdefinition><id>stj_host_prog</id><name>stj by host and program</name>"
            + "<timeslice>60</timeslice><dimension><logfield>host</logfield></dimension>"
            + "<dimension><logfield>program</logfield><exclude>cron</exclude></dimension>"
            + "<quantitative><name>a_count</name><function>cnt</function></quantitative>"
            + "<quantitative><name>b_double</name><function>cnt:2</function></quantitative></statisticdefinition>";

    private static TestEngine te;

    @BeforeClass
    public static void definitionAndEntries() throws Exception {
        te = TestEngine.get();
        assertEquals("0", value(te.main("createStatisticDefinition", DEF), "status"));
        // The current time in syslog's year-less, English-month format keeps the entries inside
        // the two-day window that sums queries.
        String now = new SimpleDateFormat("MMM d HH:mm:ss", Locale.US).format(new Date());
        // Five lines, one of them from cron. The tests expect four counted, so the cron line
        // counts under no dimension at all: stj-alpha 2, stj-beta 2, sshd 3, su 1.
        te.syslog(line(now, "stj-alpha", "sshd", "one"), line(now, "stj-alpha", "sshd", "two"),
                line(now, "stj-alpha", "cron", "skipped"), line(now, "stj-beta", "sshd", "three"),
                line(now, "stj-beta", "su", "four"));
    }

    private static String line(String time, String host, String program, String msg) {
        // Priority 13, with a fixed pid of 7 in the program tag.
        return "<13>" + time + " " + host + " " + program + "[7]: " + msg;
    }

    @Test
    public void createAndGetStatisticDefinitions() throws Exception {
        String one = te.main("getStatisticDefinitions", "<ids>stj_host_prog</ids>");
        // Asking for one id returns only that definition, with its dimensions and functions in
        // definition order.
        assertEquals(Arrays.asList("stj_host_prog"), values(one, "id"));
        assertEquals(Arrays.asList("host", "program"), values(one, "logfield"));
        assertEquals(Arrays.asList("cnt", "cnt:2"), values(one, "function"));
        assertTrue(values(te.main("getStatisticDefinitions", ""), "id").contains("syslog_by_host"));

        // An unknown function makes creation fail with status 1 and a message naming the function,
        // and nothing is stored.
        String bad = te.main("createStatisticDefinition", DEF.replace("stj_host_prog", "stj_bad").replace("cnt:2", "avg:x"));
        assertEquals("1", value(bad, "status"));
        assertEquals("unknown statistic function: avg:x", value(bad, "value"));
        assertFalse(values(te.main("getStatisticDefinitions", ""), "id").contains("stj_bad"));
    }

    @Test
    public void getStatDataPerDimension() throws Exception {
        Map<String, Long> byHost = sums("host", 4);
        assertEquals(Long.valueOf(2), byHost.get("stj-alpha"));
        assertEquals(Long.valueOf(2), byHost.get("stj-beta"));
        Map<String, Long> byProgram = sums("program", 4);
        assertEquals(Long.valueOf(3), byProgram.get("sshd"));
        assertEquals(Long.valueOf(1), byProgram.get("su"));
        // cron is absent from the program values.
        assertFalse(byProgram.containsKey("cron"));

        long now = System.currentTimeMillis();
        // An unknown definition gives -1, and a dimension that is not in the definition gives -3.
        String unknown = te.main("getStatData", range("nope", now) + "<dimension>host</dimension>");
        assertEquals("-1", value(unknown, "status"));
        assertEquals("-3", value(te.main("getStatData", range("stj_host_prog", now) + "<dimension>message</dimension>"), "status"));
    }

    @Test
    public void getStatDataDimValueSet() throws Exception {
        // Waits until the entries are counted before asking for the dimension values.
        sums("host", 4);
        String res = te.main("getStatDataDimValueSet", "<statDefId>stj_host_prog</statDefId><dimension>host</dimension>");
        assertEquals("0", value(res, "status"));
        // The values come back in ascending order.
        assertEquals(Arrays.asList("stj-alpha", "stj-beta"), values(res, "value"));
        assertEquals(Arrays.asList("sshd", "su"), values(te.main("getStatDataDimValueSet",
                "<statDefId>stj_host_prog</statDefId><dimension>program</dimension>"), "value"));
        // An unknown dimension gives -2 here.
        assertEquals("-2", value(te.main("getStatDataDimValueSet",
                "<statDefId>stj_host_prog</statDefId><dimension>message</dimension>"), "status"));
    }

    /**
     * The service as a report's stat section calls it: a top of 1, and month slices over a long range;
     * and the dimension values, a stored null one among them.
     */
    @Test
    public void serviceTopAndMonthSlices() throws Exception {
        String xml = "<statdef id=\"stj_month\"><name>stj month</name><timeslice>60</timeslice>"
                + "<dimension logfield=\"host\"/><quantitative name=\"count\" function=\"cnt\"/></statdef>";
        StatisticPService sps = new StatisticPService();
        StatMem statMem = new StatMem(sps);
        StatisticService ss = new StatisticService(statMem, sps);
        Statistic stat = init(ss, xml);
        long nov1 = 1793491200000L; // 2026-11-01 00:00 GMT
        // Three rows: stj-m1 with a count of 2, stj-m2 with 1, and one row whose host is null.
        for (String[] row : new String[][] {{"stj-m1", "2"}, {"stj-m2", "1"}, {null, "1"}}) {
            DimValues dims = new DimValues();
            dims.put(stat.getDimensions().get("host"), row[0]);
            Map<Quantitative, Long> quants = stat.newQuantValues();
            quants.put(stat.getQuantitatives().get("count"), Long.valueOf(row[1]));
            // 36,000,000 ms is 10 hours into the first day.
            sps.insertRow(stat, nov1 + 36000000L, dims, quants);
        }
        sps.commit();
        // A range of 71 days makes the service choose month slices. The last argument asks for the
        // top 1 dimension value, which is stj-m1, since its count of 2 beats 1.
        StatDataResult res = ss.getStatData(stat, nov1 - 70 * 86400000L, nov1 + 86400000L, "host", 1);
        StatDataDimValueSetResult dims = ss.getStatDataDimValueSet(stat, "host", null, null);
        // Shut down before the assertions, so a failing assertion cannot skip the shutdown.
        statMem.shutDown();
        // The stored null host comes back as an empty string and sorts first.
        assertEquals(Arrays.asList("", "stj-m1", "stj-m2"), new ArrayList<String>(dims.getValue()));
        assertEquals("ONEMONTH", res.getSliceType());
        assertEquals(1, res.getData().getChartdata().size());
        assertEquals("stj-m1", res.getData().getChartdata().get(0).getDimension());
        // The slice timestamp is the start of the month, not the 10:00 time of the rows.
        assertEquals(Long.valueOf(nov1), res.getData().getChartdata().get(0).getTimestamp());
    }

    /** A statistic of 30-day slices, past the int range in milliseconds, counts an entry. */
    @Test
    public void serviceThirtyDaySlices() throws Exception {
        // 2,592,000 s is 30 days. In milliseconds that is 2,592,000,000, which is above
        // Integer.MAX_VALUE of 2,147,483,647.
        String xml = "<statdef id=\"stj_30d\"><name>stj 30 days</name><timeslice>2592000</timeslice>"
                + "<dimension logfield=\"host\"/><quantitative name=\"count\" function=\"cnt\"/></statdef>";
        StatisticPService sps = new StatisticPService();
        StatMem statMem = new StatMem(sps);
        StatisticService ss = new StatisticService(statMem, sps);
        Statistic stat = init(ss, xml);
        long now = System.currentTimeMillis();
        LogEntry e = new StringBasedLogEntry("raw");
        e.addStringField("host", "stj-30d", true, true, false);
        e.setTimestamp(now);
        // The entry goes through the processing path that counts it, rather than being inserted as
        // a ready row.
        ss.process(e);
        // A window of one minute either side of the entry must still find it inside its 30-day
        // slice.
        StatDataDimValueSetResult dims = ss.getStatDataDimValueSet(stat, "host", now - 60000L, now + 60000L);
        statMem.shutDown();
        assertEquals(Arrays.asList("stj-30d"), new ArrayList<String>(dims.getValue()));
    }

    /** Registers the statistic of the XML definition with the service and returns it. */
    private static Statistic init(StatisticService ss, String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        StatisticDefinition def = StatisticDefinition10.parse(dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
        // initStat registers the parsed definition, and the Statistic is then fetched back by the
        // definition's id.
        ss.initStat(def);
        return ss.getStat(def.getId());
    }

    private static String range(String statDefId, long now) {
        // The window runs from one day before now to one day after, in milliseconds.
        return "<statDefId>" + statDefId + "</statDefId><fromDate>" + (now - 86400000L) + "</fromDate><toDate>" + (now + 86400000L) + "</toDate>";
    }

    /** First quantitative summed per dimension value over two days around now, retried until they add up to total. */
    private static Map<String, Long> sums(String dimension, long total) throws Exception {
        Map<String, Long> res = new HashMap<String, Long>();
        // Up to 30 queries, 500 ms apart after the first, until the sums reach total. The last map
        // is returned even if they never do, and the caller's assertions fail on it.
        for (int i = 0; i < 30 && res.values().stream().mapToLong(Long::longValue).sum() < total; i++) {
            Thread.sleep(i == 0 ? 0 : 500);
            String xml = te.main("getStatData", range("stj_host_prog", System.currentTimeMillis()) + "<dimension>" + dimension + "</dimension>");
            // A two-day range over 60-second slices is served in hour slices.
            assertEquals("ONEHOUR", value(xml, "sliceType"));
            // Each reply holds the full counts, so the map starts over on every attempt instead of
            // adding to the previous one.
            res.clear();
            // Picks each data series value that is directly followed by its dimension value, and
            // adds these up per dimension value across time slices.
            Matcher m = Pattern.compile("<dataseries>(\\d+)</dataseries><dimension>([^<]*)</dimension>").matcher(xml);
            while (m.find()) {
                res.merge(m.group(2), Long.valueOf(m.group(1)), Long::sum);
            }
        }
        return res;
    }
}
