package com.zalrevan.engine.db;

import com.zalrevan.engine.ws.common.EventAction2;
import com.zalrevan.engine.ws.common.EventActionProp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Persists event definition activation and their actions with properties. Each public method uses
 * its own connection and logs SQL errors instead of throwing.
 */
public class EventPService {

	private static final Logger LOG = Logger.getLogger(EventPService.class);

	public EventPService() {
	}

	public List<EventDefData> getEventDefDatas() {
		List<EventDefData> edds = new LinkedList<EventDefData>();
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rSet = null;

		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			pStmt = conn
					.prepareStatement("SELECT \"ID\",\"EVENTDEF_UUID\",\"ACTIVE\" FROM \"EVENTDEF_DATA\"");
			rSet = pStmt.executeQuery();
			while (rSet.next()) {
				EventDefData edd = new EventDefData();
				edd.setId(rSet.getInt(1));
				edd.setEventDefId(rSet.getString(2));
				edd.setActive(rSet.getBoolean(3));
				edds.add(edd);
			}

		} catch (final SQLException e) {
			LOG.error("", e);
		} finally {
			SqlUtils.close(rSet);
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}

		return edds;
	}

	/**
	 * Only the UUID is inserted; ACTIVE takes its column default. Returns the generated ID, or
	 * null when no key was returned or the insert failed.
	 */
	public Integer storeEventDefDataAsActive(String eventDefId) {
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rSet = null;

		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();

			String query = "INSERT INTO \"EVENTDEF_DATA\"(\"EVENTDEF_UUID\")VALUES(?)";
			pStmt = conn.prepareStatement(query,
					PreparedStatement.RETURN_GENERATED_KEYS);
			pStmt.clearParameters();
			pStmt.setString(1, eventDefId);

			pStmt.executeUpdate();
			rSet = pStmt.getGeneratedKeys();
			rSet.next();
			int id = rSet.getInt(1);
			// wasNull must be checked after getInt, which returns 0 for a NULL key.
			if(rSet.wasNull()) {
			    return null;
			}
			return id;

		} catch (final SQLException e) {
			LOG.error("", e);
			return null;
		} finally {
			SqlUtils.close(rSet);
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}
	}

	public void modifyEventDefData(int eventDefDataId, boolean active) {
		Connection conn = null;
		Statement stmt = null;

		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			stmt = conn.createStatement();

			// The boolean and int are concatenated directly into the SQL text; a row that does not
			// exist is updated silently.
			stmt.executeUpdate("UPDATE \"EVENTDEF_DATA\" SET \"ACTIVE\" = "
					+ active + " WHERE \"ID\" = " + eventDefDataId);

		} catch (final SQLException e) {
			LOG.error("", e);
		} finally {
			SqlUtils.close(stmt);
			SqlUtils.close(conn);
		}
	}

	/**
	 * Returns the generated ID of the action, or 0 when none was returned or the insert failed.
	 */
	public int storeEventAction(int eventDefDataId, String list, String action, List<EventActionProp> props) {
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
		int id = 0;

		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();

			String query = "INSERT INTO \"EVENTACTION\"(\"EVENTDEF_DATA_ID\",\"LIST\",\"ACTION\")VALUES(?,?,?)";
			pStmt = conn.prepareStatement(query,
					PreparedStatement.RETURN_GENERATED_KEYS);
			pStmt.clearParameters();
			pStmt.setInt(1, eventDefDataId);
			pStmt.setString(2, list);
			pStmt.setString(3, action);

			pStmt.executeUpdate();
			rSet = pStmt.getGeneratedKeys();
			rSet.next();
			id = rSet.getInt(1);
			// props are stored only when the insert returned an ID
			if(!rSet.wasNull()) {
			    // Props use the same connection as the action insert, so they are written before
			    // it is closed.
			    storeEventActionProp(conn, id, props);
			}
		} catch (final SQLException e) {
			LOG.error("", e);
		} finally {
			SqlUtils.close(rSet);
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}
		return id;
	}

	private void storeEventActionProp(Connection conn, int eventActionId, List<EventActionProp> props) {
		PreparedStatement pStmt = null;
						
		try {
			String query = "INSERT INTO \"EVENTACTION_PROP\"(\"EVENTACTION_ID\",\"NAME\",\"VALUE\")VALUES(?,?,?)";
			pStmt = conn.prepareStatement(query);

			// A failing prop insert is logged at debug level only, and the remaining props are
			// still stored.
			for (EventActionProp prop : props) {
				pStmt.clearParameters();
				pStmt.setInt(1, eventActionId);
				pStmt.setString(2, prop.getKey());
				pStmt.setString(3, prop.getValue());
				try {
					pStmt.executeUpdate();
				} catch (SQLException e) {
					LOG.debug("", e);
				}
			}
		} catch (final SQLException e) {
			LOG.error("", e);
		} finally {
			SqlUtils.close(pStmt);
		}
	}

	public List<EventAction2> loadEventActions(int eventDefDataId, String list) {
		// Returns null, not an empty list, when no action matches or the query fails.
		List<EventAction2> actions = null;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rSet = null;

		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();

			pStmt = conn.prepareStatement("SELECT \"ID\", \"ACTION\" FROM \"EVENTACTION\" WHERE \"EVENTDEF_DATA_ID\" = ? AND \"LIST\" = ?");
			pStmt.clearParameters();
			pStmt.setInt(1, eventDefDataId);
			pStmt.setString(2, list);

			rSet = pStmt.executeQuery();
			while (rSet.next()) {
				EventAction2 action = new EventAction2();
				action.setId(rSet.getInt(1));
				action.setType(rSet.getString(2));
				// Props are loaded while the outer result set is still open on the same
				// connection.
				loadEventActionProps(conn, action);
				if(actions == null) {
					actions = new LinkedList<EventAction2>();
				}
				actions.add(action);
			}

		} catch (final SQLException e) {
			LOG.error("", e);
		} finally {
			SqlUtils.close(rSet);
			SqlUtils.close(pStmt);
			SqlUtils.close(conn);
		}

		return actions;
	}

	private void loadEventActionProps(Connection conn, EventAction2 action) {
		PreparedStatement pStmt = null;
		ResultSet rSet = null;

		try {
			pStmt = conn.prepareStatement("SELECT \"NAME\", \"VALUE\" FROM \"EVENTACTION_PROP\" WHERE \"EVENTACTION_ID\" = ?");
			pStmt.clearParameters();
			pStmt.setInt(1, action.getId());

			rSet = pStmt.executeQuery();
			while (rSet.next()) {
				EventActionProp prop = new EventActionProp();
				prop.setKey(rSet.getString(1));
				prop.setValue(rSet.getString(2));
				// Props are appended to the action's existing list; an SQL error leaves it partly
				// filled.
				action.getProp().add(prop);
			}

		} catch (final SQLException e) {
			LOG.error("", e);
		} finally {
			SqlUtils.close(rSet);
			SqlUtils.close(pStmt);
		}
	}

	public void removeEventAction(int eventActionId) {
		Connection conn = null;
		Statement stmt = null;

		try {
			EDerby edb = new EDerby();
			conn = edb.createConnection();
			stmt = conn.createStatement();
			
			try {
				// Props are deleted before the action row they point to. A failure here is logged
				// at debug level only and does not prevent the action delete.
				stmt.executeUpdate("DELETE FROM \"EVENTACTION_PROP\" WHERE \"EVENTACTION_ID\" = " + eventActionId);
			} catch (SQLException e) {
				LOG.debug("", e);
			}
			
			stmt.executeUpdate("DELETE FROM \"EVENTACTION\" WHERE \"ID\" = " + eventActionId);

		} catch (final SQLException e) {
			LOG.error("", e);
		} finally {
			SqlUtils.close(stmt);
			SqlUtils.close(conn);
		}
	}

}
