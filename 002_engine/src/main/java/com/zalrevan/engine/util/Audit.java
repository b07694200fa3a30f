package com.zalrevan.engine.util;

import com.zalrevan.engine.ais.IndexController;
import com.zalrevan.engine.db.AuditlogPService;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;
import com.zalrevan.engine.entries.LucFieldBasedLogField;
import com.zalrevan.engine.entries.StringBasedLogEntry;
import com.zalrevan.engine.entries.StringField;
import com.zalrevan.engine.process.LogQueue;
import com.zalrevan.engine.ws.common.Auditlog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;

/**
 * Class wrapping methods for inner application audit logging. Audit log is
 * hold in the db.
 */
public final class Audit {
    
    /** Service used for audit log storing. */
    private static AuditlogPService auditlogService;

    /** Queue used for storing events. */
    private static LogQueue logQueue = null;

    /** Eventfield value. */
    private static final LogField AUDIT_FIELD = new StringField("audit",
        true, LucFieldBasedLogField.Index.NOT_ANALYZED);

    /**
     * Instantiates helper objects for logging audit messages.
     */
    public static void initLogger() {
        // The service must exist before log() is called, since log() uses it directly.
        auditlogService = new AuditlogPService();
        // Writes an audit record straight after setup with no username.
        log(1004, null, "Audit subsystem initialized");
    }

    /**
     * Instantiates objects for creating, processing and searching events.
     * 
     * @param queue  Queue for events.
     */
    public static void initEventer(LogQueue queue) {
        logQueue = queue;
    }

    /**
     * Logs the data to the db. Stores the current date.
     * 
     * @param eventid
     *            Event id for audit.
     * @param username
     *            Username connected with the audit register.
     * @param message
     *            Message associated with the audit register.
     */
    public static void log(int eventid, String username, String message) {
        Auditlog log = new Auditlog();
        log.setEventid(eventid);
        log.setLogtime(new Date());
        log.setUsername(username);
        // A null message is stored as an empty string.
        log.setMessage(message == null ? "" : message);
        auditlogService.storeAuditlog(log);
    }
    
    /**
     * Adds audit events to queue.
     * 
     * @param raw  Raw message.
     * @param source  Source of the event, e.g. class name
     * @param fields  Map of audit event fields.
     */
    public static void event(String raw, String source, 
                             Map<String, String> fields) {
        LogEntry logEntry = new StringBasedLogEntry(raw);
        logEntry.setEventtypeField(AUDIT_FIELD);
        
        LogField sourceField = 
            new StringField(source, true, LucFieldBasedLogField.Index.NOT_ANALYZED);
        logEntry.setSourceField(sourceField);
        
        long timestamp = System.currentTimeMillis();
        logEntry.setTimestamp(timestamp);
        
        // Host fields stay unset when the local host name cannot be resolved.
        try {
            logEntry.calcHostFields(InetAddress.getLocalHost());
        } catch (UnknownHostException e) {
            // silently ignore it
        }
        
        if (fields != null) {
            for (String fieldName : fields.keySet()) {
                // Each map entry becomes a separate string field on the entry.
                logEntry.addStringField(fieldName, fields.get(fieldName), 
                                        true, true, false);
            }
        }

        logEntry.targetIndex = IndexController.AUDIT_DIRNAME;
        logQueue.addLogEntry(logEntry);
    }

    private Audit() {
        
    }
}
