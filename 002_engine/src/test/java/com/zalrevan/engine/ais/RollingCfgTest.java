/*
 * Checks where each RollingFreq puts period starts, next roll times and period names for GMT
 * times, and which values RcFromSP derives from system properties. RcFromSP reads those properties
 * in its static initializer, so rcFromSP loads a fresh copy of the class for each case, setting
 * the properties before loading and clearing them afterwards.
 */
package com.zalrevan.engine.ais;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The rolling frequencies' periods in GMT, and the rolling config that RcFromSP reads from system
 * properties when it loads.
 */
public class RollingCfgTest {

    /** Epoch ms of a GMT date and time. */
    private static long gmt(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear drops every field, milliseconds included. Calendar months count from 0, which is
        // why the month is passed as month - 1.
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, 0);
        return cal.getTimeInMillis();
    }

    private static void assertPeriod(RollingFreq freq, long time, long start, long next, String name) {
        assertEquals(start, freq.periodStart(time));
        assertEquals(next, freq.nextRollTime(time));
        assertEquals(name, freq.periodName(time));
        // the start of a period is in that period
        assertEquals(start, freq.periodStart(start));
    }

    @Test
    public void periodsStartRollAndAreNamedInGmt() {
        // Thursday 2015-03-12 14:20 and 10:05 GMT, plus 33 s
        long afternoon = gmt(2015, 3, 12, 14, 20) + 33500;
        long morning = gmt(2015, 3, 12, 10, 5);
        // 14:20:33.5 falls in the 14:00 hour, which rolls at 15:00 and is named down to the hour.
        assertPeriod(new RollingFreqImpls.Hourly(), afternoon, gmt(2015, 3, 12, 14, 0), gmt(2015, 3, 12, 15, 0), "2015031214");
        // Half days start at 00:00 and 12:00 and are named by that start hour.
        assertPeriod(new RollingFreqImpls.HalfDaily(), afternoon, gmt(2015, 3, 12, 12, 0), gmt(2015, 3, 13, 0, 0), "2015031212");
        assertPeriod(new RollingFreqImpls.HalfDaily(), morning, gmt(2015, 3, 12, 0, 0), gmt(2015, 3, 12, 12, 0), "2015031200");
        assertPeriod(new RollingFreqImpls.Daily(), afternoon, gmt(2015, 3, 12, 0, 0), gmt(2015, 3, 13, 0, 0), "20150312");
        // weeks start on Monday: Thursday, Sunday and Monday itself
        assertPeriod(new RollingFreqImpls.Weekly(), afternoon, gmt(2015, 3, 9, 0, 0), gmt(2015, 3, 16, 0, 0), "20150309");
        assertPeriod(new RollingFreqImpls.Weekly(), gmt(2015, 3, 15, 23, 0), gmt(2015, 3, 9, 0, 0), gmt(2015, 3, 16, 0, 0), "20150309");
        assertPeriod(new RollingFreqImpls.Weekly(), gmt(2015, 3, 16, 0, 0), gmt(2015, 3, 16, 0, 0), gmt(2015, 3, 23, 0, 0), "20150316");
        // Friday 2016-01-01 belongs to the week that starts on Monday 2015-12-28, and the week is
        // named by that Monday's date.
        assertPeriod(new RollingFreqImpls.Weekly(), gmt(2016, 1, 1, 8, 0), gmt(2015, 12, 28, 0, 0), gmt(2016, 1, 4, 0, 0), "20151228");
        assertPeriod(new RollingFreqImpls.Monthly(), afternoon, gmt(2015, 3, 1, 0, 0), gmt(2015, 4, 1, 0, 0), "201503");
        // The December period rolls into January of the next year.
        assertPeriod(new RollingFreqImpls.Monthly(), gmt(2015, 12, 31, 23, 0), gmt(2015, 12, 1, 0, 0), gmt(2016, 1, 1, 0, 0), "201512");
        assertEquals(RollingFreqImpls.Daily.class, RollingCfg.createDefaultRollingFreq().getClass());
    }

    /** RcFromSP in a class loader of its own, so its static block reads these properties. */
    private static String rcFromSP(String freq, String docNum, String entryNum, String size) throws Exception {
        String[] keys = {"rc.indexRollingFreq", "rc.indexDocNumLimit", "rc.rawEntryNumLimit", "rc.rawFileSizeThreshold"};
        String[] values = {freq, docNum, entryNum, size};
        URL classes = RcFromSP.class.getProtectionDomain().getCodeSource().getLocation();
        // With the platform loader as parent, RcFromSP is loaded anew from the compiled classes
        // instead of being shared with the test's own loader, so its static block runs again.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            for (int i = 0; i < keys.length; i++) {
                if (values[i] != null) {
                    System.setProperty(keys[i], values[i]);
                }
            }
            // The class loaded by the other loader is not the RcFromSP known here, so its getters
            // have to be reached by reflection.
            Object cfg = Class.forName(RcFromSP.class.getName(), true, loader).getMethod("get").invoke(null);
            Class<?> c = cfg.getClass();
            return c.getMethod("getIndexRollingFreq").invoke(cfg).getClass().getSimpleName() + " "
                    + c.getMethod("getIndexDocNumLimit").invoke(cfg) + " " + c.getMethod("getRawEntryNumLimit").invoke(cfg)
                    + " " + c.getMethod("getRawFileSizeThreshold").invoke(cfg);
        } finally {
            for (String key : keys) {
                // Clearing the properties in finally keeps one case's values out of the next case.
                System.clearProperty(key);
            }
        }
    }

    @Test
    public void rcFromSystemProperties() throws Exception {
        assertEquals("Daily 10000000 0 0", rcFromSP(null, null, null, null));
        // A negative doc count gives 0, an unreadable entry count gives 0, and 5mb is 5 × 1024 ×
        // 1024 bytes.
        assertEquals("Hourly 0 0 5242880", rcFromSP("1h", "-5", "abc", "5mb"));
        // Units may be upper or lower case, and " 10KBx" still reads as 10 × 1024; a negative
        // entry count gives 0.
        assertEquals("HalfDaily 42 0 10240", rcFromSP("12h", "42", "-1", " 10KBx"));
        // An empty doc count keeps the default of 10000000, and a negative size gives 0.
        assertEquals("Weekly 10000000 7 0", rcFromSP("w", "", "7", "-3"));
        // 2gb is 2 × 1024³, which is past the int range, and the unreadable doc count x also keeps
        // the default.
        assertEquals("Monthly 10000000 0 2147483648", rcFromSP("m", "x", "", "2gb"));
        // codes are case sensitive, and "1d" is no code: daily
        assertEquals("Daily 10000000 0 100", rcFromSP("1d", null, null, "100"));
        assertEquals("Daily 10000000 0 0", rcFromSP("1H", null, null, "lots"));
    }
}
