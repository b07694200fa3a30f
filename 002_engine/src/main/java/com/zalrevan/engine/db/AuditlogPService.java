package com.zalrevan.engine.db;

import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.ws.common.Auditlog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Reads and writes audit log rows in the inner database, opening a new connection per call. SQL
 * errors are logged, never thrown.
 */
public class AuditlogPService {

    private static final Logger LOG = Logger.getLogger(AuditlogPService.class);

    private static final int MAX_ROWS = 1000;

    public AuditlogPService() {
    }

    public List<Auditlog> getAuditLogs() {
        List<Auditlog> auditlogs = new LinkedList<Auditlog>();
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rSet = null;
        // Timestamps are read and written through a GMT calendar so stored values do not depend on
        // the JVM's default time zone.
        Calendar cal = Calendar.getInstance(StaticCfg.GMT);

        try {
            EDerby edb = new EDerby();
            conn = edb.createConnection();

            pStmt = conn
                    .prepareStatement("SELECT \"ID\",\"LOGTIME\",\"USERNAME\",\"EVENTID\",\"MESSAGE\" FROM \"AUDITLOG\" ORDER BY \"LOGTIME\" DESC");
            // Newest first, capped at 1000 rows; older entries are never returned by this method.
            pStmt.setMaxRows(MAX_ROWS);
            rSet = pStmt.executeQuery();

            while (rSet.next()) {
                Auditlog auditlog = new Auditlog();

                auditlog.setId(rSet.getInt(1));
                auditlog.setLogtime(rSet.getTimestamp(2, cal));
                auditlog.setUsername(rSet.getString(3));
                auditlog.setEventid(rSet.getInt(4));
                auditlog.setMessage(rSet.getString(5));

                auditlogs.add(auditlog);
            }

        } catch (final SQLException e) {
            LOG.error("", e);
        } finally {
            SqlUtils.close(rSet);
            SqlUtils.close(pStmt);
            SqlUtils.close(conn);
        }

        // On an SQL error the rows read so far are still returned, so a partial or empty list does
        // not mean the table is empty.
        return auditlogs;
    }

    public void storeAuditlog(Auditlog auditlog) {

        Connection conn = null;
        PreparedStatement pStmt = null;
        Calendar cal = Calendar.getInstance(StaticCfg.GMT);

        try {
            EDerby edb = new EDerby();
            conn = edb.createConnection();

            pStmt = conn
                    .prepareStatement("INSERT INTO \"AUDITLOG\"(\"ID\",\"LOGTIME\",\"USERNAME\",\"EVENTID\",\"MESSAGE\")VALUES(DEFAULT,?,?,?,?)");

            long logtime;
            // A missing log time is replaced by the current time, so every stored row has a
            // LOGTIME.
            if (auditlog.getLogtime() == null) {
                logtime = System.currentTimeMillis();
            } else {
                logtime = auditlog.getLogtime().getTime();
            }
            pStmt.setTimestamp(1, new Timestamp(logtime), cal);
            if (auditlog.getUsername() == null) {
                // Username may be stored as NULL; the message is passed as given.
                pStmt.setNull(2, Types.VARCHAR);
            } else {
                pStmt.setString(2, auditlog.getUsername());
            }
            pStmt.setInt(3, auditlog.getEventid());
            pStmt.setString(4, auditlog.getMessage());

            pStmt.executeUpdate();

        } catch (final SQLException e) {
            LOG.error("", e);
        } finally {
            SqlUtils.close(pStmt);
            SqlUtils.close(conn);
        }

    }

}
