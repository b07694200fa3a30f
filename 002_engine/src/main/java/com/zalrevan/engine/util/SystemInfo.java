/*
 * Fills a SystemInfoResult with operating-system, JVM, locale and memory facts, and builds
 * FileSystemInfo values for a path. updateSir reads system properties, the runtime MXBean and
 * Runtime. The memory figures become strings in US number format that give the exact byte count.
 * From 1024 bytes up, a two-decimal size in the largest unit that fits goes in front.
 */
package com.zalrevan.engine.util;

import com.zalrevan.engine.ws.common.FileSystemInfo;
import com.zalrevan.engine.ws.result.SystemInfoResult;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class SystemInfo {

    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;

    /**
     * Used space comes from free space, not usable space, so used plus usable need not equal the
     * total.
     */
    public static FileSystemInfo createFsInfo(String name, File file) {
        return new FileSystemInfo(name,
                file.getTotalSpace(),
                file.getUsableSpace(),
                (file.getTotalSpace() - file.getFreeSpace()));
    }

    public static void updateSir(SystemInfoResult sir) {
        Runtime runtime = Runtime.getRuntime();

        sir.setOsName(System.getProperty("os.name"));
        sir.setOsArch(System.getProperty("os.arch"));
        sir.setOsVersion(System.getProperty("os.version"));
        RuntimeMXBean rmxb = ManagementFactory.getRuntimeMXBean();
        sir.setJavaVmName(rmxb.getVmName());
        sir.setJavaVmVendor(rmxb.getVmVendor());
        sir.setJavaVmVersion(rmxb.getVmVersion());
        sir.setJavaVendor(System.getProperty("java.vendor"));
        sir.setJavaVersion(System.getProperty("java.version"));
        sir.setJavaRuntimeName(System.getProperty("java.runtime.name"));
        sir.setJavaRuntimeVersion(System.getProperty("java.runtime.version"));
        sir.setAvailableProcessors(runtime.availableProcessors());
        sir.setDefaultTimezone(TimeZone.getDefault().getID());
        sir.setDefaultLocale(Locale.getDefault().toString());
        sir.setDefaultCharset(Charset.defaultCharset().name());
        // Renders the JVM arguments as a bracketed list, such as "[-Xmx512m, -Dx=1]".
        sir.setInputArguments(Arrays.toString(rmxb.getInputArguments().toArray()));
        // getBootClassPath is called only when supported, because it throws
        // UnsupportedOperationException otherwise.
        sir.setBootClassPath(rmxb.isBootClassPathSupported() ? rmxb.getBootClassPath() : null);
        sir.setClassPath(rmxb.getClassPath());
        sir.setJvmStartTime(new Date(rmxb.getStartTime()));
        sir.setJvmUptime(DF.formatUptime(rmxb.getUptime()));
        sir.setJvmTime(new Date());

        // Locale.US fixes comma grouping and a dot decimal, whatever the default locale is.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        sir.setMaxMem(humanReadable(runtime.maxMemory(), nf));
        long totalMem = runtime.totalMemory();
        long freeMem = runtime.freeMemory();
        sir.setTotalMem(humanReadable(totalMem, nf));
        sir.setFreeMem(humanReadable(freeMem, nf));
        // Used memory is measured against the heap committed so far, not against the maximum.
        sir.setUsedMem(humanReadable(totalMem - freeMem, nf));
    }

    /**
     * Values under 1024 stay as, for example, "512 bytes". For 1536: 1536/MB is 0 and 1536/KB is
     * 1, so the kB branch yields "1.5 kB (1,536 bytes)".
     */
    private static String humanReadable(long bytes, NumberFormat nf) {
        StringBuilder result = new StringBuilder(nf.format(bytes));
        result.append(" bytes");
        // Units are tested largest first, so the first match is the largest unit with a quotient
        // of at least 1. The two inserts at index 0 run in reverse order, leaving the number
        // before the unit.
        if (bytes / GB > 0) {
            result.insert(0, " GB (");
            result.insert(0, nf.format(to2dec(bytes, GB)));
            result.append(')');
        } else if (bytes / MB > 0) {
            result.insert(0, " MB (");
            result.insert(0, nf.format(to2dec(bytes, MB)));
            result.append(')');
        } else if (bytes / KB > 0) {
            result.insert(0, " kB (");
            result.insert(0, nf.format(to2dec(bytes, KB)));
            result.append(')');
        }
        return result.toString();
    }

    /**
     * Dividing by div/100 gives hundredths, which are rounded and then divided by 100; for
     * example, 1536 bytes in kB gives 1536/10.24 = 150, so 1.5.
     */
    private static double to2dec(long bytes, long div) {
        return Math.round(bytes / (div/100.0))/100.0;
    }

    private SystemInfo() {
    }

}
