/*
 * Runs the packaged engine as a separate java process on a fresh config copy, talks to it over
 * SOAP through TestEngine, and stops it, once by killing the process and once through the shutDown
 * operation. Each test ends the process in a finally block, then checks the output file for the
 * stop line.
 */
package com.zalrevan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the packaged engine jar with the sample config as the README does, calls both endpoints
 * and stops it as its user does.
 */
public class EngineStartIT {

    @Test
    public void startsServesAndStops() throws Exception {
        // Each test gets its own temporary config and free ports, so the two engines and their
        // output files stay apart.
        TestEngine te = TestEngine.config();
        File out = new File(te.cfgDir, "engine.out");
        Process p = start(te, out);
        try {
            // TestEngine leaves everything under data out of the copy, so this directory can only
            // exist because the engine created it.
            assertTrue(new File(te.cfgDir, "data/db").isDirectory());
            assertEquals("2.0.0", TestEngine.value(te.auth("getVersion", ""), "version"));

            String sid = te.login("admin", "admin");
            assertNotNull(sid);
            String zones = te.call("", TestEngine.MAIN_NS, "getTimeZoneIDs", "", sid);
            assertTrue(TestEngine.values(zones, "id").contains("Europe/Budapest"));

            // This is the same call without a session header. The reply is read even when the
            // status is an error, and its fault string must equal this value.
            String refused = te.call("", TestEngine.MAIN_NS, "getTimeZoneIDs", "", null);
            assertEquals("1000001", TestEngine.value(refused, "faultstring"));
        } finally {
            // Waiting after destroy ensures the process has ended, so the output file is complete
            // when it is read below.
            p.destroy();
            p.waitFor();
        }
        assertTrue(read(out).contains("ZalreVan Engine stopped."));
    }

    @Test
    public void shutDownOverSoapStopsEngine() throws Exception {
        TestEngine te = TestEngine.config();
        File out = new File(te.cfgDir, "engine.out");
        Process p = start(te, out);
        try {
            String sid = te.login("admin", "admin");
            assertEquals("2.0.0", TestEngine.value(te.call("", TestEngine.MAIN_NS, "getVersionInfo", "", sid), "engineVersion"));
            try {
                // the engine exits inside the call, so no reply comes back
                te.call("", TestEngine.MAIN_NS, "shutDown", "", sid);
            } catch (IOException e) {
                // connection closed by the stopping engine
            }
            // The timed waitFor returns false if the process is still alive after 60 s; the exit
            // value is read only once the process has ended.
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
        } finally {
            p.destroy();
            p.waitFor();
        }
        assertTrue(read(out).contains("ZalreVan Engine stopped."));
    }

    /** Starts the jar as the README does and waits until it says it started. */
    private static Process start(TestEngine te, File out) throws Exception {
        Process p = new ProcessBuilder("java", "-jar", System.getProperty("engine.jar"),
                new File(te.cfgDir, "engine.xml").getPath()).redirectErrorStream(true).redirectOutput(out).start();
        // Polls every 100 ms and stops after 600 rounds (about 60 s), when the process dies, or
        // once the start line appears. A failed start still returns normally and shows up in the
        // test's assertions.
        for (int i = 0; i < 600 && p.isAlive() && !read(out).contains("ZalreVan Engine started."); i++) {
            Thread.sleep(100);
        }
        return p;
    }

    private static String read(File f) throws Exception {
        // A file that does not exist yet reads as empty, so early polls do not throw.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
