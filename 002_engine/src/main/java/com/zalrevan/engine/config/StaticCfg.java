package com.zalrevan.engine.config;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Fixed time zone and locale used for stored times and formats, and the time zones offered to
 * users.
 */
public final class StaticCfg {

    /**
     * Stored times are kept in GMT and formatted with the US locale, independent of the host
     * settings.
     */
    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    public static final Locale US = Locale.US;

    private static final String[] TZ_AREAS = {
        "Africa/", "America/", "Antarctica/", "Asia/", "Atlantic/", "Australia/", "Europe/",
        "Indian/", "Pacific/"
    };

    private static final Collection<String> TZ_IDS;
    static {
        // The reduced list: GMT, UTC and the region/city ids, without the legacy aliases such as
        // "EST" or "SystemV/...".
        TreeSet<String> ids = new TreeSet<String>();
        // GMT and UTC start with none of the area prefixes, so they are added by hand.
        ids.add("GMT");
        ids.add("UTC");
        for (String id : TimeZone.getAvailableIDs()) {
            for (String area : TZ_AREAS) {
                if (id.startsWith(area)) {
                    ids.add(id);
                    // One matching prefix is enough, so the remaining areas need no check.
                    break;
                }
            }
        }
        // The sorted set is shared by all callers, so it is returned read-only.
        TZ_IDS = Collections.unmodifiableSortedSet(ids);
    }

    public static Collection<String> getTimeZonesIDs() {
        return TZ_IDS;
    }

    private StaticCfg() {
    }
}
