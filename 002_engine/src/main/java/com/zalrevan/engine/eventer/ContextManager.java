/*
 * Keeps named contexts per group on top of a ContextMem store, adding variable expansion from the
 * log entry, a '!' negation for checks and optional expiry timers. A timed create schedules a task
 * on a daemon timer. When it fires, the context is removed and its stored actions run through the
 * AR given to setAR, so setAR must be called before any timer with actions expires. A null group
 * and the empty-string group share one slot in both the timer map and the store.
 */
package com.zalrevan.engine.eventer;

import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.ws.common.EventAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class ContextManager {
    private final ContextMem cxtMem = new ContextMem();
    private AR ar;
    /**
     * A single daemon thread runs every expiry in turn, so a slow action delays the later ones.
     */
    private final Timer timer = new Timer("EventCxtClock", true);

    // key is group, submap has context as key and CxtTT for TimeTask as value
    private final Map<String, SortedMap<String, CxtTT>> tasksByGroup = new HashMap<String, SortedMap<String, CxtTT>>();

    public void setAR(AR ar) {
        this.ar = ar;
    }

    /**
     * A blank or null context means no condition and passes. The '!' is stripped after trimming
     * but before expansion. So '!maint' passes only when 'maint' is neither a context nor an alias
     * in the group, and '! maint' tests ' maint' with its leading space.
     */
    public boolean check(String context, String group, LogEntry entry) {
        if (context == null || "".equals((context = context.trim()))) {
            return true;
        }
        boolean neg = false;
        if (context.startsWith("!")) {
            neg = true;
            context = context.substring(1);
        }
        context = VarTools.evalVars(context, entry);
        if (neg) {
            return !cxtMem.check(group, context);
        } else {
            return cxtMem.check(group, context);
        }
    }

    public synchronized void create(String context, String group, LogEntry entry, Integer timeout, String desc,
            EventDef eventDef, List<EventAction> actions) {
        if (context == null || "".equals((context = context.trim()))) {
            return;
        }
        context = VarTools.evalVars(context, entry);
        cxtMem.create(group, context);
        // The timeout is in seconds. Null, zero or negative gives a context that lasts until
        // deleted, and such a create leaves any timer already running in place.
        if (timeout != null && timeout > 0) {
            CxtTT task = new CxtTT(group, context, desc, eventDef, actions, entry);

            SortedMap<String, CxtTT> tasks = tasksByGroup.get(group == null ? "" : group);
            if (tasks == null) {
                tasks = new TreeMap<String, CxtTT>();
                tasksByGroup.put((group == null ? "" : group), tasks);
            }
            // Re-creating a timed context cancels its old task, so the countdown restarts and the
            // old task's actions never run.
            CxtTT oldtt = tasks.put(context, task);
            if (oldtt != null) {
                oldtt.cancel();
            }
            timer.schedule(task, 1000L * timeout);
        }
    }

    public synchronized void delete(String context, String group, LogEntry entry) {
        if (context == null || "".equals((context = context.trim()))) {
            return;
        }
        context = VarTools.evalVars(context, entry);
        // Deleting also cancels a pending expiry so its actions never run, and drops the group's
        // task map once it is empty.
        cxtMem.delete(group, context);

        SortedMap<String, CxtTT> tasks = tasksByGroup.get(group == null ? "" : group);
        if (tasks != null) {
            CxtTT task = tasks.remove(context);
            if (task != null) {
                task.cancel();
                if (tasks.size() == 0) {
                    tasksByGroup.remove((group == null ? "" : group));
                }
            }
        }
    }

    /**
     * Both names are trimmed and expanded. A blank one makes the call a no-op, as in unalias.
     */
    public synchronized void alias(String context, String group, String alias, LogEntry entry) {
        if (context == null || "".equals((context = context.trim()))) {
            return;
        }
        context = VarTools.evalVars(context, entry);
        if (alias == null || "".equals((alias = alias.trim()))) {
            return;
        }
        alias = VarTools.evalVars(alias, entry);
        cxtMem.alias(group, context, alias);
    }

    public synchronized void unalias(String context, String group, String alias, LogEntry entry) {
        if (context == null || "".equals((context = context.trim()))) {
            return;
        }
        context = VarTools.evalVars(context, entry);
        if (alias == null || "".equals((alias = alias.trim()))) {
            return;
        }
        alias = VarTools.evalVars(alias, entry);
        cxtMem.unalias(group, context, alias);
    }

    /**
     * Captures the description, definition, actions and creating entry at create time. These, not
     * any later entry, are used when the task fires.
     */
    private class CxtTT extends TimerTask {
        private final String group;
        private final String context;
        private final String desc;
        private final EventDef eventDef;
        private final List<EventAction> actions;
        private final LogEntry entry;

        public CxtTT(String group, String context, String desc, EventDef eventDef, List<EventAction> actions, LogEntry entry) {
            this.group = group;
            this.context = context;
            this.desc = desc;
            this.eventDef = eventDef;
            this.actions = actions;
            this.entry = entry;
        }

        @Override
        public void run() {
            // On expiry the context is removed first, with this task unless a newer one replaced
            // it. The stored actions then run with the entry that created it.
            cxtMem.delete(group, context);
            synchronized (ContextManager.this) {
                SortedMap<String, CxtTT> tasks = tasksByGroup.get(group == null ? "" : group);
                if (tasks != null && tasks.remove(context, this) && tasks.size() == 0) {
                    tasksByGroup.remove((group == null ? "" : group));
                }
            }
            if (actions != null) {
                ar.executeActions(desc, actions, eventDef, entry);
            }
        }

    }
}
