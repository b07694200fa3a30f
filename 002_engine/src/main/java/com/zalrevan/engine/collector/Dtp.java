package com.zalrevan.engine.collector;

import com.zalrevan.engine.entries.LogEntryFactory;

import java.util.Map;

/**
 * Data transport.
 *
 */
public abstract class Dtp {

    /**
     * Null until setDf is called; the collector sets it at start, just before calling start.
     */
    protected Df df;

    protected LogEntryFactory lef;

    /**
     * Get the name of the Dtp.
     *
     * @return the name of the Dtp
     */
    public abstract String getName();

    /**
     * The source value is read once, when the Dtp is handed to the collector, so it must be final
     * by the time init has run.
     */
    public abstract String getSource();

    public void setDf(final Df df) {
        this.df = df;
    }

    public void setLogEntryFactory(final LogEntryFactory lef) {
        this.lef = lef;
    }

    public abstract void init(Map<String, String> params) throws InitException;

    public abstract void start();

    public abstract void stop();
}
