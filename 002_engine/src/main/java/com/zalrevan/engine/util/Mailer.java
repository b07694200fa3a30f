/*
 * Sends a plain-text e-mail, optionally with one file attached, over SMTP or SMTPS, and can then
 * append a copy of the message to an IMAP INBOX. create reads a Properties object once. It fills
 * the fields from the smtp.*, email.from, store, imap.* and debug keys, then builds one mail
 * Session that every later send reuses. Sending and storing are separate steps: a copy is stored
 * whenever the message was composed without error, even if SMTP delivery failed.
 * MessagingExceptions from either step are logged by handleException, not thrown to the caller.
 */
package com.zalrevan.engine.util;

import com.zalrevan.engine.config.ConfigException;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

public final class Mailer {

    private static final Logger LOG = Logger.getLogger(Mailer.class);
    public static final String PK_SMTP_HOST         = "smtp.host";
    public static final String PK_SMTP_PORT         = "smtp.port";
    public static final String PK_SMTP_SSL          = "smtp.ssl";
    public static final String PK_SMTP_AUTH         = "smtp.auth";
    public static final String PK_SMTP_USER         = "smtp.user";
    public static final String PK_SMTP_PASSWORD     = "smtp.password";
    public static final String PK_EMAIL_FROM        = "email.from";
    public static final String PK_STORE             = "store";
    public static final String PK_IMAP_HOST         = "imap.host";
    public static final String PK_IMAP_PORT         = "imap.port";
    public static final String PK_IMAP_USER         = "imap.user";
    public static final String PK_IMAP_PASSWORD     = "imap.password";
    public static final String PK_DEBUG             = "debug";
    // SMTP
    private String host       = "localhost";
    /**
     * Stays -1 when smtp.port is absent, because the default is turned into the string "-1" and
     * parsed back; that value goes unchanged into the session's port settings.
     */
    private int port          = -1;
    private boolean auth      = false;
    private boolean ssl       = false;
    private String user       = "";
    private String password   = "";
    private boolean debug     = false;
    // IMAP
    private boolean store     = false;
    private String imapHost   = "localhost";
    private int imapPort      = -1;
    private String imapUser     = "";
    private String imapPassword = "";
    // SENDER
    private String from = "";

    /**
     * Built once by createSession. It is used both to compose messages in send and to open the
     * IMAP store in storeMessage.
     */
    private Session session;

    /**
     * Instances come only from create, so the session is always built before send can run.
     */
    private Mailer() {
    }

    /**
     * gatherProperties must run first, because createSession builds the session from the fields it
     * fills. A non-integer port, such as smtp.port=abc, ends creation with a ConfigException.
     */
    public static Mailer create(Properties props) throws ConfigException {
        Mailer mailer = new Mailer();
        mailer.gatherProperties(props);
        mailer.createSession();
        return mailer;
    }

    /**
     * Each key falls back to the field's current value. The boolean keys use Boolean.parseBoolean,
     * so anything but a case-insensitive "true" gives false; for example, smtp.ssl=yes leaves SSL
     * off.
     */
    private void gatherProperties(Properties props)
        throws ConfigException {
        // SMTP
        host    = props.getProperty(PK_SMTP_HOST, host);
        String portString = props.getProperty(PK_SMTP_PORT, String.valueOf(port));
        try {
            port = Integer.parseInt(portString);
        } catch (NumberFormatException e) {
            LOG.warn("Invalid port: " + portString);
            throw new ConfigException("Invalid port: " + portString);
        }
        String sslString = props.getProperty(PK_SMTP_SSL, String.valueOf(ssl));
        ssl = Boolean.parseBoolean(sslString);
        String authString = props.getProperty(PK_SMTP_AUTH, String.valueOf(auth));
        auth = Boolean.parseBoolean(authString);
        // Credentials are read only when auth is on; otherwise they stay empty.
        if (auth) {
            user     = props.getProperty(PK_SMTP_USER, user);
            password = props.getProperty(PK_SMTP_PASSWORD, password);
        }
        // EMAIL FROM
        from = props.getProperty(PK_EMAIL_FROM, "");
        // IMAP - stored messages
        String storeString = props.getProperty(PK_STORE, String.valueOf(store));
        store              = Boolean.parseBoolean(storeString);
        // The IMAP keys, including the port check, apply only when storing is enabled, so a bad
        // imap.port is ignored while store is false.
        if (store) {
            imapHost = props.getProperty(PK_IMAP_HOST, imapHost);
            String imapPortString = props.getProperty(PK_IMAP_PORT, String.valueOf(imapPort));
            try {
                imapPort = Integer.parseInt(imapPortString);
            } catch (NumberFormatException e) {
                LOG.warn("Invalid port: " + imapPortString);
                throw new ConfigException("Invalid port: " + imapPortString);
            }
            imapUser     = props.getProperty(PK_IMAP_USER, imapUser);
            imapPassword = props.getProperty(PK_IMAP_PASSWORD, imapPassword);
        }
        // DEBUG
        String debugString = props.getProperty(PK_DEBUG, String.valueOf(debug));
        debug              = Boolean.parseBoolean(debugString);
    }

    private void createSession() {
        Properties props = new Properties();
        // SSL switches the protocol to smtps and sends the SMTP socket through an SSL socket
        // factory on the same port. Fallback is disabled, so the factory is not skipped for a
        // plain socket.
        props.put("mail.transport.protocol", (ssl) ? "smtps" : "smtp");
        if (ssl) {
            // Stops the connection from waiting for the server's reply to QUIT.
            props.put("mail.smtp.quitwait", "false");
            props.put("mail.smtp.socketFactory.port", String.valueOf(port));
            props.put("mail.smtp.socketFactory.class",
                    "javax.net.ssl.SSLSocketFactory");
            props.put("mail.smtp.socketFactory.fallback", "false");
        }
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", String.valueOf(port));
        props.put("mail.smtp.auth", String.valueOf(auth));

        Authenticator authenticator = null;
        // An authenticator is supplied only together with mail.smtp.auth=true; without auth the
        // session gets null.
        if (auth) {
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            };
        }
        // Values are milliseconds: 6 s to connect and 12 s for socket reads.
        props.put("mail.smtp.connectiontimeout", "6000");
        props.put("mail.smtp.timeout", "12000");
        if (debug) {
            props.put("mail.debug", debug);
        }

        session = Session.getInstance(props, authenticator);
        session.setDebug(debug);
    }

    /**
     * Sends a text-only message by passing no attachment and no content type.
     */
    public void send(String addr, String subject, String msgText) {
        send(addr, subject, msgText, null, null);
    }

    /**
     * Builds a message with a single TO recipient. With no attachment the body is plain text;
     * otherwise it is a multipart made of the text part followed by the file part. A non-null
     * contentType replaces the type FileDataSource would report for the file.
     */
    public void send(String addr, String subject, String msgText,
            File attachment, final String contentType) {
        MimeMessage msg    = null;
        // Set before delivery, so a failed SMTP send still lets the composed message be stored.
        boolean isMessageOk  = false; // message was composed successfully
        try {
            msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            InternetAddress[] iaddress = new InternetAddress[1];
            iaddress[0]                = new InternetAddress(addr);
            msg.setRecipients(Message.RecipientType.TO, iaddress);
            msg.setHeader("X-Mailer", "ZalreVan");
            msg.setSubject(subject);
            msg.setSentDate(new Date());
            // A null body is sent as an empty text.
            String text = (msgText == null) ? "" : msgText;
            if (attachment == null) {
                msg.setText(text);
            } else {
                MimeBodyPart messagePart = new MimeBodyPart();
                messagePart.setText(text);

                MimeBodyPart attachmentPart = new MimeBodyPart();
                FileDataSource fileDataSource;
                if (contentType == null) {
                    fileDataSource = new FileDataSource(attachment);
                } else {
                    // The anonymous subclass forces the caller's content type onto the attachment
                    // part.
                    fileDataSource = new FileDataSource(attachment) {
                        @Override
                        public String getContentType() {
                            return contentType;
                        }
                    };
                }
                attachmentPart.setDataHandler(new DataHandler(fileDataSource));
                attachmentPart.setFileName(attachment.getName());
                fileDataSource.getContentType();

                Multipart multipart = new MimeMultipart();
                multipart.addBodyPart(messagePart);
                multipart.addBodyPart(attachmentPart);

                msg.setContent(multipart);
            }
            // Finalises the headers before the same message object is both sent and appended to
            // IMAP.
            msg.saveChanges();
            isMessageOk = true;
            sendMessage(msg);
            LOG.info("message sent");
        } catch (MessagingException mex) {
            handleException(mex);
        }
        // A separate try, so a send failure does not skip storing and a store failure is logged on
        // its own.
        try {
            if (store && msg != null && isMessageOk) {
                storeMessage(msg);
                LOG.info("message stored");
            }
        } catch (MessagingException mex) {
            handleException(mex);
        }
    }

    /**
     * Transport.send opens a transport from the message's session, sends and closes it, once per
     * call.
     */
    private void sendMessage(Message message)
        throws MessagingException {
        Transport.send(message);
    }

    /**
     * A new IMAP connection is opened on every call and closed when it returns or fails.
     */
    private void storeMessage(Message message)
        throws MessagingException {
        // The store comes from the same session, but connects with the separate IMAP host, port
        // and credentials.
        Store store = session.getStore("imap");
        store.connect(imapHost, imapPort, imapUser, imapPassword);
        try {
            Folder folder = store.getFolder("INBOX");
            // On a null folder the method returns early; the finally block still closes the store.
            if (folder == null) {
                LOG.error("Cant get record folder: INBOX");
                return;
            }
            // INBOX is created as a message-holding folder if it does not exist yet.
            if (!folder.exists()) {
                folder.create(Folder.HOLDS_MESSAGES);
            }
            folder.appendMessages(new Message[] {message});
        } finally {
            store.close();
        }
    }

    /**
     * Store failures also pass through here, so they are logged as "Send failed" too. For a
     * SendFailedException, each non-null address group is listed; for example, one rejected
     * address a@b gives "    ** Invalid Addresses: a@b". Other exceptions are logged through
     * toString.
     */
    private void handleException(MessagingException exp) {
        if (exp instanceof SendFailedException) {
            StringBuilder sbd = new StringBuilder();

            SendFailedException sfe    = (SendFailedException) exp;
            Address[] invalid          = sfe.getInvalidAddresses();
            if (invalid != null) {
                sbd.append("    ** Invalid Addresses:");
                for (Address address : invalid) {
                    sbd.append(' ').append(address);
                }
            }
            Address[] validUnsent = sfe.getValidUnsentAddresses();
            if (validUnsent != null) {
                sbd.append("    ** ValidUnsent Addresses:");
                for (Address address : validUnsent) {
                    sbd.append(' ').append(address);
                }
            }
            Address[] validSent = sfe.getValidSentAddresses();
            if (validSent != null) {
                sbd.append("    ** ValidSent Addresses:");
                for (Address address : validSent) {
                    sbd.append(' ').append(address);
                }
            }
            LOG.error("Send failed(" + exp.getMessage() + "), consequences: " + sbd.toString());
        } else {
            LOG.error("Send failed: " + exp.toString());
        }
    }
}
