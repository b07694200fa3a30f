package com.zalrevan.engine.db;

import com.zalrevan.engine.util.DepChecker;
import com.zalrevan.engine.util.DepException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * ZalreVan Engine inner database maintainer.
 */

public final class DbMaintainer {

    private static final Logger LOG = Logger.getLogger(DbMaintainer.class);
    private static final String PATH = "/com/zalrevan/engine/resources/db/";

    /**
     * Checks and upgrades the database.
     * 
     * @throws SQLException
     * @throws IOException
     * @throws DbException
     * @throws DepException
     */
    public static void check() throws SQLException, IOException, DbException,
            DepException {
        // get the max file version
        int maxFileVer = getMaxFileVersion();
        // Scripts are looked up as PATH + 1, 2, 3... so zero means not even the creation script is
        // present.
        if (maxFileVer == 0) {
            throw new DbException(
                    "Sql file(s) for inner database are missing.");
        }

        // connecting
        Connection conn = null;
        try {
            conn = createFirstConnection();

            // Dependency check runs before auto-commit is turned off and before any script is
            // executed.
            DepChecker.checkDb(conn);

            // Each script is committed on its own in executeSqlScript, so a failed upgrade keeps
            // the earlier steps applied.
            conn.setAutoCommit(false);

            // update
            Integer dbVer = getDbStructureVersion(conn);
            // No CONFIG table means a fresh database: script 1 creates it and is expected to
            // insert db_release_version itself, since the version update is skipped for version 1.
            if (dbVer == null) {
                LOG.info("Creating inner database.");
                executeSqlScript(conn, 1);
                // enter pointer manually :
                dbVer = 1;
            } else if (dbVer > maxFileVer) {
                throw new DbException(
                        "The inner database release version is greater than the current version of ZalreVan supports ("
                                + dbVer + ">" + maxFileVer + ").");
            }
            if (dbVer == maxFileVer) {
                // up to date
            } else {
                // Scripts run in order, one step at a time; from version 2 with 4 files, scripts 3
                // and 4 run.
                for (int i = dbVer; i < maxFileVer; i++) {
                    LOG.info("Upgrading inner database from release version "
                            + i + " to " + (i + 1) + ".");
                    executeSqlScript(conn, i + 1);
                }
            }
        } finally {
            // Only the connection is closed; uncommitted work from a failed script is not
            // committed here.
            SqlUtils.close(conn);
        }

    }

    /**
     * Get the max file version.
     * 
     * @return max file version
     */
    private static int getMaxFileVersion() {
        int idx = 1;
        // Versions must be contiguous: a gap stops the scan, so with files 1, 2 and 4 the max
        // version is 2.
        while (DbMaintainer.class.getResource(PATH + idx) != null) {
            idx++;
        }
        return idx - 1;
    }

    /**
     * Creates first connection to inner database.
     * 
     * @return connection
     * @throws DbException
     * @throws SQLException
     */
    private static Connection createFirstConnection() throws DbException,
            SQLException {
        try {
            return new EDerby().createConnection();
        } catch (final SQLException e) {
            if (e.getNextException() != null) {
                SQLException nextEx = e.getNextException();
                // This error code and SQL state together are taken to mean the database files are
                // locked by another running process; any other failure is rethrown unchanged.
                if (nextEx.getErrorCode() == 45000
                        && "XSDB6".equals(nextEx.getSQLState())) {
                    throw new DbException(
                            "Failed to boot inner database, probably another instance of ZalreVan Engine is running.",
                            e);
                }
            }
            throw e;
        }
    }

    private static Integer getDbStructureVersion(Connection conn)
            throws SQLException, DbException {
        // Returning null rather than a number signals that the database has to be created from
        // scratch.
        if (!SqlUtils.checkTable(conn, "CONFIG")) {
            return null;
        }

        Statement stmt = conn.createStatement();
        ResultSet rSet = null;
        try {
            rSet = stmt
                    .executeQuery("SELECT \"VALUE\" FROM \"CONFIG\" WHERE \"KEY\" = 'db_release_version'"); //$NON-NLS-1$
            if (!rSet.next()) {
                throw new DbException(
                        "Inner database release version is missing.");
            }
            String versionStr = rSet.getString(1);
            if (versionStr == null) {
                throw new DbException("Inner database release version is null.");
            }
            int version;
            try {
                version = Integer.parseInt(versionStr);
            } catch (final NumberFormatException e) {
                throw new DbException(
                        "Inner database release version is not a number: "
                                + versionStr);
            }
            // A stored version below 1 cannot match any script and is rejected.
            if (version < 1) {
                throw new DbException("Illegal inner database release version: "
                        + version + ".");
            }
            return version;
        } finally {
            SqlUtils.close(rSet);
            SqlUtils.close(stmt);
        }
    }

    private static void executeSqlScript(Connection conn, int ver)
            throws IOException, SQLException {
        Statement stmt = conn.createStatement();
        Reader reader = null;
        try {
            InputStream stream = DbMaintainer.class.getResourceAsStream(PATH
                    + ver);
            // The scripts are UTF-8, whatever the platform charset.
            reader = new InputStreamReader(stream, "utf8");
            ScriptExecutor.exec(reader, stmt);
            // The version row is updated in the same transaction as the script, so the stored
            // version and the schema change are committed together.
            if (ver > 1) { // versions greater than 1 updates the database
                           // version
                stmt.execute("UPDATE \"CONFIG\" SET \"VALUE\" = '" + ver //$NON-NLS-1$
                        + "' WHERE \"KEY\" = 'db_release_version'"); //$NON-NLS-1$
            }
            conn.commit();
        } finally {
            SqlUtils.close(stmt);
            if (reader != null) {
                reader.close();
            }
        }
    }

    // only static methods
    private DbMaintainer() {
    }

}
