/*
 * Stores, per group, a sorted map from context name to an optional sorted set of aliases. Every
 * method synchronizes on the instance and maps a null group to the empty-string key. A group entry
 * exists only while it holds at least one context. Names are used exactly as given, with no
 * trimming or expansion.
 */
package com.zalrevan.engine.eventer;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class ContextMem {
    private final Map<String, SortedMap<String, SortedSet<String>>> contextsByGroup =
            new HashMap<String, SortedMap<String, SortedSet<String>>>();

    /**
     * A name matches either as a context key or as an alias of any context in the group. The alias
     * test scans every alias set, skipping a context that has none yet.
     */
    public synchronized boolean check(String group, String context) {
        SortedMap<String, SortedSet<String>> contexts
                = contextsByGroup.get(group == null ? "" : group);
        if (contexts == null) {
            return false;
        }
        if (contexts.containsKey(context)) {
            return true;
        }
        for (SortedSet<String> aliases : contexts.values()) {
            if (aliases != null && aliases.contains(context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creating an existing context keeps its aliases. A new context starts with a null alias set.
     */
    public synchronized void create(String group, String context) {
        SortedMap<String, SortedSet<String>> contexts
                = contextsByGroup.get(group == null ? "" : group);
        if (contexts == null) {
            contexts = new TreeMap<String, SortedSet<String>>();
            contextsByGroup.put((group == null ? "" : group), contexts);
        }
        if (!contexts.containsKey(context)) {
            contexts.put(context, null);
        }
    }

    /**
     * Removing a context drops its aliases too, so names that matched only as aliases stop
     * matching.
     */
    public synchronized void delete(String group, String context) {
        SortedMap<String, SortedSet<String>> contexts
                = contextsByGroup.get(group == null ? "" : group);
        if (contexts == null) {
            return;
        }
        if (contexts.containsKey(context)) {
            contexts.remove(context);
            if (contexts.size() == 0) {
                contextsByGroup.remove((group == null ? "" : group));
            }
        }
    }

    /**
     * An alias is attached only to an existing context; otherwise the call does nothing. The same
     * alias may sit on several contexts, and check matches it while any one of them remains.
     */
    public synchronized void alias(String group, String context, String alias) {
        SortedMap<String, SortedSet<String>> contexts
                = contextsByGroup.get(group == null ? "" : group);
        if (contexts == null) {
            return;
        }
        if (contexts.containsKey(context)) {
            SortedSet<String> aliases = contexts.get(context);
            if (aliases == null) {
                aliases = new TreeSet<String>();
                contexts.put(context, aliases);
            }
            aliases.add(alias);
        }
    }

    /**
     * Removal can leave an empty alias set rather than null, and check treats both alike.
     */
    public synchronized void unalias(String group, String context, String alias) {
        SortedMap<String, SortedSet<String>> contexts
                = contextsByGroup.get(group == null ? "" : group);
        if (contexts == null) {
            return;
        }
        if (contexts.containsKey(context)) {
            SortedSet<String> aliases = contexts.get(context);
            if (aliases != null) {
                aliases.remove(alias);
            }
        }
    }

}
