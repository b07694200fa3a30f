/*
 * The contract a collector manager drives: identity and start mode, gear setup, start and stop
 * against a log queue, and counters and status for reports.
 */
package com.zalrevan.engine.collector;

import com.zalrevan.engine.logdefgear.LogDefGear;
import com.zalrevan.engine.process.LogQueue;

import java.util.List;

/**
 * Managed log collector.
 *
 */
public interface ManagedCollector {

    enum Status {
        STOPPED,
        RUNNING,
        ERROR
    }

    String getId();

    boolean autoStart();

    void initGears(List<LogDefGear> list);

    void start(LogQueue logQueue);

    void stop();

    long getCount();

    long getLastLogTime();

    Status getStatus();

    long getStatusTime();

}
