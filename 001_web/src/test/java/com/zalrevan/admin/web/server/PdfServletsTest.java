/*
 * Starts an embedded Jetty on a loopback port serving the webapp directory, posts a Base64-encoded
 * PDF as a form to /pdfGenerator, and fetches it back from /pdfDownload with the returned key and
 * session cookie. The class-wide server and base URL are set once in start and used by every test
 * through the post and get helpers. One test checks the returned bytes and response headers; the
 * other checks that a key yields content only once.
 */
package com.zalrevan.admin.web.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs both servlets in an embedded Jetty from src/main/webapp, so WEB-INF/web.xml is used as deployed.
 */
public class PdfServletsTest {
    // bytes that give '+' and '/' in Base64, and a length that needs padding
    private static final byte[] PDF = "%PDF-1.4\n\u00fb\u00ff\u00bf%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);

    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server();
        final ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the operating system pick a free port, which is read back from the connector
        // only after the server has started.
        connector.setPort(0);
        server.addConnector(connector);
        final WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // The webapp class loader asks the parent (test classpath) first, so servlet classes
        // compiled with the tests are the ones loaded.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        // Built after start, because before that getLocalPort does not yet hold the chosen port.
        base = "http://127.0.0.1:" + connector.getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void storedFileComesBackWithItsHeaders() throws Exception {
        final HttpURLConnection post = post(Base64.getEncoder().encodeToString(PDF), "application/pdf", "report 1.pdf");
        final String key = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Keeps only the name=value pair and drops attributes such as Path, so it can be sent back
        // as a Cookie request header.
        final String cookie = post.getHeaderField("Set-Cookie").split(";")[0];
        assertTrue(key, key.matches("[0-9a-v]{1,26}"));

        final HttpURLConnection get = get(key, cookie);
        assertEquals(200, get.getResponseCode());
        assertArrayEquals(PDF, get.getInputStream().readAllBytes());
        assertEquals("application/pdf", get.getContentType());
        assertEquals(PDF.length, get.getContentLengthLong());
        // The filename contains a space, so this also checks that it is returned inside quotes.
        assertEquals("attachment; filename=\"report 1.pdf\"", get.getHeaderField("Content-Disposition"));
        assertEquals("nosniff", get.getHeaderField("X-Content-Type-Options"));
        assertEquals("sandbox; default-src 'none'", get.getHeaderField("Content-Security-Policy"));
    }

    @Test
    public void keyWorksOnceAndUnknownKeyGivesEmptyBody() throws Exception {
        final HttpURLConnection post = post(Base64.getEncoder().encodeToString(PDF), "application/pdf", "x.pdf");
        final String key = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        final String cookie = post.getHeaderField("Set-Cookie").split(";")[0];

        assertEquals(PDF.length, get(key, cookie).getInputStream().readAllBytes().length);
        // A second fetch of the same key still answers 200 but with an empty body.
        final HttpURLConnection again = get(key, cookie);
        assertEquals(200, again.getResponseCode());
        assertEquals(0, again.getInputStream().readAllBytes().length);
        // A key that was never issued behaves the same way: an empty body rather than an error
        // status.
        assertEquals(0, get("neverissued", cookie).getInputStream().readAllBytes().length);
    }

    /**
     * Every value is URL-encoded: a raw '+' from the Base64 text would be read back as a space,
     * and a raw '/' or '=' could break the form.
     */
    private static HttpURLConnection post(final String c, final String ct, final String fn) throws Exception {
        final String form = "c=" + URLEncoder.encode(c, "UTF-8") + "&ct=" + URLEncoder.encode(ct, "UTF-8")
                + "&fn=" + URLEncoder.encode(fn, "UTF-8");
        final HttpURLConnection conn = (HttpURLConnection) new URL(base + "/pdfGenerator").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the stream ends the request body; the exchange itself completes when the caller
        // reads the response.
        try( OutputStream out = conn.getOutputStream() ) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return conn;
    }

    /**
     * Returns an unopened GET connection; nothing is sent until the caller asks for the response
     * code or body.
     */
    private static HttpURLConnection get(final String key, final String cookie) throws Exception {
        final HttpURLConnection conn = (HttpURLConnection) new URL(base + "/pdfDownload?key=" + key).openConnection();
        conn.setRequestProperty("Cookie", cookie);
        return conn;
    }
}
