/*
 * Turns a search result stream into one accounting doc per finished session, keyed by the
 * session_id field. An accepted doc opens an entry holding start time, host, addresses, port and
 * service. A reject doc stores its return code on the open entry, and a destroyed doc builds a
 * summary doc, passes it to the next modifier and drops the entry. Incoming docs themselves are
 * never forwarded, and finished hands downstream a completer carrying the number of summaries
 * emitted. The entry map, hit counter and Calendar are per-instance state that reset clears,
 * except the Calendar, which is reused for every format.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.config.StaticCfg;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ALF2AccountingModifier
        extends
            ResultModifier
{

    private static final Logger LOG =
            Logger.getLogger(ALF2AccountingModifier.class);

    /**
     * Open sessions by session_id; an entry stays here until its destroyed doc arrives, so
     * sessions never closed in the stream produce no output.
     */
    private final Map<String, ALF2Entry> entries =
            new HashMap<String, ALF2Entry>();

    /**
     * Fixed to GMT, so start_time and end_time are formatted in UTC rather than the host zone.
     */
    private final Calendar cal =
            Calendar.getInstance(StaticCfg.GMT);

    /**
     * Counts summary docs sent downstream; it becomes the hit count of the completer in finished.
     */
    private int hits = 0;

    public ALF2AccountingModifier()
    {
    }

    @Override
    public void
            reset()
    {
        // Clears both the open sessions and the counter so a new search starts from nothing.
        entries.clear();
        hits = 0;
    }

    @Override
    public void
            proc(SearchResultHolder.Doc doc)
                    throws ResultModifyException
    {
        process(doc);
    }

    @Override
    public SearchResultHolder.Completer
            finished(SearchResultHolder.Completer completer)
                    throws ResultModifyException
    {
        // The incoming completer is not passed on; downstream gets a completer named
        // alf2_accounting whose count is hits, e.g. 3 after three destroyed sessions.
        return
                next.finished(
                        new SearchResultHolder.SimpleCompleter(
                                ALF2A.ALF2_ACCOUNTING,
                                hits));
    }

    private void
            process(SearchResultHolder.Doc doc)
                    throws ResultModifyException
    {
        String _logdef =
                doc.fields.get("_logdef");
        String hostname =
                doc.fields.get("loghostname");
        String sessionid =
                doc.fields.get("session_id");
        // Docs without a session_id are ignored, as are docs whose _logdef matches none of the
        // three identifiers.
        if(sessionid != null)
        {
            if(ALF2A.ACCEPTED.equals(_logdef))
            {
                ALF2Entry entry =
                        new ALF2Entry();
                entry.hostname =
                        hostname;
                entry.startTime =
                        getTimestamp(doc);
                entry.fromAddr =
                        doc.fields.get("src_host");
                entry.toAddr =
                        doc.fields.get("dst_host");
                entry.toPort =
                        doc.fields.get("dst_port");
                entry.service =
                        doc.fields.get("alf_service");
                // A second accepted doc with the same session_id replaces the earlier entry,
                // losing its start time.
                entries.put(sessionid, entry);
            }
            else if(ALF2A.REJECT.equals(_logdef))
            {
                ALF2Entry entry =
                        entries.get(sessionid);
                // Reject and destroyed docs for a session never accepted in this stream are
                // dropped.
                if(entry != null)
                {
                    entry.result =
                            doc.fields.get("alf_service_rc");
                }
            }
            else if(ALF2A.DESTROYED.equals(_logdef))
            {
                ALF2Entry entry =
                        entries.get(sessionid);
                if(entry != null)
                {
                    event(entry, getTimestamp(doc), sessionid);
                    // Removed only after the summary is emitted, so a later duplicate destroyed
                    // doc finds nothing.
                    entries.remove(sessionid);
                }
            }
        }
    }

    private long
            getTimestamp(SearchResultHolder.Doc doc)
    {
        String tsStr =
                doc.fields.get("__timestamp");
        // Stays 0 when __timestamp is missing or not a number, so such a doc counts as starting or
        // ending at epoch zero.
        long timestamp =
                0L;
        if(tsStr != null)
        {
            try
            {
                timestamp =
                        Long.parseLong(tsStr);
            }
            catch(NumberFormatException e)
            {
                LOG.debug("", e);
            }
        }
        return timestamp;
    }

    private void
            event(ALF2Entry entry, Long endTime, String sessionid)
                    throws ResultModifyException
    {
        SearchResultHolder.Doc doc =
                createALF2Doc(entry, endTime, sessionid);
        // Counted before handing on, so hits includes a doc even if next.proc throws.
        hits++;
        next.proc(doc);
    }

    private SearchResultHolder.Doc
            createALF2Doc(ALF2Entry entry, Long endTime, String sessionid)
    {
        SearchResultHolder.Doc doc =
                new SearchResultHolder.Doc();
        doc.fields.put(
                "__timestamp",
                Long.toString(entry.startTime));
        doc.fields.put(
                "loghostname",
                entry.hostname);
        doc.fields.put(
                "program",
                ALF2A.ALF2_ACCOUNTING);
        cal.setTimeInMillis(entry.startTime);
        // Formats as fourteen digits year-month-day-hour-minute-second with no separators; epoch
        // zero gives 19700101000000.
        String startTime =
                String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", cal);
        doc.fields.put("start_time", startTime);
        cal.setTimeInMillis(endTime);
        String endTimeStr =
                String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", cal);
        doc.fields.put("end_time", endTimeStr);
        // Integer division truncates to whole seconds: start 1000 ms and end 62500 ms give 61500 /
        // 1000 = 61.
        Long session_length =
                (endTime - entry.startTime) / 1000;
        doc.fields.put(
                "session_length",
                Long.toString(session_length));
        doc.fields.put(
                "from_addr",
                entry.fromAddr);
        doc.fields.put(
                "to_addr",
                entry.toAddr);
        doc.fields.put(
                "to_port",
                entry.toPort);
        doc.fields.put(
                "service",
                entry.service);
        // A session with no reject doc is reported as ACCEPT; otherwise the stored return code is
        // used.
        if(entry.result == null)
        {
            doc.fields.put(
                    "result",
                    "ACCEPT");
        }
        else
        {
            doc.fields.put(
                    "result",
                    entry.result);
        }
        doc.fields.put(
                "session_id",
                sessionid);
        return doc;
    }

    private class ALF2Entry
    {

        public String hostname;
        public Long startTime;
        public String fromAddr;
        public String toAddr;
        public String toPort;
        public String service;
        /**
         * Null until a reject doc for the session is seen.
         */
        public String result;

    }

}
