/*
 * Stores and reads statistic rows, one table per statistic named STAT_ plus its id, over one JDBC
 * connection with auto-commit turned off. checkStatTable must run first so that the table, its
 * columns, its primary key and its index exist. The StatPersister methods then look up a row by
 * interval start and dimension values, insert new rows and update quantity columns by row ID;
 * their work becomes durable only when commit is called. Prepared statements and updatable insert
 * result sets are built lazily and cached per statistic id. getStatData and getStatDataDimValueSet
 * run ad hoc aggregate and distinct queries for reporting.
 */
package com.zalrevan.engine.db;

import com.zalrevan.engine.statistic.Dimension;
import com.zalrevan.engine.statistic.IntervalHandler;
import com.zalrevan.engine.statistic.Quantitative;
import com.zalrevan.engine.statistic.Statistic;
import com.zalrevan.engine.statmem.StatPersister;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class StatisticPService implements StatPersister {
	private static final Logger LOG = Logger.getLogger(StatisticPService.class);
	
	/**
	 * Shared by every method, and auto-commit is off, so inserts and updates stay pending until
	 * commit(); if creating the connection fails, the error is only logged.
	 */
	private Connection conn;
	/**
	 * The three caches are keyed by statistic id and filled on first use; a failed build is cached
	 * as null, so later calls return null and skip the work without retrying.
	 */
	private final Map<String, PreparedStatement> selectpss = new HashMap<>();
	private final Map<String, ResultSet> insertrss = new HashMap<>();
	private final Map<String, PreparedStatement> updatepss = new HashMap<>();
	
    public StatisticPService() {
    	try {
			conn = new EDerby().createConnection();
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			LOG.error(e);
		}
    }

	/**
	 * An existing table is checked for every expected column (a missing one throws DbException),
	 * and a missing primary key or index is added; a new table is created and then indexed.
	 */
	public void checkStatTable(Statistic stat) throws SQLException, DbException {
		String storeTable = getStoreTable(stat);
		if (SqlUtils.checkTable(conn, storeTable)) {
			checkStoreTableColumn(storeTable, "ID");
	    	checkStoreTableColumn(storeTable, "INTERVAL_START");
			for (Dimension dim : stat.getDimensions().values()) {
				checkStoreTableColumn(storeTable, "D" + dim.logfield);
			}
			for (Quantitative quant : stat.getQuantitatives().values()) {
				checkStoreTableColumn(storeTable, "Q" + quant.name);
			}
			if (!SqlUtils.hasColumnUniqueIndex(conn, storeTable, "ID")) {
				LOG.info("Creating missing pk for table: " + storeTable);
				createStoreTablePK(storeTable);
			}
			if (!SqlUtils.hasTableIndexWithName(conn, storeTable, "I" + storeTable)) {
				LOG.info("Creating missing index for table: " + storeTable);
				createStoreTableIndex(stat, storeTable);
			}
		}
		else {
			createStoreTable(stat, storeTable);
			createStoreTableIndex(stat, storeTable);
		}
	}
	
	private void checkStoreTableColumn(String storeTable, String columnName)
			throws SQLException, DbException {
		if (!SqlUtils.checkColumn(conn, storeTable, columnName)) {
			throw new DbException("Column " + columnName + " not found in table " + storeTable);
		}
	}
    
	/**
	 * A statistic with id 7 maps to table STAT_7; every query in this class derives its table name
	 * here.
	 */
	private String getStoreTable(Statistic stat) {
		return "STAT_" + stat.getId();
	}
	
	private void createStoreTable(Statistic stat, String storeTable) throws SQLException {
		String queryString = getCreateStatTableQuery(stat, storeTable);
		Statement stmt = conn.createStatement();
		try {
			stmt.execute(queryString);
		}
		finally {
			SqlUtils.close(stmt);
		}
	}
	
	/**
	 * Dimension columns are D plus the log field and hold up to 128 characters; quantity columns
	 * are Q plus the name and hold BIGINT. For one dimension host and one quantity hits, the
	 * columns are ID, INTERVAL_START, Dhost and Qhits.
	 */
	private String getCreateStatTableQuery(Statistic stat, String storeTable) {
		StringBuilder query = new StringBuilder(200);
		query.append("CREATE TABLE \"").append(storeTable).append("\"(");
		// ID is generated by the database, so insertRow never sets it, and rows are later updated
		// by this value.
		query.append("\"ID\" INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY,");
		query.append("\"INTERVAL_START\" BIGINT NOT NULL");
		for (Dimension dim : stat.getDimensions().values()) {
			query.append(",\"D").append(dim.logfield).append("\" VARCHAR(128)");
		}
		for (Quantitative quant : stat.getQuantitatives().values()) {
			query.append(",\"Q").append(quant.name).append("\" BIGINT");
		}
		query.append(')');
		return query.toString();
	}

	private void createStoreTablePK(String storeTable) throws SQLException {
		String queryString = getCreateStatTablePKQuery(storeTable);
		Statement stmt = conn.createStatement();
		try {
			stmt.execute(queryString);
		}
		finally {
			SqlUtils.close(stmt);
		}
	}
	
	/**
	 * Used only when an existing table has no unique index on ID.
	 */
	private String getCreateStatTablePKQuery(String storeTable) {
		return new StringBuffer(85)
			.append("ALTER TABLE \"")
			.append(storeTable)
			.append("\" ADD PRIMARY KEY (\"ID\")")
			.toString();
	}

	private void createStoreTableIndex(Statistic stat, String storeTable) throws SQLException {
		String queryString = getCreateStatTableIndexQuery(stat, storeTable);
		Statement stmt = conn.createStatement();
		try {
			stmt.execute(queryString);
		}
		finally {
			SqlUtils.close(stmt);
		}
	}
	
	/**
	 * The index covers INTERVAL_START followed by the dimension columns in map order, the same
	 * columns that the row lookup filters by equality.
	 */
	private String getCreateStatTableIndexQuery(Statistic stat, String storeTable) {
		StringBuilder query = new StringBuilder(150);
		query.append("CREATE INDEX \"I").append(storeTable).append('"');
		query.append(" ON \"").append(storeTable).append("\"(\"INTERVAL_START\"");
		for (Dimension dim : stat.getDimensions().values()) {
			query.append(",\"D").append(dim.logfield).append('"');
		}
		query.append(')');
		return query.toString();
	}
	
	/**
	 * The cached statement serves only lookups where every dimension value is non-null.
	 */
	private PreparedStatement getSelectPs(Statistic stat) {
		PreparedStatement pStmt = selectpss.get(stat.getId());
		if (pStmt == null) {
			String queryString = getSelectQuery(stat);
			try {
				pStmt = conn.prepareStatement(queryString);
			} catch (SQLException e) {
				LOG.error("Statistic.error_createPs " + queryString, e);
			}
			selectpss.put(stat.getId(), pStmt);
		}
		return pStmt;
	}
	
	/**
	 * Parameters are INTERVAL_START first, then one per dimension in the map's iteration order;
	 * getQuantValues binds them in that same order. Selected columns are ID, then the quantities
	 * in map order.
	 */
	private String getSelectQuery(Statistic stat) {
		String storeTable = getStoreTable(stat);
		StringBuilder query = new StringBuilder(120);
		query.append("SELECT \"ID\"");
		for (Quantitative quant : stat.getQuantitatives().values()) {
			query.append(",\"Q").append(quant.name).append('"');
		}
		query.append(" FROM \"").append(storeTable).append("\" WHERE");
		query.append(" \"INTERVAL_START\" = ?");
		for (Dimension dim : stat.getDimensions().values()) {
			query.append(" AND \"D").append(dim.logfield).append("\" = ?");
		}
		return query.toString();
	}
	
	/**
	 * Values are written into the SQL as literals rather than bound, because an equality parameter
	 * set to null matches no row. A null value becomes IS NULL, and single quotes are doubled, so
	 * O'Neil is written as 'O''Neil'.
	 */
	private String getSelectSQuery(Statistic stat, long from, DimValues dimValues) {
		String storeTable = getStoreTable(stat);
		StringBuilder query = new StringBuilder(140);
		query.append("SELECT \"ID\"");
		for (Quantitative quant : stat.getQuantitatives().values()) {
			query.append(",\"Q").append(quant.name).append('"');
		}
		query.append(" FROM \"").append(storeTable).append("\" WHERE");
		query.append(" \"INTERVAL_START\" = ").append(from);
		for (Dimension dim : stat.getDimensions().values()) {
			String dimValue = dimValues.get(dim);
			if (dimValue == null) {
				query.append(" AND \"D").append(dim.logfield).append("\" IS NULL");
			}
			else {
				query.append(" AND \"D").append(dim.logfield).append("\" = '");
				query.append(dimValue.replace("'", "''")).append('\'');
			}
		}
		return query.toString();
	}
	
	/**
	 * A forward-only, updatable result set over the whole table is opened once per statistic and
	 * moved to its insert row, so each insert only fills the columns and calls insertRow.
	 */
	private ResultSet getInsertRs(Statistic stat) {
		ResultSet rSet = insertrss.get(stat.getId());
		if (rSet == null) {
			String queryString = "SELECT * FROM \"" + getStoreTable(stat) + "\"";
			try {
				Statement stmt = conn.createStatement(
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_UPDATABLE);
				rSet = stmt.executeQuery(queryString);
				rSet.moveToInsertRow();
			}
			catch (SQLException e) {
				LOG.error("Statistic.error_createRs " + queryString, e);
			}
			insertrss.put(stat.getId(), rSet);
		}
		return rSet;
	}
	
	private PreparedStatement getUpdatePs(Statistic stat) {
		PreparedStatement pStmt = updatepss.get(stat.getId());
		if (pStmt == null) {
			String queryString = getUpdateQuery(stat);
			try {
				pStmt = conn.prepareStatement(queryString);
			} catch (SQLException e) {
				LOG.error("Statistic.error_createPs " + queryString, e);
			}
			updatepss.put(stat.getId(), pStmt);
		}
		return pStmt;
	}
	
	/**
	 * Quantities are set in map order and the row ID is the last parameter, which is the binding
	 * order used by updateRow.
	 */
	private String getUpdateQuery(Statistic stat) {
		String storeTable = getStoreTable(stat);
		StringBuilder query = new StringBuilder(80);
		query.append("UPDATE \"").append(storeTable).append("\" SET ");
		boolean first = true;
		for (Quantitative quant : stat.getQuantitatives().values()) {
			if (first) {
				first = false;
			}
			else {
				query.append(',');
			}
			query.append("\"Q").append(quant.name).append("\" = ?");
		}
		query.append(" WHERE \"ID\" = ?");
		return query.toString();
	}
	
	@Override
	public QuantValues getQuantValues(Statistic stat, long from, DimValues dimValues) {
		// A null dimension value takes the literal-SQL path; otherwise the cached prepared
		// statement is reused. Either way the first matching row is returned, or null when there
		// is no match or an error is logged.
		if (dimValues.occurredNullValue()) {
			// select query with 'is null' operator
			String queryString = getSelectSQuery(stat, from, dimValues);
			try {
				Statement stmt = conn.createStatement();
				try {
					ResultSet rSet = stmt.executeQuery(queryString);
					try {
						if (rSet.next()) {
							int index = 1;
							QuantValues qvs = new QuantValues();
							// Column 1 is ID and the quantities follow in the order that
							// getSelectSQuery listed them, so the same map order must hold on both
							// sides.
							qvs.dbId = rSet.getInt(index++);
				        	for (Quantitative quant : stat.getQuantitatives().values()) {
				        		qvs.quantValues.put(quant, rSet.getLong(index++));
				        		// getLong returns 0 for a SQL NULL, so wasNull restores the null
				        		// instead of storing a false 0.
				        		if (rSet.wasNull()) {
				        			qvs.quantValues.put(quant, null);
				        		}
				        	}
				        	return qvs;
				        }
					}
					finally {
						SqlUtils.close(rSet);
					}
			    }
				finally {
			    	SqlUtils.close(stmt);
			    }
				return null;
			} catch (SQLException e) {
				StringBuilder sbb = new StringBuilder();
				sbb.append("StatisticPersister.error_querySelect2");
				sbb.append(" statDefId:").append(stat.getId());
				sbb.append(" INTERVAL_START:").append(from);
				for (Dimension dim : stat.getDimensions().values()) {
					sbb.append(' ').append(dim.logfield).append(':').append(dimValues.get(dim));
				}
				LOG.error(sbb.toString(), e);
			}
			return null;
		}
		else {
			// pss is null when preparing the statement failed, and the method then returns null.
			PreparedStatement pss = getSelectPs(stat);
			if (pss != null) {
				try {
					// Clearing first keeps values from the previous lookup of the same statistic
					// from leaking into this one.
					pss.clearParameters();
					int index = 1;
					pss.setLong(index++, from);
					for (Dimension dim : stat.getDimensions().values()) {
						String dimValue = dimValues.get(dim);
						pss.setString(index++, dimValue);
					}
			        ResultSet rSet = pss.executeQuery();
			        try {
				        if (rSet.next()) {
				        	index = 1;
				        	QuantValues qvs = new QuantValues();
				        	qvs.dbId = rSet.getInt(index++);
				        	for (Quantitative quant : stat.getQuantitatives().values()) {
				        		qvs.quantValues.put(quant, rSet.getLong(index++));
				        		if (rSet.wasNull()) {
				        			qvs.quantValues.put(quant, null);
				        		}
				        	}
				        	return qvs;
				        }
			        }
			        finally {
			        	SqlUtils.close(rSet);
			        }
				}
				catch (SQLException e) {
					StringBuilder sbd = new StringBuilder();
					sbd.append("StatisticPersister.error_querySelect");
					sbd.append(" statDefId:").append(stat.getId());
					sbd.append(" INTERVAL_START:").append(from);
					for (Dimension dim : stat.getDimensions().values()) {
						sbd.append(' ').append(dim.logfield).append(':').append(dimValues.get(dim));
					}
					LOG.error(sbd.toString(), e);
				}
			}
			return null;
		}
	}
	
	@Override
	public void insertRow(Statistic stat, long from, Map<Dimension, String> dimValues,
			Map<Quantitative, Long> quantValues) {
		// The cached result set is already on its insert row; after insertRow it stays there, so
		// the next call can fill it again.
		ResultSet rsi = getInsertRs(stat);
		if (rsi != null) {
		    try {
		    	// ID is left unset because the database generates it.
		    	rsi.updateLong("INTERVAL_START", from);
		    	for (Dimension dim : stat.getDimensions().values()) {
		    		String dimValue = dimValues.get(dim);
		    		// A dimension missing from the map is passed as null and stored as NULL.
		    		rsi.updateString('D' + dim.logfield, dimValue);
		    	}
		    	for (Quantitative quant : stat.getQuantitatives().values()) {
		    		Long quantValue = quantValues.get(quant);
		    		if (quantValue == null) {
		    			rsi.updateNull('Q' + quant.name);
		    		}
		    		else {
		    			rsi.updateLong('Q' + quant.name, quantValue);
		    		}
		    	}
		    	rsi.insertRow();
		    } catch (SQLException e) {
		    	StringBuilder sbd = new StringBuilder();
		    	sbd.append("StatisticPersister.error_queryInsert");
				sbd.append(" statDefId:").append(stat.getId());
		    	sbd.append(" INTERVAL_START:").append(from);
		    	for (Dimension dim : stat.getDimensions().values()) {
		    		sbd.append(' ').append(dim.logfield).append(':').append(dimValues.get(dim));
		    	}
		    	for (Quantitative quant : stat.getQuantitatives().values()) {
		    		sbd.append(' ').append(quant.name).append(':').append(quantValues.get(quant));
		    	}
		    	LOG.error(sbd.toString(), e);
		    }
		}
	}

	@Override
	public void updateRow(Statistic stat, int rowId, Map<Quantitative, Long> quantValues) {
        // Binding follows getUpdateQuery: one parameter per quantity in map order, then the row
        // ID.
        PreparedStatement psu = getUpdatePs(stat);
        if (psu != null) {
            try {
            	psu.clearParameters();
            	int index = 1;
            	for (Quantitative quantField : stat.getQuantitatives().values()) {
            		Long quantValue = quantValues.get(quantField);
            		// A missing or null quantity is written as SQL NULL and not as 0.
            		if (quantValue == null) {
            			psu.setNull(index++, Types.BIGINT);
            		}
            		else {
            			psu.setLong(index++, quantValue);
            		}
            	}
            	psu.setInt(index++, rowId);
            	psu.executeUpdate();
	        } catch (SQLException e) {
	        	StringBuilder sbd = new StringBuilder();
	        	sbd.append("StatisticPersister.error_queryUpdate");
				sbd.append(" statDefId:").append(stat.getId());
	        	sbd.append(" ID:").append(rowId);
	        	for (Quantitative quant : stat.getQuantitatives().values()) {
	        		sbd.append(' ').append(quant.name).append(':').append(quantValues.get(quant));
	        	}
	        	LOG.error(sbd.toString(), e);
	        }
        }
	}
	
	@Override
	public void commit() {
		try {
			conn.commit();
		}
		catch (SQLException e) {
			LOG.error(null, e);
		}
	}

	/**
	 * Integer division groups rows into slices. With slice 3600000, an INTERVAL_START of 7250000
	 * gives 7250000/3600000 = 2, and 2*3600000 = 7200000, the start of its hour. Each result row
	 * holds the slice start, the dimension value and the quantity's aggregate over that slice.
	 */
	private static String getStatDataQuery(String storeTable, String dim,
		Quantitative quant, long start, long end, long slice, int top) {
		String groupByExp = "\"INTERVAL_START\"/" + slice;
		StringBuilder query = new StringBuilder(250);
		query.append("SELECT ");
		query.append(groupByExp).append('*').append(slice);
		query.append(",\"D").append(dim).append('"');
		query.append(',').append(quant.function.groupByFunction());
		query.append("(\"Q").append(quant.name).append("\")");
		query.append(" FROM \"").append(storeTable).append('"');
		// The range includes start and excludes end, so the next range can begin exactly at end
		// without counting a row twice.
		query.append(" WHERE \"INTERVAL_START\" >= ").append(start);
		query.append(" AND \"INTERVAL_START\" < ").append(end);
		addTopClause(query, storeTable, dim, quant, start, end, top);
		query.append(" GROUP BY ").append(groupByExp).append(",\"D").append(dim).append('"');
		query.append(" ORDER BY ").append(groupByExp);
		return query.toString();
	}

	private static String getStatDataByMonthQuery(String storeTable, String dim,
		Quantitative quant, long start, long end, int top) {
		// This groups rows by the first seven characters of the date text derived from
		// INTERVAL_START divided by the milliseconds in a day; Derby's DATE(n) is day n-1 after
		// the epoch, hence the added day.
		String groupByExp = "SUBSTR(VARCHAR(DATE(\"INTERVAL_START\"/86400000+1)),1,7)";
		StringBuilder query = new StringBuilder(370);
		query.append("SELECT ");
		query.append("SUBSTR(VARCHAR(DATE(\"INTERVAL_START\"/86400000+1)),1,7)");
		query.append(",\"D").append(dim).append('"');
		query.append(',').append(quant.function.groupByFunction());
		query.append("(\"Q").append(quant.name).append("\")");
		query.append(" FROM \"").append(storeTable).append('"');
		query.append(" WHERE \"INTERVAL_START\" >= ").append(start);
		query.append(" AND \"INTERVAL_START\" < ").append(end);
		addTopClause(query, storeTable, dim, quant, start, end, top);
		query.append(" GROUP BY ").append(groupByExp).append(",\"D").append(dim).append('"');
		query.append(" ORDER BY ").append(groupByExp);
		return query.toString();
	}

	/**
	 * Restricts the outer query to the top dimension values over the whole range. The innermost
	 * query aggregates the quantity per dimension value and sorts by the result, ROW_NUMBER
	 * numbers the rows in that order, and only rows numbered up to top are kept.
	 */
	private static void addTopClause(StringBuilder query, String storeTable,
		String dim, Quantitative quant, long start, long end, int top) {
		query.append(" AND \"D").append(dim).append("\" IN");
		query.append(" (SELECT \"D").append(dim).append('"');
		query.append(" FROM (SELECT \"D").append(dim).append('"');
		query.append(",ROW_NUMBER() OVER() AS rownum FROM (SELECT");
		query.append(" \"D").append(dim).append('"');
		query.append(',').append(quant.function.groupByFunction());
		query.append("(\"Q").append(quant.name).append("\")");
		query.append(" as QFN FROM \"").append(storeTable).append('"');
		query.append(" WHERE \"INTERVAL_START\" >= ").append(start);
		query.append(" AND \"INTERVAL_START\" < ").append(end);
		query.append(" GROUP BY \"D").append(dim).append('"');
		query.append(" ORDER BY QFN");
		// For MIN the smallest aggregates rank first; for every other function the largest do.
		if (!"MIN".equals(quant.function.groupByFunction())) {
			query.append(" DESC");
		}
		query.append(") AS tmp1) AS tmp2 WHERE rownum <= " + top + ")");
	}

	/**
	 * Doubles embedded double quotes so that the dimension name stays inside its quoted
	 * identifier; null passes through as null.
	 */
	private static String escapeIdentifier(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}

    /**
     * Month intervals are grouped by calendar-month text and all others by fixed slices of
     * iha.getSliceMs(). Each result row goes to the collector as time, dimension value and a
     * one-element list holding the aggregate.
     */
    public void getStatData(Statistic stat, String dim, Quantitative quant,
		IntervalHandler iha, StatDataCollector col, int top) {
		String storeTable = getStoreTable(stat);
		String dimColumn = escapeIdentifier(dim);
		String queryString;
		if (IntervalHandler.ONEMONTH.equals(iha.getType())) {
			queryString = getStatDataByMonthQuery(storeTable, dimColumn, quant, 
				iha.getCalculatedFrom(), iha.getCalculatedTo(), top);
		}
		else {
			queryString = getStatDataQuery(storeTable, dimColumn, quant,
				iha.getCalculatedFrom(), iha.getCalculatedTo(), iha.getSliceMs(), top);
		}
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(queryString);
			while (rSet.next()) {
				// Column 1 holds either a slice start or month text, depending on the query built
				// above, so the interval handler turns it into a time.
				long time = iha.calculateTime(rSet);
				String dimValue = rSet.getString(2);
				List<Long> quantValues = new LinkedList<>();
				quantValues.add(rSet.getLong(3));
				col.collect(time, dimValue, quantValues);
			}
		} catch (SQLException e) {
			LOG.error("", e);
		}
		finally {
			SqlUtils.close(rSet);
			SqlUtils.close(stmt);
		}
	}

	/**
	 * The WHERE clause appears only when a bound is given: start alone gives >= start, end alone
	 * gives < end, and both are joined with AND.
	 */
	private String getDimValueSetQuery(Statistic stat, String dim, Long start, Long end) {
		String storeTable = getStoreTable(stat);
		StringBuilder query = new StringBuilder(100);
		query.append("SELECT DISTINCT \"D").append(dim).append('"');
		query.append(" FROM \"").append(storeTable).append('"');
		if (start != null || end != null) {
			query.append(" WHERE");
			boolean startAdded = false;
			if (start != null) {
				query.append(" \"INTERVAL_START\" >= ").append(start);
				startAdded = true;
			}
			if (end != null) {
				if (startAdded) {
					query.append(" AND");
				}
				query.append(" \"INTERVAL_START\" < ").append(end);
			}
		}
		return query.toString();
	}

	public Set<String> getStatDataDimValueSet(Statistic stat, String dimension, 
			Long fromDate, Long toDate) {
		// A TreeSet returns the values sorted and without duplicates.
		Set<String> values = new TreeSet<>();
		// The time slice is multiplied by 1000, which turns seconds into the millisecond units of
		// INTERVAL_START.
		long sliceMs = stat.getTimeSlice() * 1000L;
		Long fDate = null;
		if (fromDate != null) {
			// The start is rounded down to its slice. With slice 60 seconds, a fromDate of 125000
			// becomes 120000.
			fDate = (fromDate / sliceMs) * sliceMs;
		}
		Long tDate = null;
		if (toDate != null) {
			// The end is rounded down and moved forward one slice, so the slice that holds toDate
			// is included. A toDate of 125000 gives an exclusive end of 180000.
			tDate = (toDate / sliceMs) * sliceMs + sliceMs;
		}
		String queryString = getDimValueSetQuery(stat, escapeIdentifier(dimension), fDate, tDate);
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(queryString);
			while (rSet.next()) {
				// A null dimension value is reported as an empty string, as in the statistic data.
				String value = rSet.getString(1);
				values.add(value == null ? "" : value);
			}
		} catch (SQLException e) {
			LOG.error("", e);
		}
		finally {
			SqlUtils.close(rSet);
			SqlUtils.close(stmt);
		}
		return values;
	}
}
