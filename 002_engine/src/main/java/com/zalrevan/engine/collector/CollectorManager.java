/*
 * Keeps the engine's collectors in a map keyed by collector id and drives them through
 * registration, start, stop and status queries. init must run first, because regCollector reads
 * the collector directory and gears from the engine config, and start hands the stored log queue
 * to each collector. regCollectors, start and stop hold the manager's lock while walking the map,
 * while the single-id methods read the map directly.
 */
package com.zalrevan.engine.collector;

import com.zalrevan.engine.config.EngineConfig;
import com.zalrevan.engine.logdefgear.LogDefGear;
import com.zalrevan.engine.process.LogQueue;
import com.zalrevan.engine.ws.common.CollectorConfig;
import com.zalrevan.engine.ws.result.CollectorStatusResult;
import com.zalrevan.engine.ws.result.Result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CollectorManager {

    private static final Logger LOG = Logger.getLogger(CollectorManager.class);

    private EngineConfig eCfg;

    private LogQueue logQueue;

    private final Map<String, ManagedCollector> collectors =
            new HashMap<String, ManagedCollector>();

    public void init(final EngineConfig eCfg, final LogQueue logQueue) {
        this.eCfg = eCfg;
        this.logQueue = logQueue;
    }

    public synchronized void regCollectors(final Collection<CollectorConfig> ccs) {
        for (final CollectorConfig cc : ccs) {
            regCollector(cc);
        }
    }

    /**
     * Builds a collector from one config and attaches its log definition gears before storing it.
     * An AssemblyException is logged and that collector is left out, so regCollectors goes on with
     * the next config.
     */
    public void regCollector(final CollectorConfig collCfg) {

        try {

            final ManagedCollector coll = CollectorFactory.create(collCfg, eCfg.getCollectorDir());

            // An empty logdef list means every gear known to the engine config is used.
            if (collCfg.getLogdef().isEmpty()) {
                coll.initGears(eCfg.getAllLdGears());
            } else {
                final List<LogDefGear> gears = new ArrayList<LogDefGear>();
                // Unknown ids are warned about and skipped: for ids [a, x] where only a is known,
                // the collector gets [a]. If none are known, initGears is not called at all.
                for (final String ldId : collCfg.getLogdef()) {
                    final LogDefGear ldg = eCfg.getLdGear(ldId);
                    if (ldg == null) {
                        LOG.warn("Unknown logdefinition. id=" + ldId);
                    } else {
                        gears.add(ldg);
                    }
                }
                if (!gears.isEmpty()) {
                    coll.initGears(gears);
                }
            }

            // A collector whose id is already registered replaces the earlier one under that key,
            // and the earlier one is stopped when it is running.
            final ManagedCollector old = collectors.put(coll.getId(), coll);
            if (old != null && old.getStatus() == ManagedCollector.Status.RUNNING) {
                old.stop();
                LOG.info("Collector stopped. uuid=" + old.getId());
            }

        } catch (final AssemblyException e) {
            LOG.error(e);
        }

    }

    /**
     * Starts only collectors whose start mode was automatic; the others wait for startCollector.
     */
    public synchronized void start() {
        for (final ManagedCollector collector : collectors.values()) {
            if (collector.autoStart()) {
                collector.start(logQueue);
                LOG.info("Collector started. uuid=" + collector.getId());
            }
        }
    }

    /**
     * Stops every registered collector, whatever its current status.
     */
    public synchronized void stop() {
        for (final ManagedCollector collector : collectors.values()) {
            collector.stop();
            LOG.info("Collector stopped. uuid=" + collector.getId());
        }
    }

    /**
     * Status -1 marks a null or empty id, or an id not in the map. Otherwise the result carries
     * the collector's status, the time of that status, its log count and its last log time.
     */
    public CollectorStatusResult getCollectorStatus(final String uuid) {
        final CollectorStatusResult ccr = new CollectorStatusResult();

        if (uuid == null || "".equals(uuid)) {
            ccr.setStatus(-1);
            return ccr;
        }

        final ManagedCollector coll = collectors.get(uuid);
        if (coll == null) {
            ccr.setStatus(-1);
            return ccr;
        }

        ccr.setUuid(uuid);
        ccr.setCollectorStatus(coll.getStatus().toString());
        ccr.setStatusTime(coll.getStatusTime());
        ccr.setLogCount(coll.getCount());
        ccr.setLastLogTime(coll.getLastLogTime());
        return ccr;
    }

    public Result startCollector(final String uuid) {
        final Result result = new Result();

        if (uuid == null || "".equals(uuid)) {
            result.setStatus(-1);
            return result;
        }

        final ManagedCollector coll = collectors.get(uuid);
        if (coll == null) {
            result.setStatus(-1);
            return result;
        }

        // Only a STOPPED collector is started; RUNNING and ERROR ones are left as they are, and
        // the plain result is still returned.
        if (coll.getStatus() == ManagedCollector.Status.STOPPED) {
            coll.start(logQueue);
            LOG.info("Collector started. uuid=" + coll.getId());
        }
        // else nothin to do

        return result;
    }

    public Result stopCollector(final String uuid) {
        final Result result = new Result();

        if (uuid == null || "".equals(uuid)) {
            result.setStatus(-1);
            return result;
        }

        final ManagedCollector coll = collectors.get(uuid);
        if (coll == null) {
            result.setStatus(-1);
            return result;
        }

        // Only a RUNNING collector is stopped, mirroring startCollector.
        if (coll.getStatus() == ManagedCollector.Status.RUNNING) {
            coll.stop();
            LOG.info("Collector stopped. uuid=" + coll.getId());
        }
        // else nothin to do

        return result;
    }
}
