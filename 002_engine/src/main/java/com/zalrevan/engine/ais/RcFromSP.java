/*
 * Builds one RollingCfg from four system properties while the class loads, and get() returns that
 * same object on every call. The index rolling frequency is chosen from a fixed set of tokens and
 * falls back to daily. The two count limits are parsed as ints and clamped to zero when negative.
 * The raw file size threshold goes through toSize, which accepts a KB, MB or GB suffix.
 */
package com.zalrevan.engine.ais;

public class RcFromSP {
    private static final String RC_INDEXROLLINGFREQ = "rc.indexRollingFreq";
    private static final String RC_INDEXDOCNUMLIMIT = "rc.indexDocNumLimit";
    private static final String RC_RAWENTRYNUMLIMIT = "rc.rawEntryNumLimit";
    private static final String RC_RAWFILESIZETHRESHOLD = "rc.rawFileSizeThreshold";

    private static final RollingCfg cfg;
    static {
        String ircfg = System.getProperty(RC_INDEXROLLINGFREQ);
        RollingFreq indexRollingFreq;
        // Token matching is exact and case-sensitive, so a missing property or any other text,
        // such as "1H", selects Daily.
        if("1h".equals(ircfg)) {
            indexRollingFreq = new RollingFreqImpls.Hourly();
        } else if("12h".equals(ircfg)) {
            indexRollingFreq = new RollingFreqImpls.HalfDaily();
        } else if("w".equals(ircfg)) {
            indexRollingFreq = new RollingFreqImpls.Weekly();
        } else if("m".equals(ircfg)) {
            indexRollingFreq = new RollingFreqImpls.Monthly();
        } else {
            indexRollingFreq = new RollingFreqImpls.Daily();
        }

        int idnlcfg = 10000000;
        int indexDocNumLimit;
        try {
            // A missing property becomes "", which parseInt rejects, so both a missing and a
            // non-numeric value keep the 10000000 default.
            idnlcfg = Integer.parseInt(System.getProperty(RC_INDEXDOCNUMLIMIT, ""));
        } catch (NumberFormatException e) {
            // Just using default value.
        }
        // A negative value such as -1 is stored as 0 rather than rejected.
        if(idnlcfg < 0) {
            indexDocNumLimit = 0; //Should issue warrning '-1 is a bad num.n.lim'!
        } else {
            indexDocNumLimit = idnlcfg;
        }
        
        // Unlike the document limit, this limit defaults to 0 when the property is absent or
        // unparsable.
        int renlcfg = 0;
        int rawEntryNumLimit;
        try {
            renlcfg = Integer.parseInt(System.getProperty(RC_RAWENTRYNUMLIMIT, ""));
        } catch (NumberFormatException e) {
            // Just using default value.
        }
        if(renlcfg < 0) {
            rawEntryNumLimit = 0; //Should issue warrning '-1 is a bad num.n.lim'!
        } else {
            rawEntryNumLimit = renlcfg;
        }
        
        // A missing or unparsable threshold yields 0, and a negative one is clamped to 0 below.
        long rfstcfg = toSize(System.getProperty(RC_RAWFILESIZETHRESHOLD), 0);
        long rawFileSizeThreshold;
        if(rfstcfg < 0) {
            rawFileSizeThreshold = 0; //Should issue warrning '-1 is a bad sizt.t'!
        } else {
            rawFileSizeThreshold = rfstcfg;
        }
        
        cfg = new RollingCfg(indexRollingFreq,
                             indexDocNumLimit,
                             rawEntryNumLimit,
                             rawFileSizeThreshold);
    }

    public static RollingCfg get() {
        return RcFromSP.cfg;
    }

    /**
     * Upper-cases and trims the text, strips the first suffix found, and multiplies. For example,
     * "2mb" becomes "2" times 1048576, which is 2097152. The text before the suffix is not trimmed
     * again, so "10 KB" leaves "10 ", which fails to parse and returns def.
     */
    private static long toSize(String value, long def) {
        if(value == null) return def;

        String str = value.trim().toUpperCase();
        long multiplier = 1;
        int index;

        if ((index = str.indexOf("KB")) != -1) {
            multiplier = 1024;
            str = str.substring(0, index);
        } else if ((index = str.indexOf("MB")) != -1) {
            multiplier = 1024 * 1024;
            str = str.substring(0, index);
        } else if ((index = str.indexOf("GB")) != -1) {
            multiplier = 1024 * 1024 * 1024;
            str = str.substring(0, index);
        }
        if (str != null) {
            try {
                return Long.parseLong(str) * multiplier;
            } catch (NumberFormatException e) {
                return def;
            }
        } else {
            return def;
        }
    }
}
