/*
 * Feeds one modifier at a time a run of documents built from key=value strings, and collects
 * whatever reaches the end of the chain. The chain is the tested modifier followed by closing,
 * which only gathers documents into out. After the last document, finished is called on the tested
 * modifier, and then the assertions read out.
 */
package com.zalrevan.engine.ais;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The modifiers a query can name, fed docs as a search feeds them (sorted by log time).
 */
public class ResultModifiersTest {

    /**
     * Each test has a fresh list, since JUnit creates a new test instance for every test method.
     */
    private final List<SearchResultHolder.Doc> out = new ArrayList<SearchResultHolder.Doc>();

    private final ResultModifier closing = new ResultModifier() {
        @Override
        public void reset() {
        }
        @Override
        public void proc(SearchResultHolder.Doc doc) {
            out.add(doc);
        }
        @Override
        public SearchResultHolder.Completer finished(SearchResultHolder.Completer completer) {
            return completer;
        }
    };

    private void run(ResultModifier mdfr, String... kvs) throws Exception {
        // No Lucene query is needed here; only the modifier list matters, and createChain ends the
        // chain at closing.
        LQuery q = new LQuery(null);
        q.mdfrs.add(mdfr);
        ResultModifier first = q.createChain(closing);
        SearchResultHolder.Doc doc = null;
        for (String kv : kvs) {
            // A "--" sends the document built so far and starts a new one; pairs after the last
            // "--" are never sent.
            if (kv.equals("--")) {
                first.proc(doc);
                doc = null;
                continue;
            }
            if (doc == null) {
                doc = new SearchResultHolder.Doc();
            }
            // Splits at the first '=' only, so values may themselves contain '='.
            String[] p = kv.split("=", 2);
            doc.fields.put(p[0], p[1]);
        }
        mdfr.finished(null);
    }

    @Test
    public void topCountsValuesAndKeepsTheMostFrequent() throws Exception {
        // The counts are a 1, b 2 and c 3. The document without host adds nothing, and limit 2
        // keeps c and then b, highest count first.
        run(new TopModifier("host", 2), "host=a", "--", "host=b", "--", "host=b", "--", "host=c", "--", "host=c", "--",
                "host=c", "--", "program=x", "--");
        assertEquals(2, out.size());
        assertEquals("c", out.get(0).fields.get("fieldNameValue"));
        assertEquals("3", out.get(0).fields.get("count"));
        assertEquals("b", out.get(1).fields.get("fieldNameValue"));
    }

    @Test
    public void sshAccountingPairsOpenAndCloseBySourceAddress() throws Exception {
        String open = "_logdef=bd632dea-dd7e-4365-95c1-e6e186ff6e49";
        String close = "_logdef=777804a1-81ea-4385-9427-ed7c43161f72";
        run(new SSHAccountingModifier(),
                open, "src_host=10.0.0.1", "src_port=5000", "user=alice", "auth_type=password", "__timestamp=1000", "--",
                close, "src_host=10.0.0.9", "src_port=5000", "__timestamp=2000", "--",
                close, "src_host=10.0.0.1", "src_port=5000", "reason=disconnect", "__timestamp=62500", "--");
        assertEquals(1, out.size());
        SearchResultHolder.Doc d = out.get(0);
        assertEquals("alice", d.fields.get("auth_user"));
        assertEquals("61", d.fields.get("session_length"));
        assertEquals("19700101000001", d.fields.get("start_time"));
        assertEquals("disconnect", d.fields.get("reason"));
    }

    @Test
    public void alf2AccountingEmitsOnDestroyWithTheRejectResult() throws Exception {
        run(new ALF2AccountingModifier(),
                "_logdef=" + ALF2A.ACCEPTED, "session_id=s1", "src_host=h1", "alf_service=web", "__timestamp=1000", "--",
                "_logdef=" + ALF2A.REJECT, "session_id=s1", "alf_service_rc=denied", "--",
                "_logdef=" + ALF2A.DESTROYED, "session_id=s2", "__timestamp=3000", "--",
                "_logdef=" + ALF2A.DESTROYED, "session_id=s1", "__timestamp=3000", "--");
        // s2 is destroyed without an accepted entry and yields nothing. s1 takes src_host from its
        // accept entry and its result from its reject entry, and lasts (3000 - 1000) ms, which is
        // 2 s.
        assertEquals(1, out.size());
        assertEquals(ALF2A.ALF2_ACCOUNTING, out.get(0).fields.get("program"));
        assertEquals("h1", out.get(0).fields.get("from_addr"));
        assertEquals("denied", out.get(0).fields.get("result"));
        assertEquals("2", out.get(0).fields.get("session_length"));
    }
}
