/*
 * Counts matching log entries per expanded description in a sliding time window and runs the
 * definition's action lists at set points. process filters entries by the criteria condition and
 * the context check, then creates or updates an EventOp in the caller's shared map under its lock.
 * An op runs init when created, its main and custom actions once the hits in the window reach the
 * threshold, and count on every hit. It runs slide as old hits age out, and end when none remain,
 * at which point it leaves the map.
 */
package com.zalrevan.engine.eventer;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.logdefgear.cond.Cond;
import com.zalrevan.engine.logdefgear.cond.CondFactory;

import java.util.Date;
import java.util.Map;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class EventGroupRule implements ProcessingRule {
    private final ContextManager cxtMgr;
    private final AR ar;
    private final EventDef eventDef;
    private final Timer timer;
    private final Map<String, EventOp> egOps;
    private final Cond cond;

    public EventGroupRule(ContextManager cxtMgr, AR ar, EventDef eventDef, Timer timer, Map<String, EventOp> egOps)
            throws ConfigException {
        // Construction fails with ConfigException unless desc, criteria, a window of at least one
        // second and a threshold of at least one are all set.
        if (eventDef.getDesc() == null) {
            throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'desc' without value.");
        }
        if (eventDef.getCriteria() == null) {
            throw new ConfigException("EventDefinition(" + eventDef.getId() + ") without criteria.");
        }
        if (eventDef.getWindow() == null || eventDef.getWindow() < 1) {
            throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'window' < 1.");
        }
        if (eventDef.getThresh() == null || eventDef.getThresh() < 1) {
            throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'thresh' < 1.");
        }
        cond = CondFactory.fromCriteria(eventDef.getCriteria());
        this.cxtMgr = cxtMgr;
        this.ar = ar;
        this.eventDef = eventDef;
        this.timer = timer;
        this.egOps = egOps;
    }

    @Override
    public void process(LogEntry entry) {
        if (cond.check(entry) && cxtMgr.check(eventDef.getContext(), eventDef.getGroup(), entry)) {
            String desc = eventDef.getDesc();
            // The expanded description is the map key. Entries that expand to different texts get
            // separate windows, and any rule sharing the map with the same text shares one op.
            desc = VarTools.evalVars(desc, entry);

            synchronized (egOps) {
                EventOp eventOp = egOps.get(desc);
                if (eventOp == null) {
                    eventOp = new EventOp(eventDef, desc, entry);
                    egOps.put(desc, eventOp);
                } else {
                    eventOp.addHit(entry);
                }
            }

        }
    }

    public class EventOp {
        private final EventDef eventDef;
        private final String desc;
        private LogEntry lastLe;
        private final SortedSet<Long> times = new TreeSet<Long>();
        private TimerTask task;
        private boolean finished = false;

        public EventOp(EventDef eventDef, String desc, LogEntry entry) {
            this.eventDef = eventDef;
            this.desc = desc;
            this.lastLe = entry;
            // A missing multiple-activation flag is written back to the shared definition as
            // false.
            if (eventDef.getMultact() == null) {
                eventDef.setMultact(false);
            }

            ar.executeActions(desc, eventDef.getInit(), eventDef, lastLe);

            long now = System.currentTimeMillis();
            times.add(now);
            this.task = new OpTT();
            timer.schedule(task, new Date(now + eventDef.getWindow() * 1000 + 1));

            // Checking at once lets a threshold of 1 fire on the very first hit.
            check(entry);
        }

        public synchronized void addHit(LogEntry entry) {
            long now = System.currentTimeMillis();
            // Hits in the same millisecond collapse into one timestamp and count once. lastLe is
            // set after check, which receives the new entry directly.
            synchronized (times) {
                times.add(now);
                check(entry);
                lastLe = entry;
            }
        }

        private void check(LogEntry entry) {
            // actions fire once, or on every hit when multiple activation is set
            if (!finished || eventDef.getMultact()) {
                // Hits at or after now minus the window count. For example, with window 60 and
                // thresh 3, hits at 0 s, 10 s and 20 s give three hits at 20 s, and the actions
                // fire.
                long ref = System.currentTimeMillis() - eventDef.getWindow() * 1000;
                SortedSet<Long> tsSet = times.tailSet(ref);
                if (tsSet.size() >= eventDef.getThresh()) {
                    finished = true;

                    // run actions of current eventDef
                    ar.executeActions(desc, eventDef.getActions(), eventDef, entry);
                    ar.executeCustomActions(desc, eventDef.getCustom_actions(), eventDef, entry);
                }

            }

            // run count
            ar.executeActions(desc, eventDef.getCount(), eventDef, entry);
        }

        private class OpTT extends TimerTask {
            @Override
            public void run() {
                long ref = System.currentTimeMillis() - eventDef.getWindow() * 1000;
                // the map lock first, in the order process() takes them
                synchronized (egOps) {
                    synchronized (times) {
                        // remove old entries
                        SortedSet<Long> tsSet = times.tailSet(ref);
                        // For example, with window 60 and hits at 0 s and 30 s, the first run at
                        // about 60.001 s drops the 0 s hit, reschedules for 90.001 s and runs
                        // slide. That second run finds nothing left and runs end.
                        if (tsSet.size() > 0) {
                            long time = tsSet.first();
                            times.headSet(ref).clear();
                            task.cancel();
                            task = new OpTT();
                            timer.schedule(task, new Date(time + eventDef.getWindow() * 1000 + 1));

                            // run slide
                            ar.executeActions(desc, eventDef.getSlide(), eventDef, lastLe);
                        } else {
                            times.clear();
                            synchronized (egOps) {
                                egOps.remove(desc);
                            }

                            // run end
                            ar.executeActions(desc, eventDef.getEnd(), eventDef, lastLe);
                        }
                    }
                }
            }
        }

    }

}
