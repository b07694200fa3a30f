/*
 * Aggregates log entries into per-statistic time intervals held in memory and writes them through
 * a StatPersister. updateStat finds or creates the interval for an entry's start time and
 * dimension values, loading earlier totals from the persister when a row exists, then applies each
 * quantitative function. A timer task registered on a statistic's first update later runs manage,
 * which writes and drops intervals older than one time slice; flushData and shutDown write the
 * rest. Reads and writes of a statistic's interval tree happen while holding that Statistic
 * object's monitor.
 */
package com.zalrevan.engine.statmem;

import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.statistic.Dimension;
import com.zalrevan.engine.statistic.Quantitative;
import com.zalrevan.engine.statistic.Statistic;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class StatMem {

    private static final Logger LOG = Logger.getLogger(StatMem.class);
    /**
     * Added to each slice boundary when scheduling, so manage runs 10 s after a slice ends rather
     * than exactly at it.
     */
    private static final int UPDATE_DELAY_MS = 10 * 1000;
    private final Timer timer = new Timer("StatMemTimer");
    /**
     * At most one timer task per statistic; guarded by its own monitor, which updateStat,
     * stopTimer and stopTasks all take.
     */
    private final Map<Statistic, TimerTask> tasks = new HashMap<>();
    private final StatPersister statPersister;
    /**
     * Per statistic, interval start time in ms mapped to the root of its dimension tree; not final
     * because flush swaps in a new map.
     */
    private Map<Statistic, SortedMap<Long, SiStore>> intervals = new ConcurrentHashMap<>();
    /**
     * Intervals currently in memory: raised when updateStat creates one, lowered when manage or
     * flushData removes one, reset to zero by flush.
     */
    private final AtomicLong numberOfIntervals = new AtomicLong();

    public StatMem(StatPersister statPersister) {
        this.statPersister = statPersister;
    }

    public long getNumberOfIntervals() {
        return numberOfIntervals.get();
    }

    /**
     * Adds one log entry to the interval of stat that starts at from (ms) and stamps it with at,
     * which marks it for the next write.
     */
    public void updateStat(Statistic stat, long from, LogEntry le, long at) {

        // Serialises this update with manage, flush and flushData for the same statistic;
        // different statistics proceed in parallel.
        synchronized (stat) {

            SortedMap<Long, SiStore> sisByTime = intervals.get(stat);
            if (sisByTime == null) {
                sisByTime = new TreeMap<Long, SiStore>();
                intervals.put(stat, sisByTime);
                synchronized (tasks) {
                    TimerTask task = tasks.get(stat);
                    if (task == null) {
                        task = new StatTimerTask(stat);
                        tasks.put(stat, task);
                        long timeSliceMs = stat.getTimeSlice() * 1000L;
                        // First run falls at the next slice boundary plus UPDATE_DELAY_MS, then
                        // repeats every slice. Example: slice 60 s, now 125,000 ms gives window
                        // start 120,000 and a first run at 190,000 ms.
                        long currentWindowStart = (System.currentTimeMillis() / timeSliceMs) * timeSliceMs;
                        timer.scheduleAtFixedRate(task, new Date(currentWindowStart + timeSliceMs + UPDATE_DELAY_MS),
                                                  timeSliceMs);
                    }
                }
            }

            // Roots are keyed by the exact start value, so entries share an interval only when
            // they are passed the same from.
            SiStore sisRoot = sisByTime.get(from);
            if (sisRoot == null) {
                sisRoot = new SiStore();
                sisByTime.put(from, sisRoot);
            }

            // A miss means no interval in memory for this combination of dimension values; the
            // persister may still hold a row for it.
            StatInterval si = getSi(stat, sisRoot, le);
            if (si == null) {
                StatPersister.DimValues dimValues = createDimValues(stat, le);
                // A returned row keeps its dbId so the later write becomes an update; null leads
                // to a fresh interval that will be inserted.
                StatPersister.QuantValues qvs = statPersister.getQuantValues(stat, from, dimValues);
                if (qvs == null) {
                    si = new StatInterval(dimValues, stat.newQuantValues());
                    addSi(stat, sisRoot, dimValues, si);
                    numberOfIntervals.incrementAndGet();
                } else {
                    si = new StatInterval(dimValues, qvs.quantValues);
                    si.dbId = qvs.dbId;
                    addSi(stat, sisRoot, dimValues, si);
                    numberOfIntervals.incrementAndGet();
                }
            }

            // Each quantitative's function folds the entry into its previous value, and the result
            // replaces that value in place.
            for (Quantitative quant : stat.getQuantitatives().values()) {
                Long statValue = si.quantValues.get(quant);
                Long modifiedValue = quant.function.compute(statValue, le);
                si.quantValues.put(quant, modifiedValue);
                si.modified = at;
            }
        }
    }

    /**
     * Walks one tree level per dimension, in the order getDimensions() yields them, which is the
     * same order addSi builds; returns null at the first missing branch.
     */
    private StatInterval getSi(Statistic stat, SiStore sis, LogEntry entry) {

        SiStore current = sis;
        for (Dimension dim : stat.getDimensions().values()) {
            String dimValue = entry.getFieldAsString(dim.logfield);
            // Values over 128 chars are cut to their first 127, exactly as in createDimValues, so
            // lookups match the keys stored from those values.
            if (dimValue != null && dimValue.length() > 128) {
                dimValue = dimValue.substring(0, 127);
            }
            current = current.get(dimValue);
            if (current == null) {
                return null;
            }
        }
        return current.si;
    }

    /**
     * Creates any missing branch along the path of dimValues and attaches si at the leaf; a null
     * value is a usable key in this HashMap-based tree.
     */
    private void addSi(Statistic stat, SiStore sis, Map<Dimension, String> dimValues, StatInterval si) {

        SiStore current = sis;
        for (Dimension dim : stat.getDimensions().values()) {
            String dimValue = dimValues.get(dim);
            SiStore child = current.get(dimValue);
            if (child == null) {
                child = new SiStore();
                current.put(dimValue, child);
            }
            current = child;
        }
        current.si = si;
    }

    /**
     * Builds the key values for a new interval from the entry, truncated like getSi; DimValues
     * also records whether any value was null.
     */
    private StatPersister.DimValues createDimValues(Statistic stat, LogEntry entry) {
        StatPersister.DimValues dimValues = new StatPersister.DimValues();
        for (Dimension dim : stat.getDimensions().values()) {
            String dimValue = entry.getFieldAsString(dim.logfield);
            if (dimValue != null && dimValue.length() > 128) {
                dimValue = dimValue.substring(0, 127);
            }
            dimValues.put(dim, dimValue);
        }

        return dimValues;
    }

    /**
     * Called by timer.
     *
     * @param stat
     */
    private void manage(Statistic stat) {
        // Runs on the timer thread and writes then removes every interval whose start lies at
        // least one slice before now.
        SortedMap<Long, SiStore> dimsByTime = intervals.get(stat);

        if (dimsByTime == null) {
            return;
        }

        long refPoint = System.currentTimeMillis();
        long timeSliceMs = stat.getTimeSlice() * 1000L;

        int updates = 0;
        synchronized (stat) {
            // headMap keeps keys below dropPoint, i.e. starts at or before now minus one slice.
            // Example: slice 60,000 ms, now 190,000 gives dropPoint 130,001, so the interval at
            // 120,000 goes and the one at 180,000 stays.
            long dropPoint = refPoint - timeSliceMs + 1;
            SortedMap<Long, SiStore> dropHead = dimsByTime.headMap(dropPoint);
            Iterator<Map.Entry<Long, SiStore>> itDrop = dropHead.entrySet().iterator();
            while (itDrop.hasNext()) {
                Map.Entry<Long, SiStore> entry = itDrop.next();
                updates += updateIntervals(stat, entry.getKey(), entry.getValue(), true);
                // Removing through the headMap view deletes the entry from the backing tree.
                itDrop.remove();
            }
        }
        if (updates > 0) {
            // Commit happens outside the lock and only when at least one row was written.
            statPersister.commit();
        }
    }

    /**
     * Recurses to the leaves; a leaf with modified set is written by update when dbId is known,
     * else by insert, then modified is cleared so it is not written twice. Returns rows written;
     * dec lowers the in-memory count once per leaf for callers that remove it.
     */
    private int updateIntervals(Statistic stat, long from, SiStore sis, boolean dec) {
        int updates = 0;

        if (sis.si != null) {
            if (sis.si.modified != null) {
                if (sis.si.dbId != null) {
                    statPersister.updateRow(stat, sis.si.dbId, sis.si.quantValues);
                } else {
                    statPersister.insertRow(stat, from, sis.si.dimValues, sis.si.quantValues);
                }
                sis.si.modified = null;
                updates = 1;
            }
            if (dec) {
                numberOfIntervals.decrementAndGet();
            }
        } else {
            for (SiStore subsis : sis.values()) {
                updates += updateIntervals(stat, from, subsis, dec);
            }
        }
        return updates;
    }

    private void stopTimer() {
        synchronized (tasks) {
            // Timer.cancel discards all scheduled runs and ends the timer thread; a run already in
            // progress is allowed to finish.
            timer.cancel();
        }
    }

    private void stopTasks() {

        synchronized (tasks) {
            for (TimerTask task : tasks.values()) {
                task.cancel();
            }
            tasks.clear();
        }
    }

    /**
     * Swaps in an empty map first so later updates start fresh, zeroes the count, then writes each
     * dirty interval of the old map with dec false since the count is already reset, committing
     * once per statistic that wrote rows.
     */
    private void flush() {
        LOG.info("Flush statistical data.");

        Map<Statistic, SortedMap<Long, SiStore>> flushedIntervals = intervals;
        intervals = new HashMap<>();
        numberOfIntervals.set(0);

        for (Statistic stat : flushedIntervals.keySet()) {
            int updates = 0;
            synchronized (stat) {
                SortedMap<Long, SiStore> dimsByTime = flushedIntervals.get(stat);
                for (Long from : dimsByTime.keySet()) {
                    SiStore sis = dimsByTime.get(from);
                    updates += updateIntervals(stat, from, sis, false);
                }
            }
            if (updates > 0) {
                statPersister.commit();
            }
        }
    }

    /**
     * Modifies the map.
     *
     * @param stat
     */
    public void flushData(Statistic stat) {
        // Writes and removes every in-memory interval of stat regardless of age; returns early
        // when the statistic has none.
        SortedMap<Long, SiStore> dimsByTime = intervals.get(stat);

        if (dimsByTime == null) {
            return;
        }

        int updates = 0;
        synchronized (stat) {
            if (dimsByTime.size() == 0) {
                return;
            }

            LOG.debug("Flushing " + dimsByTime.size() + " interval(s) stat(" + stat.getId() + ") data.");
            Iterator<Map.Entry<Long, SiStore>> itFlush = dimsByTime.entrySet().iterator();
            while (itFlush.hasNext()) {
                Map.Entry<Long, SiStore> entry = itFlush.next();
                updates += updateIntervals(stat, entry.getKey(), entry.getValue(), true);
                itFlush.remove();
            }

        }
        if (updates > 0) {
            statPersister.commit();
        }
    }

    /**
     * The timer is stopped before flush so no further manage run is started on intervals that
     * flush is writing.
     */
    public void shutDown() {
        stopTimer();
        stopTasks();
        flush();
    }

    /**
     * Timer task bound to one statistic; each run calls manage for it on the timer's thread.
     */
    private class StatTimerTask extends TimerTask {

        private final Statistic stat;

        public StatTimerTask(Statistic stat) {
            this.stat = stat;
        }

        @Override
        public void run() {
            manage(stat);
        }
    }
}
