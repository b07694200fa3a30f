/*
 * Exercises each rule kind the eventer runs, and the context actions, on the shared TestEngine.
 * Input is syslog lines sent with the EventJobsTest helpers. Every definition here uses a desc
 * built from ${host}, so the raw text of each fed-back event or alert entry shows which host fired
 * and which action list ran: actions feed back event entries and actions2 or end feed back alerts
 * in these definitions. Time windows are in seconds, and sleeps longer than a window let it run
 * out. Checks that something did not fire wait a while first, then count without further waiting.
 */
package com.zalrevan.engine.eventer;

import static com.zalrevan.engine.eventer.EventJobsTest.act;
import static com.zalrevan.engine.eventer.EventJobsTest.activeDef;
import static com.zalrevan.engine.eventer.EventJobsTest.count;
import static com.zalrevan.engine.eventer.EventJobsTest.crit;
import static com.zalrevan.engine.eventer.EventJobsTest.def;
import static com.zalrevan.engine.eventer.EventJobsTest.fedBack;
import static com.zalrevan.engine.eventer.EventJobsTest.send;
import static org.junit.Assert.assertEquals;

import com.zalrevan.engine.TestEngine;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each rule kind and the context actions on the shared engine, fed by syslog lines; what they fire
 * is read back as the event and alert entries the definitions feed in again.
 */
public class EventRulesTest {

    @BeforeClass
    public static void engine() throws Exception {
        // Starts or fetches the shared engine once before any test sends lines.
        TestEngine.get();
    }

    private static String regexp(String token) {
        // Wraps the token in .* on both sides because regexp must match the whole message.
        return crit("message", "regexp", ".*" + token + ".*");
    }

    @Test
    public void thresholdFiresOnlyForEnoughEntriesInsideTheWindow() throws Exception {
        // Window of 2 s and threshold of 3 matching entries. evrt1 sends only two lines, evrt2
        // sends three, and evrt3 sends two plus a third that arrives after the 2.5 s pause.
        activeDef(def("evr_thr", "SingleWithThreshold", "criteria", regexp("evr-thr"), "desc", "thr ${host}",
                "window", "2", "thresh", "3", "actions", act("event")));
        send("evrt1", "evr-thr 1", "evr-thr 2");
        send("evrt2", "evr-thr 1", "evr-thr 2", "evr-thr 3");
        send("evrt3", "evr-thr 1", "evr-thr 2");
        Thread.sleep(2500);
        // the third entry of evrt3 comes after the first two left the window
        send("evrt3", "evr-thr 3");
        // Only evrt2 reached three entries inside the window; after a further 1.5 s there is still
        // exactly one event.
        assertEquals("[thr evrt2]", fedBack("evr_thr", "event", 1).toString());
        Thread.sleep(1500);
        assertEquals(1, count("_eventdef:evr_thr"));
    }

    @Test
    public void twoThresholdsFireOnTheBurstAndAgainWhenQuiet() throws Exception {
        // First threshold: 2 entries in 5 s, which runs the event actions. Second: window2 of 1 s
        // with thresh2 1, which runs the alert actions after the burst.
        activeDef(def("evr_two", "SingleWith2Thresholds", "criteria", regexp("evr-two"), "desc", "burst ${host}",
                "window", "5", "thresh", "2", "actions", act("event"), "desc2", "quiet ${host}", "window2", "1",
                "thresh2", "1", "actions2", act("alert")));
        send("evrw2", "evr-two 1");
        send("evrw1", "evr-two 1", "evr-two 2");
        // evrw1 sends two lines and reaches the burst; evrw2 sends one and stays below it.
        assertEquals("[burst evrw1]", fedBack("evr_two", "event", 1).toString());
        assertEquals("[quiet evrw1]", fedBack("evr_two", "alert", 1).toString());
        // the window of evrw2 runs out below the threshold: no burst, so no quiet either
        Thread.sleep(6000);
        assertEquals(1, count("_eventdef:evr_two AND _eventtype:alert"));
    }

    /**
     * The first matching line opens the pair and runs actions with desc; the closing line on the
     * same host runs actions2 with desc2.
     */
    @Test
    public void pairRunsFirstActionsOnOpenAndSecondOnClose() throws Exception {
        activeDef(def("evr_pair", "Pair", "criteria", regexp("evr-open"), "desc", "open ${host}", "actions", act("event"),
                "criteria2", regexp("evr-close"), "desc2", "closed ${host}", "actions2", act("alert")));
        send("evrp1", "evr-open");
        assertEquals("[open evrp1]", fedBack("evr_pair", "event", 1).toString());
        send("evrp1", "evr-close");
        assertEquals("[closed evrp1]", fedBack("evr_pair", "alert", 1).toString());
    }

    @Test
    public void pairWithWindowClosesInTimeOrFiresWhenTheWindowRunsOut() throws Exception {
        activeDef(def("evr_pww", "PairWithWindow", "criteria", regexp("evr-wopen"), "desc", "late ${host}",
                "window", "1", "actions", act("alert"), "criteria2", regexp("evr-wclose"), "desc2", "in time ${host}",
                "actions2", act("event")));
        // Closing 300 ms after opening, inside the 1 s window, runs actions2 (event, "in time").
        // evrq2 never closes, so once its window runs out actions run (alert, "late").
        send("evrq1", "evr-wopen");
        Thread.sleep(300);
        send("evrq1", "evr-wclose");
        assertEquals("[in time evrq1]", fedBack("evr_pww", "event", 1).toString());
        send("evrq2", "evr-wopen");
        assertEquals("[late evrq2]", fedBack("evr_pww", "alert", 1).toString());
    }

    @Test
    public void eventGroupCountsItsCriteriaAndEndsWhenTheWindowEmpties() throws Exception {
        // Only lines from host evrg1 match, so evrg2's two lines are ignored. Two evrg1 lines
        // reach thresh 2 and run actions; once the 1 s window is empty the end actions run with
        // the same desc.
        activeDef(def("evr_grp", "EventGroup", "criteria", "<and>" + regexp("evr-grp") + crit("host", "equals", "evrg1")
                + "</and>", "desc", "group ${host}", "window", "1", "thresh", "2", "actions", act("event"), "end", act("alert")));
        send("evrg2", "evr-grp 1", "evr-grp 2");
        send("evrg1", "evr-grp 1", "evr-grp 2");
        assertEquals("[group evrg1]", fedBack("evr_grp", "event", 1).toString());
        assertEquals("[group evrg1]", fedBack("evr_grp", "alert", 1).toString());
    }

    @Test
    public void contextsAreCreatedAliasedCheckedAndDeleted() throws Exception {
        // Three definitions share the context: evr_cxa creates ctx_host with a 60 s timeout and
        // aliases it as al_host, evr_cxc fires only while al_host exists, and evr_cxd removes
        // both.
        activeDef(def("evr_cxa", "Single", "criteria", regexp("evr-cxopen"), "desc", "cx ${host}", "actions",
                act("create", "context", "ctx_${host}", "timeout", "60") + act("alias", "context", "ctx_${host}", "alias", "al_${host}")));
        activeDef(def("evr_cxc", "Single", "criteria", regexp("evr-cxcheck"), "context", "al_${host}",
                "desc", "present ${host}", "actions", act("event")));
        activeDef(def("evr_cxd", "Single", "criteria", regexp("evr-cxclose"), "desc", "cx ${host}", "actions",
                act("unalias", "context", "ctx_${host}", "alias", "al_${host}") + act("delete", "context", "ctx_${host}")));
        // The 300 ms pauses give the context actions of one line time to take effect before the
        // next line is checked. Only the line "during" from evrx1 may fire: before the open there
        // is no context, evrx2 has none of its own, and after the close it is gone.
        send("evrx1", "evr-cxcheck before");
        Thread.sleep(300);
        send("evrx1", "evr-cxopen");
        Thread.sleep(300);
        send("evrx1", "evr-cxcheck during");
        send("evrx2", "evr-cxcheck other host");
        assertEquals("[present evrx1]", fedBack("evr_cxc", "event", 1).toString());
        send("evrx1", "evr-cxclose");
        Thread.sleep(300);
        send("evrx1", "evr-cxcheck after");
        Thread.sleep(1500);
        // The final count waits 1.5 s, so a late firing of the "after" line would still be
        // counted.
        assertEquals(1, count("_eventdef:evr_cxc"));
    }

    @Test
    public void checkingAGroupWhoseContextHasNoAliasKeepsProcessing() throws Exception {
        // The context is created without any alias, so checks on other hosts look for a name that
        // exists nowhere.
        activeDef(def("evr_cxn", "Single", "criteria", regexp("evr-cxnew"), "desc", "n ${host}", "actions",
                act("create", "context", "sess_${host}", "timeout", "60")));
        activeDef(def("evr_cxk", "Single", "criteria", regexp("evr-cxask"), "context", "sess_${host}",
                "desc", "known ${host}", "actions", act("event")));
        send("evrn1", "evr-cxnew");
        Thread.sleep(300);
        // a check of an unknown context scans the alias sets; one for each processing thread
        send("evrn2", "evr-cxask");
        send("evrn3", "evr-cxask");
        send("evrn1", "evr-cxask");
        // The failed checks for evrn2 and evrn3 must not stop processing: evrn1's check afterwards
        // still fires.
        assertEquals("[known evrn1]", fedBack("evr_cxk", "event", 1).toString());
    }

    @Test
    public void everyRuleWatchingAnotherRulesEventsFires() throws Exception {
        // The watchers are activated before the source, and each matches entries whose _eventdef
        // is evr_src, that is, the source's fed-back events.
        for (String w : new String[] {"evr_w1", "evr_w2", "evr_w3"}) {
            activeDef(def(w, "Single", "criteria", crit("_eventdef", "equals", "evr_src"), "desc", w, "actions", act("alert")));
        }
        activeDef(def("evr_src", "Single", "criteria", regexp("evr-src"), "desc", "src ${host}", "actions", act("event")));
        send("evrs1", "evr-src");
        for (String w : new String[] {"evr_w1", "evr_w2", "evr_w3"}) {
            // Each of the three watchers raises its own alert from the single source event, with
            // its id as desc.
            assertEquals("[" + w + "]", fedBack(w, "alert", 1).toString());
        }
    }

    @Test
    public void contextTimeoutRunsItsNestedActions() throws Exception {
        // Written by hand because act cannot put one action inside another: the event action is
        // nested in the create action and runs when the 1 s timeout expires.
        activeDef(def("evr_cxt", "Single", "criteria", regexp("evr-cxtimed"), "desc", "expired ${host}", "actions",
                "<action><type>create</type><prop><key>context</key><value>tmo_${host}</value></prop>"
                        + "<prop><key>timeout</key><value>1</value></prop>" + act("event") + "</action>"));
        send("evry1", "evr-cxtimed");
        assertEquals("[expired evry1]", fedBack("evr_cxt", "event", 1).toString());
    }
}
