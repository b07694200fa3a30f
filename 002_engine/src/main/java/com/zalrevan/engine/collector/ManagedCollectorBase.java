/*
 * Supplies the shared part of a collector: id, start mode, tags, gears, status tracking, entry
 * creation and a file-backed state store. Subclasses start and stop their sources and add their
 * own entry fields. start and stop run the subclass hook, then record the new status and its time.
 * Entries made through the inner Lef are stamped by fillNewEntry before the subclass adds its
 * fields.
 */
package com.zalrevan.engine.collector;

import com.zalrevan.engine.entries.ByteArrayBasedLogEntry;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogEntryFactory;
import com.zalrevan.engine.entries.LogField;
import com.zalrevan.engine.entries.LucFieldBasedLogField;
import com.zalrevan.engine.entries.PbBasedLogEntry;
import com.zalrevan.engine.entries.StringBasedLogEntry;
import com.zalrevan.engine.entries.StringField;
import com.zalrevan.engine.logdefgear.LogDefGear;
import com.zalrevan.engine.process.LogDefsOrderer;
import com.zalrevan.engine.process.LogQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class ManagedCollectorBase implements ManagedCollector {

    private static final Logger LOG = Logger.getLogger(ManagedCollectorBase.class);

    private static final LogField ET_LOG_FIELD = new StringField(
            "log",
            true,
            LucFieldBasedLogField.Index.NOT_ANALYZED);

    private File collectorDir;

    private String id;

    private boolean autoStart;

    private Status status = Status.STOPPED;

    /**
     * Holds the time of the last status change, or the construction time if there has been none.
     */
    private long statusTime = System.currentTimeMillis();

    /**
     * Created with the collector, so subclasses can pass it on before start.
     */
    protected StateStore stateStore = new CSSImpl();

    /**
     * Stays null when initGears is never called, and entries then carry a null orderer.
     */
    private LogDefsOrderer ldo;

    private List<String> tags;

    public ManagedCollectorBase(final File collectorDir) {
        this.collectorDir = collectorDir;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setAutoStart(final boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean autoStart() {
        return autoStart;
    }

    public void initGears(final List<LogDefGear> list) {
        this.ldo = new LogDefsOrderer(list);
    }

    public void setTags(final List<String> tags) {
        // The list is stored as given, not copied.
        this.tags = tags;
    }

    /**
     * If doStart throws, changeStatus is not reached and the status stays as it was.
     */
    public synchronized void start(final LogQueue logQueue) {
        doStart(logQueue);
        changeStatus(ManagedCollector.Status.RUNNING);
    }

    protected abstract void doStart(final LogQueue logQueue);

    public synchronized void stop() {
        doStop();
        changeStatus(ManagedCollector.Status.STOPPED);
    }

    protected abstract void doStop();

    /**
     * As an inner class, each entry it makes reads the collector's current orderer and tags at
     * creation time.
     */
    protected class Lef implements LogEntryFactory {

        public LogEntry createStringBasedLogEntry(final String raw) {
            final LogEntry entry = new StringBasedLogEntry(raw);
            fillNewEntry(entry);
            return entry;
        }

        public LogEntry createByteArrayBasedLogEntry(final byte[] raw,
                                                     final Charset charset) {
            final LogEntry entry = new ByteArrayBasedLogEntry(raw, charset);
            fillNewEntry(entry);
            return entry;
        }

        public LogEntry createPbBasedLogEntry(final byte[] raw) {
            final LogEntry entry = new PbBasedLogEntry(raw);
            fillNewEntry(entry);
            return entry;
        }
    }

    /**
     * Applies the common stamps in order: event type "log", load time now, the orderer, each tag,
     * then the subclass hook, which can set further fields.
     */
    private void fillNewEntry(final LogEntry le) {
        le.setEventtypeField(ET_LOG_FIELD);
        le.setLoadtimestamp(System.currentTimeMillis());
        le.ldo = ldo;
        if (this.tags != null) {
            for (final String tag : this.tags) {
                le.addTag(tag);
            }
        }
        doFillNewEntry(le);
    }

    protected abstract void doFillNewEntry(final LogEntry entry);

    protected void changeStatus(final Status status) {
        this.status = status;
        this.statusTime = System.currentTimeMillis();
    }

    public Status getStatus() {
        return this.status;
    }

    public long getStatusTime() {
        return this.statusTime;
    }

    /**
     * Keeps one collector's state in a properties file named by the collector id inside
     * collectorDir, so the id must be set before the first get.
     */
    private class CSSImpl implements StateStore {

        private Properties props;

        /**
         * Loads the file only on the first call and then returns the same object. A missing or
         * unreadable file is logged at debug level and leaves the properties empty or partly
         * loaded.
         */
        public synchronized Properties get() {
            if (props == null) {
                props = new Properties();
                try (FileInputStream in = new FileInputStream(new File(
                        collectorDir,
                        id))) {
                    props.load(in);
                } catch (IOException e) {
                    LOG.debug(null, e);
                }
            }
            return props;
        }

        /**
         * Writes the whole property set over the file. It needs get to have been called first,
         * because props is null until then. A failed write is logged as an error.
         */
        public void save() {
            try (FileOutputStream out = new FileOutputStream(new File(
                    collectorDir,
                    id
            ))) {
                props.store(out, "collector values");
            } catch (IOException e) {
                LOG.error("Collector state not saved. uuid=" + id, e);
            }
        }
    }
}
