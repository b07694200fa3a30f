/*
 * Gives engine tests a private copy of the sample config, with the web service, syslog and SMTP
 * ports switched to free ones. config() hands out the copy unstarted; get() also starts one
 * in-process Engine on it per JVM. call sends an operation in a SOAP envelope and returns the raw
 * reply text, which value and values pick apart; the search helpers poll through them.
 */
package com.zalrevan.engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Test support: a copy of the shipped sample config on free ports, one engine per test JVM started
 * from it as ZalreVanEngine starts it, and a plain SOAP client for its two endpoints.
 */
public final class TestEngine {

    public static final String MAIN_NS = "http://ws.engine.zalrevan.com/";
    public static final String AUTH_NS = "http://authws.engine.zalrevan.com/";

    /**
     * Holds the one started instance; get is synchronized, so concurrent first calls still start a
     * single engine.
     */
    private static TestEngine shared;

    public final File cfgDir;
    public final int wsPort;
    public final int syslogPort;
    public final int smtpPort;
    public final String authKey = "zalrevan-sample-authkey";
    /**
     * Only get sets this; copies made by config() keep it null.
     */
    private Engine engine;
    private String sessionId;

    private TestEngine() throws IOException {
        cfgDir = Files.createTempDirectory("zalrevan").toFile();
        wsPort = freePort();
        syslogPort = freePort();
        smtpPort = freePort();
        // This is a relative path, so it resolves against the working directory, which must
        // therefore be the module directory.
        Path src = Paths.get("src/main/config");
        try (Stream<Path> files = Files.walk(src)) {
            // Files.walk visits each directory before its contents, so a directory exists before
            // any file in it is written.
            for (Path p : (Iterable<Path>) files::iterator) {
                String rel = src.relativize(p).toString();
                Path to = cfgDir.toPath().resolve(rel);
                // Skips every path that starts with data, and every regular file except .sample
                // files and engine.xml; all other directories are recreated.
                if (rel.startsWith("data") || (Files.isRegularFile(p) && !rel.endsWith(".sample") && !rel.equals("engine.xml"))) {
                    continue;
                }
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                    // With wsPort 40123, ":18080/" becomes ":40123/". The syslog and SMTP numbers
                    // change only where they appear in quotes, so the same digits elsewhere stay
                    // as they are.
                    text = text.replace(":18080/", ":" + wsPort + "/").replace("\"15514\"", "\"" + syslogPort + "\"")
                            .replace("\"3025\"", "\"" + smtpPort + "\"");
                    Files.write(to, text.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** A config copy on free ports, not started. */
    public static TestEngine config() throws IOException {
        return new TestEngine();
    }

    /** The engine of this test JVM, started on first use and stopped when the JVM ends. */
    public static synchronized TestEngine get() throws Exception {
        if (shared == null) {
            TestEngine te = new TestEngine();
            te.engine = new Engine();
            te.engine.init(new File(te.cfgDir, "engine.xml"));
            te.engine.start();
            final Engine started = te.engine;
            // The hook shuts the shared engine down when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(started::shutDown));
            shared = te;
        }
        return shared;
    }

    public static int freePort() throws IOException {
        // Port 0 lets the OS choose a port; the socket closes before returning, so the engine can
        // bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A session of the first user. */
    public synchronized String adminSession() throws IOException {
        if (sessionId == null) {
            sessionId = login("admin", "admin");
        }
        return sessionId;
    }

    public String login(String user, String password) throws IOException {
        // The user and password go into the XML verbatim, so they must contain no markup
        // characters. The result is null when the reply has no sessionId element.
        return value(auth("login", "<username>" + user + "</username><password>" + password + "</password>"), "sessionId");
    }

    public String auth(String op, String params) throws IOException {
        return call("Auth", AUTH_NS, op, params, null);
    }

    /** A call on the main endpoint as the first user. */
    public String main(String op, String params) throws IOException {
        return call("", MAIN_NS, op, params, adminSession());
    }

    public String call(String path, String ns, String op, String params, String sid) throws IOException {
        // An empty path reaches the main endpoint at /zalrevan/, and "Auth" reaches
        // /zalrevan/Auth.
        URL url = new URL("http://127.0.0.1:" + wsPort + "/zalrevan/" + path);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        if (sid != null) {
            con.setRequestProperty("Zalrevan-sessionid", sid);
        }
        // For op getVersion with empty params, the body is an empty getVersion element in
        // namespace ns.
        String env = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><ns:" + op
                + " xmlns:ns=\"" + ns + "\">" + params + "</ns:" + op + "></S:Body></S:Envelope>";
        try (OutputStream out = con.getOutputStream()) {
            out.write(env.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws from getInputStream when the status is 400 or more, so error
        // replies such as SOAP faults are read from the error stream and returned like any other
        // text.
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        try (InputStream is = in) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Sends syslog lines to the sample config's UDP collector. */
    public void syslog(String... lines) throws IOException {
        // Each line goes out as one UDP datagram to the loopback address, with no reply and no
        // confirmation that it arrived.
        try (java.net.DatagramSocket ds = new java.net.DatagramSocket()) {
            for (String line : lines) {
                byte[] b = line.getBytes(StandardCharsets.UTF_8);
                ds.send(new java.net.DatagramPacket(b, b.length, java.net.InetAddress.getLoopbackAddress(), syslogPort));
            }
        }
    }

    /** The text of the first element with this local name, or null. */
    public static String value(String xml, String name) {
        List<String> all = values(xml, name);
        return all.isEmpty() ? null : all.get(0);
    }

    public static List<String> values(String xml, String name) {
        // The name goes into the regex unchanged. The tag may have a prefix but no attributes, and
        // only text without '<' matches: "<ns2:state>FINISHED</ns2:state>" yields FINISHED, while
        // an element with children yields nothing.
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</").matcher(xml);
        List<String> res = new ArrayList<String>();
        while (m.find()) {
            res.add(m.group(1));
        }
        return res;
    }

    /** Runs a search over all time and waits until it finishes; returns its search id. */
    public String searchDone(String query) throws Exception {
        String id = value(main("search", "<query>" + query + "</query>"), "searchId");
        // Polls up to 100 times, 100 ms apart, so about 10 s; the id is returned even if the state
        // never became FINISHED.
        for (int i = 0; i < 100 && !"FINISHED".equals(value(main("getSearchMetaData", "<searchId>" + id + "</searchId>"), "state")); i++) {
            Thread.sleep(100);
        }
        return id;
    }

    /** Hits of a finished search for the query, retried until they reach min or 15 s pass. */
    public long hits(String query, long min) throws Exception {
        long hits = -1;
        for (int i = 0; i < 30; i++) {
            String id = searchDone(query);
            // Each try starts a new search, and a reply without a hits element makes parseLong
            // throw.
            hits = Long.parseLong(value(main("getSearchMetaData", "<searchId>" + id + "</searchId>"), "hits"));
            if (hits >= min) {
                break;
            }
            // Thirty tries with a 500 ms pause make up the 15 s, plus the time the searches take.
            // After the last try, the hits are returned even if they are below min.
            Thread.sleep(500);
        }
        return hits;
    }

}
