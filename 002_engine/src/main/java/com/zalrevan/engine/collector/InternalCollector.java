/*
 * Turns internal event and alert messages into log entries and puts them straight on the log
 * queue, with no transport or data format involved. processEvent and processAlert differ only in
 * the flag they pass to process. That flag sets the event type and format fields to "alert" or
 * "event". Every entry also marks its transport as "internal", uses the event definition id as its
 * source and goes to the internal index.
 */
package com.zalrevan.engine.collector;

import com.zalrevan.engine.ais.IndexController;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;
import com.zalrevan.engine.entries.LucFieldBasedLogField;
import com.zalrevan.engine.entries.StringBasedLogEntry;
import com.zalrevan.engine.entries.StringField;
import com.zalrevan.engine.process.LogQueue;

import java.util.Map;

/**
 * Collector for Dtp and Df independent internal messages.
 * <p>
 * This is a dummy collector that contains no Dtp and Df, but should be used
 * to forward Dtp and Df independet internal alert and event messages.
 *
 */
public class InternalCollector {

    /**
     * The event type and format constants share the same text, so an internal entry shows "event"
     * or "alert" in both fields.
     */
    private static final LogField ET_EVENT_FIELD = new StringField(
            "event",
            true,
            LucFieldBasedLogField.Index.NOT_ANALYZED);

    private static final LogField ET_ALERT_FIELD = new StringField(
            "alert",
            true,
            LucFieldBasedLogField.Index.NOT_ANALYZED);

    private static final LogField DF_EVENT_FIELD = new StringField(
            "event",
            true,
            LucFieldBasedLogField.Index.NOT_ANALYZED);

    private static final LogField DF_ALERT_FIELD = new StringField(
            "alert",
            true,
            LucFieldBasedLogField.Index.NOT_ANALYZED);

    private static final LogField DTP_FIELD = new StringField(
            "internal",
            true,
            LucFieldBasedLogField.Index.NOT_ANALYZED);

    private final LogQueue logQueue;

    public InternalCollector(final LogQueue logQueue) {
        this.logQueue = logQueue;
    }

    public void processEvent(
            final String desc,
            final String eventDefId,
            final LogField priority,
            final Map<String, String> fields
    ) {
        process(false, desc, eventDefId, priority, fields);
    }

    public void processAlert(
            final String desc,
            final String eventDefId,
            final LogField priority,
            final Map<String, String> fields
    ) {
        process(true, desc, eventDefId, priority, fields);
    }

    private void process(
            final boolean alert,
            final String desc,
            final String eventDefId,
            final LogField priority,
            final Map<String, String> fields
    ) {
        // The description becomes the raw text of the entry.
        final LogEntry entry = new StringBasedLogEntry(desc);

        if (alert) {
            entry.setEventtypeField(ET_ALERT_FIELD);
            entry.setDfField(DF_ALERT_FIELD);
        } else {
            entry.setEventtypeField(ET_EVENT_FIELD);
            entry.setDfField(DF_EVENT_FIELD);
        }
        entry.setDtpField(DTP_FIELD);

        // A new source field is made on each call because its value is the event definition id.
        final LogField sourceField = new StringField(
                eventDefId,
                true,
                LucFieldBasedLogField.Index.NOT_ANALYZED);
        entry.setSourceField(sourceField);

        entry.addStringField("_eventdef", eventDefId, true, true, false);


        // A null priority falls back to a "medium" field.
        if (priority != null) {
            entry.setField("_priority", priority);
        } else {
            entry.setField("_priority", new StringField(
                    "medium",
                    true,
                    LucFieldBasedLogField.Index.NOT_ANALYZED)
            );
        }

        // One reading of the clock serves as both timestamp and load timestamp, so the two are
        // equal for internal entries.
        final long now = System.currentTimeMillis();
        entry.setTimestamp(now);
        entry.setLoadtimestamp(now);

        // A null map adds nothing; each pair becomes a string field with the same flags as
        // _eventdef.
        if (fields != null) {
            for (final String fieldName : fields.keySet()) {
                entry.addStringField(
                        fieldName,
                        fields.get(fieldName),
                        true,
                        true,
                        false
                );
            }
        }

        // Sets the target index to the internal one before queueing.
        entry.targetIndex = IndexController.INTERNAL_DIRNAME;

        logQueue.addLogEntry(entry);
    }
}
