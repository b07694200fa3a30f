package com.zalrevan.engine.collector.df;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Syslog severity and facility names (RFC 3164). Severities are keyed by their code 0-7,
 * facilities by their code times 8, as they stand in the priority value.
 */
public class SyslogConsts {

    public static final Map<Integer, String> SEVERITY_NAMES;
    public static final Map<Integer, String> FACILITY_NAMES;

    static {
        String[] severities = {"emerg", "alert", "crit", "err", "warning", "notice", "info", "debug"};
        Map<Integer, String> sev = new HashMap<Integer, String>();
        for (int i = 0; i < severities.length; i++) {
            sev.put(i, severities[i]);
        }
        // The backing map is reachable only through this view, so its contents are fixed after
        // class initialization.
        SEVERITY_NAMES = Collections.unmodifiableMap(sev);

        String[] facilities = {"kern", "user", "mail", "daemon", "auth", "syslog", "lpr", "news",
            "uucp", "cron", "authpriv", "ftp", "ntp", "audit", "alert", "clock",
            "local0", "local1", "local2", "local3", "local4", "local5", "local6", "local7"};
        Map<Integer, String> fac = new HashMap<Integer, String>();
        for (int i = 0; i < facilities.length; i++) {
            // i << 3 is i * 8, the facility's place in a priority value. E.g. priority 19 splits
            // into 19 & ~7 = 16 (mail) and 19 & 7 = 3 (err).
            fac.put(i << 3, facilities[i]);
        }
        FACILITY_NAMES = Collections.unmodifiableMap(fac);
    }

}
