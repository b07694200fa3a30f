/*
 * Takes posted file content, content type and name from the "c", "ct" and "fn" parameters. It
 * stores them in the session under a fresh random key and writes only that key back. The client
 * then passes the key as the "key" parameter to PdfDownloadServlet.
 */
package com.zalrevan.admin.web.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PdfGeneratorServlet extends HttpServlet {
    private static final long serialVersionUID = 3531839735075058087L;

    @Override
    protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        final SecureRandom random = new SecureRandom();
        // 130 random bits in base 32 give at most 26 characters (130 / 5).
        final String key = new BigInteger(130, random).toString(32);

        final String fileContent = req.getParameter("c");
        final String fileContentType = req.getParameter("ct");
        final String fileName = req.getParameter("fn");

        final HashMap<String,String> dataMap = new HashMap<String,String>();
        dataMap.put("fileContent", fileContent);
        dataMap.put("fileContentType", fileContentType);
        dataMap.put("fileName", fileName);

        // A session is created if none exists, so the download must send the same session cookie.
        req.getSession(true).setAttribute( key, dataMap );

        resp.setContentType("text/html");
        final PrintWriter out = resp.getWriter();

        out.write( key );

        out.flush();
        out.close();
    }
}
