/*
 * Base for a data format. A subclass receives entries through process and passes finished ones to
 * transmit, which queues them and keeps the counters the collector reports.
 */
package com.zalrevan.engine.collector;

import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.process.LogQueue;

import java.util.Map;

/**
 * Data format.
 *
 */
public abstract class Df {
    private LogQueue logQueue;
    private long count;
    private long lastLogTime = 0;

    /**
     * Get the name of the Df.
     *
     * @return the name of the Df
     */
    public abstract String getName();

    public long getCount() {
        return count;
    }

    public long getLastLogTime() {
        return lastLogTime;
    }

    public abstract void init(Map<String, String> params) throws InitException;

    public void setLogQueue(final LogQueue logQueue) {
        this.logQueue = logQueue;
    }

    public abstract void start();

    public abstract void process(LogEntry logEntry);

    /**
     * Needs setLogQueue first. count tallies transmitted entries only, and lastLogTime takes the
     * entry's own timestamp, staying 0 until the first one.
     */
    protected void transmit(final LogEntry logEntry) {
        logQueue.addLogEntry(logEntry);
        count++;
        lastLogTime = logEntry.getTimestamp();
    }

    public abstract void stop();
}
