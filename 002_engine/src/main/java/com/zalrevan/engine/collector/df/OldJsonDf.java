/*
 * A log-entry filter named "oldjson" that parses each entry's raw JSON into fields with one shared
 * OldJsonParser and then passes the entry on. Its init, start and stop steps do nothing.
 */
package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.collector.Df;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.entries.LogEntry;

import java.util.Map;

import org.apache.log4j.Logger;

public class OldJsonDf extends Df {
    private static final Logger LOG = Logger.getLogger(OldJsonDf.class);

    private final OldJsonParser jsonParser = new OldJsonParser();

    @Override
    public String getName() {
        return "oldjson";
    }
    
    @Override
    public void init(Map<String, String> params) throws InitException {
        //Nothing to do.
    }
    
    @Override
    public void start() {
        //Nothing to do.
    }

    @Override
    public void process(LogEntry logEntry) {
        try {
            // transmit is reached only after a successful parse, so an entry that fails to parse
            // is logged and not forwarded.
            jsonParser.parse(logEntry);
            transmit(logEntry);
        } catch (OldJsonParseException e) {
            LOG.error("Error while parsing json.", e);
        }
    }

    @Override
    public void stop() {
        //Nothing to do.
    }
}
