/*
 * Runs event-definition actions, choosing the work from each action's type string. Mail actions
 * build an alert from the definition and the triggering entry and hand it to the mailer. Event and
 * alert actions gather field values for the internal collector. Create, delete, alias and unalias
 * actions drive the context manager, which calls back here when a timed context expires. The
 * public entry points differ only in the container they walk, and every element goes through one
 * private dispatch.
 */
package com.zalrevan.engine.eventer;

import com.zalrevan.engine.collector.InternalCollector;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.util.EmailValidator;
import com.zalrevan.engine.util.Mailer;
import com.zalrevan.engine.ws.common.EventAction;
import com.zalrevan.engine.ws.common.EventAction2;
import com.zalrevan.engine.ws.common.EventAction2List;
import com.zalrevan.engine.ws.common.EventActionList;
import com.zalrevan.engine.ws.common.EventActionProp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AR {
    private static final Logger LOG = Logger.getLogger(AR.class);

    private final ContextManager cxtMgr;
    private final InternalCollector iColl;
    /**
     * May be null, in which case mail actions are skipped silently.
     */
    private final Mailer mailer;

    public AR(ContextManager cxtMgr, InternalCollector iColl, Mailer mailer) {
        this.cxtMgr = cxtMgr;
        this.iColl = iColl;
        this.mailer = mailer;
    }

    /**
     * A null list is a no-op. Actions run in order, and an exception from one stops the rest.
     */
    public void executeActions(String desc, EventActionList actionList, EventDef eventDef, LogEntry entry) {
        if (actionList != null) {
            for (EventAction action : actionList.getAction()) {
                executeAction(action, eventDef, entry, desc);
            }
        }
    }

    /**
     * Each EventAction2 goes through the same dispatch as a plain EventAction, so custom actions
     * accept the same type strings.
     */
    public void executeCustomActions(String desc, EventAction2List actionList, EventDef eventDef, LogEntry entry) {
        if (actionList != null) {
            for (EventAction2 action : actionList.getAction()) {
                executeAction(action, eventDef, entry, desc);
            }
        }
    }

    public void executeActions(String desc, List<EventAction> actions, EventDef eventDef, LogEntry entry) {
        if (actions != null) {
            for (EventAction action : actions) {
                executeAction(action, eventDef, entry, desc);
            }
        }
    }

    private void executeAction(EventAction action, EventDef eventDef, LogEntry entry, String desc) {
        String type = action.getType();
        if ("mail".equals(type)) {
            if (mailer != null) {
                // The first 'to' property is the recipient. If the validator rejects it, nothing
                // is sent and a warning is logged.
                String recipientTo = getProp(action.getProp(), "to");

                if (EmailValidator.validate(recipientTo)) {
                    String subject = getProp(action.getProp(), "subject");
                    // A missing or blank subject takes the fixed text. Otherwise the trimmed
                    // subject has its variables expanded from the entry.
                    if (subject == null || "".equals((subject = subject.trim()))) {
                        subject = "ZalreVan alert";
                    } else {
                        subject = VarTools.evalVars(subject, entry);
                    }

                    StringBuilder body = new StringBuilder(300);
                    body.append("The following Event Definition sent you an alert:\n");
                    body.append("Event Definition ID: ").append(eventDef.getId()).append('\n');
                    body.append("Name: ").append(eventDef.getName()).append('\n');
                    body.append("Description: ").append(eventDef.getDescription()).append("\n\n");
                    body.append("Event desc: ").append(desc).append('\n');
                    body.append("Last log entry: ").append(entry.getRawAsString());
                    mailer.send(recipientTo, subject, body.toString());
                } else {
                    LOG.warn("Wrong email address in eventaction: " + recipientTo);
                }
            }
        } else if ("event".equals(type) || "alert".equals(type)) {
            Map<String, String> fields = null;
            // Only keys starting with 'field:' count. For example, 'field: host ' yields 'host',
            // and a bare 'field:' is skipped.
            for (EventActionProp prop : action.getProp()) {
                if (prop.getKey() != null && prop.getKey().startsWith("field:")) {
                    String fieldName = prop.getKey().substring(6).trim();
                    if (!"".equals(fieldName)) {
                        String value = null;
                        // A non-blank value is expanded against the entry. A blank or missing one
                        // copies the entry's own field of that name.
                        if (prop.getValue() != null && !"".equals(prop.getValue().trim())) {
                            value = VarTools.evalVars(prop.getValue().trim(), entry);
                        } else {
                            value = entry.getFieldAsString(fieldName);
                        }
                        // The map is created lazily, so the collector gets null when no field key
                        // applies. A repeated field name keeps the last value.
                        if (fields == null) {
                            fields = new HashMap<String, String>();
                        }
                        fields.put(fieldName, value);
                    }
                }
            }

            if ("event".equals(type)) {
                iColl.processEvent(desc, eventDef.getId(), entry.getField("_priority"), fields);
            } else {
                iColl.processAlert(desc, eventDef.getId(), entry.getField("_priority"), fields);
            }
        } else if ("create".equals(type)) {
            String context = getProp(action.getProp(), "context");
            Integer timeout = null;
            String timeoutTxt = getProp(action.getProp(), "timeout");
            // The timeout is in seconds, since the context manager multiplies it by 1000. A
            // missing or unparsable value passes null, which means no expiry.
            if (timeoutTxt != null) {
                try {
                    timeout = Integer.parseInt(timeoutTxt);
                } catch (NumberFormatException ex) {
                    // invalid timeout: context is created without expiry
                }
            }
            // The nested actions are stored with the context and run against this entry if the
            // context expires.
            cxtMgr.create(context, eventDef.getGroup(), entry, timeout, desc, eventDef, action.getAction());
        } else if ("delete".equals(type)) {
            String context = getProp(action.getProp(), "context");
            cxtMgr.delete(context, eventDef.getGroup(), entry);
        } else if ("alias".equals(type)) {
            String context = getProp(action.getProp(), "context");
            String alias = getProp(action.getProp(), "alias");
            cxtMgr.alias(context, eventDef.getGroup(), alias, entry);
        } else if ("unalias".equals(type)) {
            String context = getProp(action.getProp(), "context");
            String alias = getProp(action.getProp(), "alias");
            cxtMgr.unalias(context, eventDef.getGroup(), alias, entry);
        } else {
            // Unknown types and a null type are only logged.
            LOG.warn(action.getType());
        }
    }

    /**
     * Returns the value of the first property whose key equals the name, or null if none does.
     * Null keys never match, and the list itself must not be null.
     */
    private String getProp(List<EventActionProp> props, String propName) {
        for (EventActionProp prop : props) {
            if (propName.equals(prop.getKey())) {
                return prop.getValue();
            }
        }
        return null;
    }
}
