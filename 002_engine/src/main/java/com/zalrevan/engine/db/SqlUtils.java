/*
 * Helpers that check a table, column or index through DatabaseMetaData, and close JDBC resources
 * while ignoring any close failure.
 */
package com.zalrevan.engine.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class SqlUtils {
	
	/**
	 * Returns true when any TABLE-type entry matches tableName. getTables treats the name as a
	 * LIKE pattern, so "_" and "%" act as wildcards. A null or empty name returns false without
	 * querying.
	 */
	public static boolean checkTable(Connection conn, String tableName) throws SQLException {
		if ((tableName != null) && (!"".equals(tableName))) {
			ResultSet rSet = null;
			try {
				DatabaseMetaData dmd = conn.getMetaData();
				rSet = dmd.getTables(null, null, tableName, new String[]{"TABLE"});
				return rSet.next();
			} finally {
				SqlUtils.close(rSet);
			}
		} else return false;
	}
	
	/**
	 * Returns true when getColumns finds a match for both the table and column patterns. A null or
	 * empty name on either returns false without querying.
	 */
	public static boolean checkColumn(Connection conn, String tableName, String columnName) throws SQLException {
		if ((tableName != null) && (!"".equals(tableName))) {
			if ((columnName != null) &&
				(!"".equals(columnName))) {
				ResultSet rSet = null;
				try {
					DatabaseMetaData dmd = conn.getMetaData();
					rSet = dmd.getColumns(null, null, tableName, columnName);
					return rSet.next();
				} finally {
					SqlUtils.close(rSet);
				}
			} else return false;
		} else return false;
	}

	/**
	 * With unique set to false, getIndexInfo lists every index, unique or not. Any row whose
	 * INDEX_NAME equals indexName gives true, and a null indexName never matches.
	 */
	public static boolean hasTableIndexWithName(Connection conn, String tableName, String indexName) throws SQLException {
		if ((tableName != null) && (!"".equals(tableName))) {
			boolean result = false;
			ResultSet rSet = null;
			try {
				DatabaseMetaData dmd = conn.getMetaData();
				rSet = dmd.getIndexInfo(null, null, tableName, 
						false,  // unique
						true); // approximate
				while(rSet.next()) {
					String iname = rSet.getString(6); // 6- column with index name
					if ((iname != null) && (iname.equals(indexName))) {
						result = true;
						break;
					}
				}
				return result;
			} finally {
				SqlUtils.close(rSet);
			}
		} else return false;
	}

	/**
	 * Lists only unique indexes and returns true if columnName appears in any of them, including
	 * one index that spans several columns.
	 */
	public static boolean hasColumnUniqueIndex(Connection conn, String tableName, String columnName) throws SQLException {
		if ((tableName != null) && (!"".equals(tableName)) && (columnName != null)) {
			boolean result = false;
			ResultSet rSet = null;
			try {
				DatabaseMetaData dmd = conn.getMetaData();
				rSet = dmd.getIndexInfo(null, null, tableName, 
						true,  // unique
						true); // approximate
				while(rSet.next()) {
					String cname = rSet.getString(9); // 9- column with column name
					if ((cname != null) && (cname.equals(columnName))) {
						result = true;
						break;
					}
				}
				return result;
			} finally {
				SqlUtils.close(rSet);
			}
		} else return false;
	}
	
	/**
	 * A failure while closing is ignored, so callers can use these from finally without masking an
	 * earlier exception.
	 */
	public static void close(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {}
		}
	}

	public static void close(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {}
		}
	}

	public static void close(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {}
		}
	}
	
	private SqlUtils() {
	}
}
