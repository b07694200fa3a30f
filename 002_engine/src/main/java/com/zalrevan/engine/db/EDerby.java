package com.zalrevan.engine.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Embedded Apache Derby holding the inner database. init must be called before any connection
 * is created; the database is created on the first connection when it does not exist yet.
 */
public class EDerby {

    private static final Logger LOG = Logger.getLogger(EDerby.class);

    private static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
    /** SQL state Derby reports for a successful shutdown of the whole system. */
    private static final String SHUTDOWN_STATE = "XJ015";

    /**
     * Set by init and shared by all instances; null until init has run.
     */
    private static String url;
    private static String user;
    private static String password;

    /**
     * Loads the embedded driver (again, after a shutdown) and remembers the connection settings.
     */
    public static void init(File dbDir, String dbName, String dbUser, String dbPassword)
            throws ReflectiveOperationException {
        // A full Derby shutdown deregisters the embedded driver, so a new instance is created to
        // register it again.
        Class.forName(DRIVER).getDeclaredConstructor().newInstance();
        // With create=true, the first connection creates the database when it is missing and opens
        // it otherwise.
        url = "jdbc:derby:" + new File(dbDir, dbName).getAbsolutePath() + ";create=true";
        user = dbUser;
        password = dbPassword;
    }

    public Connection createConnection() throws SQLException {
        // Opens a new connection on every call; the caller must close it.
        return DriverManager.getConnection(url, user, password);
    }

    /**
     * Shuts the whole Derby system down; Derby always reports this with an SQLException.
     */
    public static void shutDown() {
        try {
            // The URL has no database name, so it shuts down the whole Derby system and every open
            // database.
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (final SQLException e) {
            if (SHUTDOWN_STATE.equals(e.getSQLState())) {
                LOG.info("Inner database shut down.");
            } else {
                LOG.error("Inner database shutdown failed.", e);
            }
        }
    }

}
