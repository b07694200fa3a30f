/*
 * Assembles a runnable collector from a CollectorConfig. The transport and the data format are
 * built and initialised by their own factories, then wrapped in a DtpDfCollector with the id, tags
 * and start mode. An AssemblyException from either factory ends the build.
 */
package com.zalrevan.engine.collector;

import com.zalrevan.engine.ws.common.CollectorConfig;
import com.zalrevan.engine.ws.common.StartupConfigStartupMode;

import java.io.File;

/**
 * Collector factory.
 *
 */
public final class CollectorFactory {

    public static ManagedCollector create(
            final CollectorConfig collectorConfig,
            final File collectorDir
    ) throws AssemblyException {

        final Dtp newDtp = DtpFactory.create(collectorConfig.getDtpConfig());

        final Df newDf = DfFactory.create(collectorConfig.getDfConfig());

        final DtpDfCollector collector = new DtpDfCollector(collectorDir);
        collector.setId(collectorConfig.getId());
        collector.setDtp(newDtp);
        collector.setDf(newDf);
        // An empty tag list leaves tags null, which fillNewEntry then skips.
        if (collectorConfig.getTag().size() > 0) {
            collector.setTags(collectorConfig.getTag());
        }
        if (collectorConfig.getStartupConfig().getMode() ==
                StartupConfigStartupMode.automatic) {
            collector.setAutoStart(true);
        }

        return collector;
    }

    private CollectorFactory() {
    }
}
