/*
 * Stores and reads report schedules (table REPORT) and their run records (table REPORT_HISTORY)
 * over JDBC, using connections from EDerby. Each method opens its own connection, runs one
 * statement, and in finally closes the result set, the statement and then the connection. Times
 * are passed in as epoch milliseconds and bound as Timestamps through a Calendar built from
 * StaticCfg.GMT. They are read back with that same Calendar, so values round-trip the same way in
 * any JVM zone. An SQLException is logged and turned into null, a list holding the rows read so
 * far, or a Result with status -1.
 */
package com.zalrevan.engine.db;

import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.ws.common.Report;
import com.zalrevan.engine.ws.common.ReportHistory;
import com.zalrevan.engine.ws.result.Result;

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

public class ReportPService {

	private static final Logger LOG = Logger.getLogger(ReportPService.class);
	
	/**
	 * Inserts one REPORT row and returns its generated ID. It returns null when the key comes back
	 * as SQL NULL or when an SQLException occurs. The ACTIVE column is not bound here.
	 */
	public Integer storeReport(String uuid, String runOption, Long scheduledTime,
			String repeat, String dateRange, String timeZone, Long customFrom,
			Long customTo, String contentType, String emails) {
		
		Connection conn = null;
		PreparedStatement pStat = null;
		ResultSet rSet = null;
		// The driver uses this Calendar to convert each Timestamp. Every read and write in the
		// class uses a Calendar from StaticCfg.GMT, so stored values and read values match.
		Calendar cal = Calendar.getInstance(StaticCfg.GMT);
		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			
			String query = "INSERT INTO \"REPORT\"" + 
				"(\"REPORTDEF_UUID\"," +
				"\"RUN_OPTION\"," +
				"\"SCHEDULED_TIME\"," +
				"\"REPEAT\"," +
				"\"DATE_RANGE\"," +
				"\"TIMEZONE\"," +
				"\"CUSTOM_FROM\"," +
				"\"CUSTOM_TO\"," +
				"\"CONTENT_TYPE\"," +
				"\"EMAIL\")" +
			"VALUES(?,?,?,?,?,?,?,?,?,?)";
			
			// RETURN_GENERATED_KEYS is needed here, or getGeneratedKeys below would have no key to
			// return.
			pStat = conn.prepareStatement(query, PreparedStatement.RETURN_GENERATED_KEYS);
			pStat.clearParameters();
			pStat.setString(1, uuid);
			pStat.setString(2, runOption);
			// Null optional times are bound with setNull and the TIMESTAMP type. Passing a null
			// Long to new Timestamp would unbox it and throw NullPointerException.
			if (scheduledTime == null) 
				pStat.setNull(3, Types.TIMESTAMP);
			else
				pStat.setTimestamp(3, new Timestamp(scheduledTime), cal);
			pStat.setString(4, repeat);
			pStat.setString(5, dateRange);
			pStat.setString(6, timeZone);
			if (customFrom == null) 
				pStat.setNull(7, Types.TIMESTAMP);
			else 
				pStat.setTimestamp(7, new Timestamp(customFrom), cal);
			if (customTo == null) 
				pStat.setNull(8, Types.TIMESTAMP);
			else 
				pStat.setTimestamp(8, new Timestamp(customTo), cal);
			pStat.setString(9, contentType);
			pStat.setString(10, emails);
			pStat.executeUpdate();
			rSet = pStat.getGeneratedKeys();
			// Moves to the single generated-key row. The insert writes exactly one row, so exactly
			// one key is expected.
			rSet.next();
			Integer id = rSet.getInt(1);
			// getInt returns 0 for SQL NULL, so wasNull is the only way to tell a missing key from
			// a real ID of 0.
			if (rSet.wasNull()) id = null;
			
			return id;
			
		} catch (SQLException e) {
			LOG.error("",e);
			return null;
		} finally {
			// SqlUtils.close ignores nulls, so cleanup still works when the failure came before
			// the statement or the result set existed.
			SqlUtils.close(rSet);
			SqlUtils.close(pStat);
			SqlUtils.close(conn);
		}
	}
	
	/**
	 * Inserts one REPORT_HISTORY row and returns its generated ID, or null on failure. startTime,
	 * fromTime and toTime are primitive longs, so those columns are always filled. endTime and
	 * status may be null. reportId must be non-null because it is unboxed for setInt.
	 */
	public Integer storeReportHistory(Integer reportId,
			String uuid, long startTime, Long endTime, Integer status,
			long fromTime, long toTime, String path) {
		
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
		Calendar cal = Calendar.getInstance(StaticCfg.GMT);
		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			
			String query = "INSERT INTO \"REPORT_HISTORY\"" +
				"(\"REPORT_ID\"," +
				"\"REPORTDEF_UUID\"," +
				"\"START_TIME\"," +
				"\"END_TIME\"," +
				"\"STATUS\"," +
				"\"FROM_TIME\"," +
				"\"TO_TIME\"," +
				"\"REPORT_PATH\")" +
			"VALUES(?,?,?,?,?,?,?,?)";
			
			pStmt = conn.prepareStatement(query, PreparedStatement.RETURN_GENERATED_KEYS);
			pStmt.clearParameters();
			pStmt.setInt(1, reportId);
			pStmt.setString(2, uuid);
			pStmt.setTimestamp(3, new Timestamp(startTime), cal);
			if (endTime == null) 
				pStmt.setNull(4, Types.TIMESTAMP);
			else 
				pStmt.setTimestamp(4, new Timestamp(endTime), cal);
			// A null status is stored as SQL NULL rather than 0. The readers below rely on this to
			// leave status unset.
			if (status == null) 
				pStmt.setNull(5, Types.INTEGER);
			else 
				pStmt.setInt(5, status);
			pStmt.setTimestamp(6, new Timestamp(fromTime), cal);
			pStmt.setTimestamp(7, new Timestamp(toTime), cal);
			pStmt.setString(8, path);
			pStmt.executeUpdate();
			
			rSet = pStmt.getGeneratedKeys();
			rSet.next();
			Integer id = rSet.getInt(1);
			if (rSet.wasNull()) id = null;
			
			return id;
		} catch (SQLException e) {
			LOG.error("",e);
			return null;
		} finally {
			SqlUtils.close(rSet);
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}
	}

	/**
	 * Sets END_TIME and STATUS on the history row whose ID is rhid, and a null argument writes SQL
	 * NULL. If no row matches, nothing changes and no error is reported. An SQLException is only
	 * logged.
	 */
	public void updateReportHistory(int rhid, Long endTime, Integer status) {
		
		Connection conn = null;
		PreparedStatement pStmt = null;
		Calendar cal = Calendar.getInstance(StaticCfg.GMT);
		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			
			String query = "UPDATE \"REPORT_HISTORY\" SET" +
				" \"END_TIME\" = ?," +
				"\"STATUS\" = ?" +
			" WHERE \"ID\" = ?";
			
			pStmt = conn.prepareStatement(query);
			pStmt.clearParameters();
			if (endTime == null) 
				pStmt.setNull(1, Types.TIMESTAMP);
			else 
				pStmt.setTimestamp(1, new Timestamp(endTime), cal);
			if (status == null) 
				pStmt.setNull(2, Types.INTEGER);
			else 
				pStmt.setInt(2, status);
			pStmt.setInt(3, rhid);
			pStmt.executeUpdate();
			
		} catch (SQLException e) {
			LOG.error("",e);
		} finally {
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}
	}

	/**
	 * Returns every REPORT row when reportdef_uuid is null, otherwise only the rows for that
	 * definition. The result is never null. On an SQLException it holds whatever rows were mapped
	 * before the failure.
	 */
	public List<Report> getReports(String reportdef_uuid) {
		
		List<Report> reports = new LinkedList<Report>();
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
		Calendar cal = Calendar.getInstance(StaticCfg.GMT);
		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			
			// The two SELECTs list the same columns in the same order, so one mapping loop serves
			// both branches.
			if (reportdef_uuid != null) {
				pStmt = conn.prepareStatement(
				"SELECT " +
					"\"ID\"," +
					"\"REPORTDEF_UUID\"," +
					"\"RUN_OPTION\"," +
					"\"SCHEDULED_TIME\"," +
					"\"REPEAT\"," +
					"\"DATE_RANGE\"," +
					"\"TIMEZONE\"," +
					"\"CUSTOM_FROM\"," +
					"\"CUSTOM_TO\"," +
					"\"CONTENT_TYPE\"," +
					"\"EMAIL\"," +
					"\"ACTIVE\" " +
				"FROM \"REPORT\" " +
				"WHERE \"REPORTDEF_UUID\" = ?"
				);
				pStmt.setString(1, reportdef_uuid);
			} else {
				pStmt = conn.prepareStatement(
				"SELECT " +
					"\"ID\"," +
					"\"REPORTDEF_UUID\"," +
					"\"RUN_OPTION\"," +
					"\"SCHEDULED_TIME\"," +
					"\"REPEAT\"," +
					"\"DATE_RANGE\"," +
					"\"TIMEZONE\"," +
					"\"CUSTOM_FROM\"," +
					"\"CUSTOM_TO\"," +
					"\"CONTENT_TYPE\"," +
					"\"EMAIL\"," +
					"\"ACTIVE\" " +
				"FROM \"REPORT\""
				);
			}
				
			rSet = pStmt.executeQuery();
			while(rSet.next()) {
				Report rep = new Report();
				
				// Indexes follow the SELECT column order. Adding a column means renumbering every
				// later getter.
				rep.setId         (rSet.getInt(1));
				rep.setUuid       (rSet.getString(2));
				rep.setRunOption  (rSet.getString(3));
				// A NULL timestamp leaves the Report field unset instead of storing 0.
				Timestamp scheduledTime = rSet.getTimestamp(4, cal);
				if (scheduledTime != null) {
					rep.setScheduledTime(scheduledTime.getTime());
				}
				rep.setRepeat     (rSet.getString(5));
				rep.setDateRange  (rSet.getString(6));
				rep.setTimeZone   (rSet.getString(7));
				Timestamp customFrom = rSet.getTimestamp(8, cal);
				if (customFrom != null) {
					rep.setCustomFrom(customFrom.getTime());
				}
				Timestamp customTo = rSet.getTimestamp(9, cal);
				if (customTo != null) {
					rep.setCustomTo(customTo.getTime());
				}
				rep.setContentType(rSet.getString(10));
				rep.setEmail      (rSet.getString(11));
				// getBoolean reads a NULL ACTIVE as false.
				rep.setActive     (rSet.getBoolean(12));
				
				reports.add(rep);
			}
				
		} catch (SQLException e) {
			LOG.error("",e);
		} finally {
			SqlUtils.close(rSet);
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}
		
		return reports;
	}
	
	/**
	 * Lists the history rows of one report definition. The result is empty, or partly filled, if
	 * an SQLException occurs.
	 */
	public List<ReportHistory> getReportHistories(String reportdef_uuid) {
		
		List<ReportHistory> histories = new LinkedList<ReportHistory>();
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
		Calendar cal = Calendar.getInstance(StaticCfg.GMT);
		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			
			pStmt = conn.prepareStatement(
			"SELECT " +
				"\"ID\"," +
				"\"REPORTDEF_UUID\"," +
				"\"REPORT_ID\"," +
				"\"START_TIME\"," +
				"\"END_TIME\"," +
				"\"STATUS\"," +
				"\"FROM_TIME\"," +
				"\"TO_TIME\"," +
				"\"REPORT_PATH\" " +
			"FROM \"REPORT_HISTORY\" " +
			"WHERE " +
				"\"REPORTDEF_UUID\" = ?"
			);
			pStmt.setString(1, reportdef_uuid);
			rSet = pStmt.executeQuery();
			while(rSet.next()) {
				ReportHistory rep = new ReportHistory();
				rep.setId(rSet.getInt(1));
				rep.setReportDefUuid(rSet.getString(2));
				rep.setReportId(rSet.getInt(3));
				// START_TIME, FROM_TIME and TO_TIME are dereferenced without a null check.
				// storeReportHistory always fills them from primitive longs.
				rep.setStartTime(rSet.getTimestamp(4, cal).getTime());
				Timestamp endTime = rSet.getTimestamp(5, cal);
				if (endTime != null) {
					rep.setEndTime(endTime.getTime());
				}
				// getInt yields 0 for NULL, so wasNull decides whether status is set. A stored
				// NULL stays unset instead of becoming 0.
				int status = rSet.getInt(6);
				if (!rSet.wasNull()) {
					rep.setStatus(status);
				}
				rep.setFromTime(rSet.getTimestamp(7, cal).getTime());
				rep.setToTime(rSet.getTimestamp(8, cal).getTime());
				rep.setReportPath(rSet.getString(9));
				histories.add(rep);
			}
			
		} catch (SQLException e) {
			LOG.error("",e);
		} finally {
			SqlUtils.close(rSet);
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}
		
		return histories;
	}

	/**
	 * Same column list and mapping as the overload above, but filtered by REPORT_ID. A change to
	 * one mapping has to be made to both.
	 */
	public List<ReportHistory> getReportHistories(int report_id) {
		
		List<ReportHistory> histories = new LinkedList<ReportHistory>();
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
		Calendar cal = Calendar.getInstance(StaticCfg.GMT);
		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			
			pStmt = conn.prepareStatement(
			"SELECT " +
				"\"ID\"," +
				"\"REPORTDEF_UUID\"," +
				"\"REPORT_ID\"," +
				"\"START_TIME\"," +
				"\"END_TIME\"," +
				"\"STATUS\"," +
				"\"FROM_TIME\"," +
				"\"TO_TIME\"," +
				"\"REPORT_PATH\" " +
			"FROM \"REPORT_HISTORY\" " +
			"WHERE " +
				"\"REPORT_ID\" = ?"
			);
			pStmt.setInt(1, report_id);
			rSet = pStmt.executeQuery();
			while(rSet.next()) {
				ReportHistory rep = new ReportHistory();
				rep.setId(rSet.getInt(1));
				rep.setReportDefUuid(rSet.getString(2));
				rep.setReportId(rSet.getInt(3));
				rep.setStartTime(rSet.getTimestamp(4, cal).getTime());
				Timestamp endTime = rSet.getTimestamp(5, cal);
				if (endTime != null) {
					rep.setEndTime(endTime.getTime());
				}
				int status = rSet.getInt(6);
				if (!rSet.wasNull()) {
					rep.setStatus(status);
				}
				rep.setFromTime(rSet.getTimestamp(7, cal).getTime());
				rep.setToTime(rSet.getTimestamp(8, cal).getTime());
				rep.setReportPath(rSet.getString(9));
				histories.add(rep);
			}
			
		} catch (SQLException e) {
			LOG.error("",e);
		} finally {
			SqlUtils.close(rSet);
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}
		
		return histories;
	}
	
	/**
	 * Loads one history row by its primary ID, or returns null if there is no such row or an
	 * SQLException occurs. REPORTDEF_UUID is not selected, so that field stays unset. The ID is
	 * taken from the argument.
	 */
	public ReportHistory getReportHistory(int id) {
		
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
		Calendar cal = Calendar.getInstance(StaticCfg.GMT);
		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			
			pStmt = conn.prepareStatement(
			"SELECT " +
				"\"REPORT_ID\"," +
				"\"START_TIME\"," +
				"\"END_TIME\"," +
				"\"STATUS\"," +
				"\"FROM_TIME\"," +
				"\"TO_TIME\"," +
				"\"REPORT_PATH\" " +
			"FROM \"REPORT_HISTORY\" " +
			"WHERE " +
				"\"ID\" = ?"
			);
			pStmt.setInt(1, id);
			rSet = pStmt.executeQuery();
			// Only the first row is read, since ID matches at most one row.
			if(rSet.next()) {
				ReportHistory rep = new ReportHistory();
				rep.setId(id);
				rep.setReportId(rSet.getInt(1));
				rep.setStartTime(rSet.getTimestamp(2, cal).getTime());
				Timestamp endTime = rSet.getTimestamp(3, cal);
				if (endTime != null) {
					rep.setEndTime(endTime.getTime());
				}
				int status = rSet.getInt(4);
				if (!rSet.wasNull()) {
					rep.setStatus(status);
				}
				rep.setFromTime(rSet.getTimestamp(5, cal).getTime());
				rep.setToTime(rSet.getTimestamp(6, cal).getTime());
				rep.setReportPath(rSet.getString(7));
				return rep;
			}
			
		} catch (SQLException e) {
			LOG.error("",e);
		} finally {
			SqlUtils.close(rSet);
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}
		
		return null;
	}

	/**
	 * Deletes each listed history ID, reusing one prepared statement. IDs are bound as strings and
	 * the driver converts them for the ID column. With no ids nothing runs and the Result is
	 * returned as constructed. The first SQLException stops the loop, and no rollback is issued
	 * here.
	 */
	public Result deleteReportHistoryById(String ... ids) {
		
		Result res = new Result();
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			pStmt = conn.prepareStatement(
			"DELETE " +
			"FROM \"REPORT_HISTORY\" " +
			"WHERE \"ID\" = ?"
			);
			for (String id : ids) {
				pStmt.setString(1, id);
				pStmt.executeUpdate();
			}
		} catch (SQLException e) {
			LOG.error("",e);
			res.setStatus(-1);
		} finally {
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}
		return res;
	}

	/**
	 * Deletes every history row of one report. A report with no history deletes nothing and still
	 * succeeds.
	 */
	public Result deleteReportHistoryByReportId(String report_id) {
		
		Result res = new Result();
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			pStmt = conn.prepareStatement(
			"DELETE " +
			"FROM \"REPORT_HISTORY\" " +
			"WHERE \"REPORT_ID\" = ?"
			);
			pStmt.setString(1, report_id);
			pStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error("",e);
			res.setStatus(-1);
		} finally {
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}
		return res;
	}
	
	/**
	 * When deleteHistory is true, the report's history rows are deleted first, on a separate
	 * connection, before the REPORT row itself.
	 */
	public Result deleteReportById(String reportId, boolean deleteHistory) {
		Result res = new Result();
		
		if (deleteHistory) deleteReportHistoryByReportId(reportId);
		
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			pStmt = conn.prepareStatement(	
			"DELETE " +
			"FROM \"REPORT\" " +
			"WHERE \"ID\" = ?"
			);
			pStmt.setString(1, reportId);
			pStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error("",e);
			res.setStatus(-1);
		} finally {
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}
		
		return res;
	}
}
