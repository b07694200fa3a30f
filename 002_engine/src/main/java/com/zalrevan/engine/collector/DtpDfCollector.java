/*
 * Pairs one transport with one data format. The transport builds entries through the inherited
 * Lef, which stamps them with the transport name, the source and the format name, and hands them
 * to the format for transmit. The reported counters come from the format.
 */
package com.zalrevan.engine.collector;

import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;
import com.zalrevan.engine.entries.LucFieldBasedLogField;
import com.zalrevan.engine.entries.StringField;
import com.zalrevan.engine.process.LogQueue;

import java.io.File;

public class DtpDfCollector extends ManagedCollectorBase {

    private Dtp dtp;

    private LogField dtpField;

    private LogField dtpSourceField;

    private Df df;

    private LogField dfField;

    public DtpDfCollector(final File collectorDir) {
        super(collectorDir);
    }

    /**
     * The stamp fields are built once here from the transport's name and source. A transport that
     * implements HasStateStore also receives this collector's state store.
     */
    public void setDtp(final Dtp dtp) {
        this.dtp = dtp;
        if (dtp instanceof HasStateStore) {
            ((HasStateStore) dtp).setStateStore(stateStore);
        }
        dtpField = new StringField(
                dtp.getName(),
                true,
                LucFieldBasedLogField.Index.NOT_ANALYZED);
        dtpSourceField = new StringField(
                dtp.getSource(),
                true,
                LucFieldBasedLogField.Index.NOT_ANALYZED);
    }

    public void setDf(final Df df) {
        this.df = df;
        dfField = new StringField(
                df.getName(),
                true,
                LucFieldBasedLogField.Index.NOT_ANALYZED);
    }

    /**
     * The format gets its queue and starts before the transport is wired to it and started, so
     * nothing reaches a format that has no queue.
     */
    @Override
    protected void doStart(final LogQueue logQueue) {
        df.setLogQueue(logQueue);

        df.start();

        dtp.setDf(df);
        dtp.setLogEntryFactory(new Lef());
        dtp.start();
    }

    /**
     * The transport stops first, so no new entries reach a stopped format.
     */
    @Override
    protected void doStop() {
        dtp.stop();
        df.stop();
    }

    @Override
    protected void doFillNewEntry(final LogEntry entry) {
        entry.setDtpField(dtpField);
        entry.setSourceField(dtpSourceField);
        entry.setDfField(dfField);
    }

    @Override
    public long getCount() {
        return df.getCount();
    }

    @Override
    public long getLastLogTime() {
        return df.getLastLogTime();
    }
}
