/*
 * Hands out, once, file content that was stored earlier in the HTTP session under the key given in
 * the "key" parameter. The base64 text in the stored map is switched to GWT's alphabet and
 * decoded, then sent with the stored content type and a cleaned attachment filename. The session
 * entry is removed after each request, so a key works only once. PdfGeneratorServlet stores the
 * map and returns the key.
 */
package com.zalrevan.admin.web.server;

import com.google.gwt.user.server.Base64Utils;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PdfDownloadServlet extends HttpServlet {
    private static final long serialVersionUID = 915325720593184788L;

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        final String key = req.getParameter("key");
        final ServletOutputStream out = resp.getOutputStream();

        final Object dataMap = req.getSession().getAttribute(key);

        // A missing key, an expired entry or a non-map value skips all headers and sends an empty
        // body.
        if( dataMap instanceof HashMap ) {
            final String fileContent = (String) ((HashMap<?,?>) dataMap).get("fileContent");
            // GWT's Base64Utils expects '$' and '_' in place of '+' and '/'
            final byte[] pdf = Base64Utils.fromBase64( fileContent.replaceAll("/", "_").replaceAll("\\+","\\$") );
            final String fileContentType = (String) ((HashMap<?,?>) dataMap).get("fileContentType");
            String fileName = (String) ((HashMap<?,?>) dataMap).get("fileName");
            // keep the client-supplied name from breaking out of the header value
            if( fileName != null ) {
                // For example, the name a"b.pdf becomes a_b.pdf, so the name cannot close the
                // quoted filename or start a new header line.
                fileName = fileName.replaceAll("[\"\\r\\n]", "_");
            }

            resp.setContentType( fileContentType );
            // The length is the decoded byte count, not the length of the base64 text.
            resp.setContentLength( pdf.length );
            resp.setHeader( "Content-Disposition", "attachment; filename=\"" + fileName + "\"" );
            // the body is only ever a download; never let the browser sniff or render it in the page origin
            resp.setHeader( "X-Content-Type-Options", "nosniff" );
            resp.setHeader( "Content-Security-Policy", "sandbox; default-src 'none'" );
            out.write( pdf );
        }

        out.flush();
        out.close();
        // Removal runs even when nothing was found, so a second request with the same key gets an
        // empty body.
        req.getSession().removeAttribute(key);
    }

}
