/*
 * Keeps the registered statistics by id, feeds each incoming log entry to every statistic whose
 * dimensions it matches, and answers chart and value-set queries. Log entries go to StatMem, keyed
 * by the start of the entry's time slice. Queries call StatMem.flushData for the statistic before
 * reading from StatisticPService. A statistic must be registered through initStat before entries
 * or queries can reach it.
 */
package com.zalrevan.engine.statistic;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.db.DbException;
import com.zalrevan.engine.db.StatDataCollector;
import com.zalrevan.engine.db.StatisticPService;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.statmem.StatMem;
import com.zalrevan.engine.ws.common.StatisticDefinition;
import com.zalrevan.engine.ws.result.Chartdata;
import com.zalrevan.engine.ws.result.StatDataDimValueSetResult;
import com.zalrevan.engine.ws.result.StatDataResult;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticService {
    public static final int MAX_TOP = 25;
    private final Map<String, Statistic> stats = new ConcurrentHashMap<String, Statistic>();
    private final StatMem statMem;
    private final StatisticPService statPService;

    public StatisticService(StatMem statMem, StatisticPService statPService) {
        this.statMem = statMem;
        this.statPService = statPService;
    }

    public void initStats(Collection<StatisticDefinition> statDefs)
            throws ConfigException, SQLException, DbException {
        for (StatisticDefinition statDef : statDefs)
            initStat(statDef);
    }

    public void initStat(StatisticDefinition statDef) throws ConfigException, SQLException, DbException {
        Statistic stat = new Statistic(statDef);
        // The table check runs before registration, so a failing check leaves the statistic
        // unregistered.
        this.statPService.checkStatTable(stat);
        this.stats.put(statDef.getId(), stat);
    }

    public Statistic getStat(String statDefId) {
        if (statDefId == null) {
            return null;
        }
        return this.stats.get(statDefId);
    }

    public void process(LogEntry logEntry) {
        // Entries with timestamp 0 are dropped without reaching any statistic.
        if (logEntry.getTimestamp() == 0L)
            return;
        for (Statistic stat : this.stats.values())
            if (stat.checkDimensions(logEntry)) {
                // The time slice is in seconds: a 60 s slice and timestamp 125000 give a slice
                // start of 120000.
                long from = computeStartPoint(logEntry.getTimestamp(), stat.getTimeSlice() * 1000L);
                this.statMem.updateStat(stat, from, logEntry, System.currentTimeMillis());
            }
    }

    private static long computeStartPoint(long timeMs, long timeSliceMs) {
        // Integer division floors to a multiple of the slice for non-negative times.
        return timeMs / timeSliceMs * timeSliceMs;
    }

    private void updateStatMem(Statistic stat) {
        this.statMem.flushData(stat);
    }

    public StatDataResult getStatData(Statistic stat, Long fromDate, Long toDate, String dimension) {
        return getStatData(stat, fromDate, toDate, dimension, MAX_TOP);
    }

    public StatDataResult getStatData(Statistic stat, Long fromDate, Long toDate, String dimension, int top) {
        StatDataResult sdr = new StatDataResult();
        // Checks run in a fixed order, and the first failure sets the status. The codes are -1 no
        // statistic, -2 missing or reversed dates, -3 unknown dimension, -4 no quantitative, and
        // -5 top outside 1 to MAX_TOP.
        if (stat == null) {
            sdr.setStatus(-1);
            return sdr;
        }
        if ((fromDate == null) || (toDate == null) || (fromDate > toDate)) {
            sdr.setStatus(-2);
            return sdr;
        }
        boolean found = false;
        for (Dimension dim : stat.getDimensions().values()) {
            if (dim.logfield.equals(dimension)) {
                found = true;
                break;
            }
        }
        if (!found) {
            sdr.setStatus(-3);
            return sdr;
        }
        sdr.setDimension(dimension);

        Quantitative firstQuant = null;
        // firstKey would throw on an empty map, so no quantitative gives a null name.
        String firstQuantName = stat.getQuantitatives().isEmpty() ? null : stat.getQuantitatives().firstKey();
        if (firstQuantName != null) {
            // Only the quantitative with the smallest name is passed to the query, as firstQuant.
            firstQuant = stat.getQuantitatives().get(firstQuantName);
        }
        if (firstQuant == null) {
            sdr.setStatus(-4);
            return sdr;
        }
        if ((top < 1) || (top > MAX_TOP)) {
            sdr.setStatus(-5);
            return sdr;
        }
        final List<Chartdata> chartDatas = sdr.getData().getChartdata();
        StatDataCollector sdc = new StatDataCollector() {
            public void collect(long time, String dim, List<Long> quantValues) {
                // Each collected row becomes a chart point; a null dimension value is stored as an
                // empty string.
                chartDatas.add(new Chartdata(time, dim == null ? "" : dim, quantValues));
            }
        };
        // The handler's aligned window and slice type are reported back alongside the data.
        IntervalHandler iha = IntervalHandler.create(fromDate, toDate);
        sdr.setIntervalStart(iha.getCalculatedFrom());
        sdr.setIntervalEnd(iha.getCalculatedTo());
        sdr.setSliceType(iha.getType());
        updateStatMem(stat);
        this.statPService.getStatData(stat, dimension, firstQuant, iha, sdc, top);
        return sdr;
    }

    public StatDataDimValueSetResult getStatDataDimValueSet(Statistic stat, String dimension, Long fromDate, Long toDate) {
        StatDataDimValueSetResult sddvsr = new StatDataDimValueSetResult();
        if (stat == null) {
            sddvsr.setStatus(-1);
            return sddvsr;
        }
        boolean found = false;
        for (Dimension dim : stat.getDimensions().values()) {
            if (dim.logfield.equals(dimension)) {
                found = true;
                break;
            }
        }
        if (!found) {
            sddvsr.setStatus(-2);
            return sddvsr;
        }
        // Dates are compared only when both are present and positive; otherwise they pass
        // unchecked to the query.
        if ((fromDate != null) && (fromDate > 0L) && (toDate != null) && (toDate > 0L) && (fromDate > toDate)) {
            sddvsr.setStatus(-3);
            return sddvsr;
        }
        updateStatMem(stat);
        Set<String> res = this.statPService.getStatDataDimValueSet(stat, dimension, fromDate, toDate);
        sddvsr.setValue(res);
        return sddvsr;
    }
}
