/*
 * Formats timestamps through one shared Calendar set to the StaticCfg.GMT zone, and renders an
 * uptime duration as optional days plus hh:mm:ss.mmm.
 */
package com.zalrevan.engine.util;

import com.zalrevan.engine.config.StaticCfg;

import java.util.Calendar;

/**
 * Date format utility.
 */
public final class DF {

    /**
     * Shared and mutable, so each formatter sets it and reads from it while holding its monitor.
     */
    private static final Calendar CAL;

    public static String gmt(long timestamp) {
        synchronized (CAL) {
            CAL.setTimeInMillis(timestamp);
            return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", CAL);
        }
    }

    public static String gmttz(long timestamp) {
        synchronized (CAL) {
            CAL.setTimeInMillis(timestamp);
            return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS %1$tZ", CAL);
        }
    }

    /**
     * Same fields with no separators: 14 digits running from year to second.
     */
    public static String gmtStamp(long timestamp) {
        synchronized (CAL) {
            CAL.setTimeInMillis(timestamp);
            return String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", CAL);
        }
    }

    /**
     * Example: 90,061,005 ms gives 1 day, 1 h, 1 min, 1 s and 5 ms, printed as 1 day 01:01:01.005;
     * more than one day uses days, zero days drops the prefix.
     */
    public static String formatUptime(long uptimeMs) {
        long secs = uptimeMs / 1000;
        long minutes = secs / 60;
        long hours = minutes / 60;
        final long days = hours / 24;

        StringBuilder res = null;
        if (days > 1) {
            String daysStr = String.valueOf(days);
            // Capacity covers the day digits, the label and the 12 chars of hh:mm:ss.mmm.
            res = new StringBuilder(daysStr.length() + 6 + 12);
            res.append(days);
            res.append(" days ");
        } else if (days == 1) {
            String daysStr = String.valueOf(days);
            res = new StringBuilder(daysStr.length() + 5 + 12);
            res.append(days);
            res.append(" day ");
        } else {
            res = new StringBuilder(12);
        }
        if (hours % 24 < 10) {
            res.append('0');
        }
        res.append(hours % 24);
        res.append(':');
        if (minutes % 60 < 10) {
            res.append('0');
        }
        res.append(minutes % 60);
        res.append(':');
        if (secs % 60 < 10) {
            res.append('0');
        }
        res.append(secs % 60);
        res.append('.');
        // Milliseconds are zero-padded to three digits, e.g. 5 becomes 005.
        if (uptimeMs % 1000 < 100) {
            res.append('0');
            if (uptimeMs % 1000 < 10) {
                res.append('0');
            }
        }
        res.append(uptimeMs % 1000);
        return res.toString();
    }

    static {
        // Static initialisation sets CAL before any formatter can lock on it.
        CAL = Calendar.getInstance(StaticCfg.GMT);
    }
    
    private DF() {
        
    }
}
