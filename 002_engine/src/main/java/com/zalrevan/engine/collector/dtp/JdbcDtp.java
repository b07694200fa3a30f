/*
 * Polls a database with a configured query and turns each result row into a LogEntry that is
 * passed to df. init checks the parameters and loads the driver. start creates a single-thread
 * scheduler that runs poll once (when the interval is 0) or at a fixed rate. poll opens the
 * connection and statement when needed, binds the id parameters from the state store or the
 * configured defaults, processes the rows, and saves the latest id column values so the next poll
 * continues from them. stop ends the scheduler and closes the connection; setStateStore must be
 * called before the first poll.
 */
package com.zalrevan.engine.collector.dtp;

import com.zalrevan.engine.collector.Dtp;
import com.zalrevan.engine.collector.HasStateStore;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.collector.ParamTools;
import com.zalrevan.engine.collector.StateStore;
import com.zalrevan.engine.db.SqlUtils;
import com.zalrevan.engine.entries.LogEntry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class JdbcDtp extends Dtp implements HasStateStore {
	
	private static final Logger LOG = Logger.getLogger(JdbcDtp.class);

	private String url;
	private String username;
	private String password;
	private Connection con;
	private int pollingIntervalSec = 0;
	private String query;
	/**
	 * Insertion order is kept because it is the parameter order of the query. Each key names both
	 * a state property and a result column, and each value is the starting value used until the
	 * state has one.
	 */
	private final Map<String, String> ids = new LinkedHashMap<String, String>();
	/**
	 * Maps an entry field name to a result column name. init requires the keys "timestamp" and
	 * "loghostname".
	 */
	private final Map<String, String> fields = new HashMap<String, String>();

	private PreparedStatement queryPs;
	/**
	 * Applied as the JDBC fetch size, which is a hint for rows per round trip and not a limit on
	 * rows.
	 */
	private int fetchLimit = 100;
	private String timestampFormat = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Only the single scheduler thread uses this, which matters because SimpleDateFormat is not
	 * thread-safe.
	 */
	private SimpleDateFormat tfsdf;
	@SuppressWarnings("unused")
	private int reopenTimeSec = 60;

	private ScheduledThreadPoolExecutor scheduler = null;
	
	private StateStore stateStore;
	
	@Override
	public void setStateStore(final StateStore aStateStore) {
		stateStore = aStateStore;
	}
	
	@Override
	public String getName() {
		return "jdbc";
	}

	@Override
	public void init(final Map<String, String> params) throws InitException {
		String driver = params.get("driver");
		if (driver == null || "".equals((driver = driver.trim()))) {
			throw new InitException("Missing jdbc driver name.");
		}
		
		try {
			// Loading the class lets an older-style driver register itself with DriverManager
			// before getConnection is called.
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new InitException("Missing jdbc driver: " + driver);
		}
		
		url = params.get("url");
		if (url == null || "".equals((url = url.trim()))) {
			throw new InitException("Missing jdbc url.");
		} else {
			// Refuses urls that contain both "derby" and "zalrevanDb".
			if (url.contains("derby") && url.contains("zalrevanDb")) 
				throw new InitException("Jdbc url with illegal content.");
		}

		username = params.get("username");
		if (username == null || "".equals((username = username.trim()))) {
			throw new InitException("Missing jdbc username.");
		}
		
		password = params.get("password");

		String piStr = params.get("polling_interval");
		if (piStr == null || "".equals((piStr = piStr.trim()))) {
			// nothing
		} 
		else {
			try {
				// A negative value is rejected; a missing value keeps 0, which means a single run.
				// The InitException is not a NumberFormatException, so it passes through the
				// catch.
				pollingIntervalSec = Integer.parseInt(piStr);
				if (pollingIntervalSec < 0)
					throw new InitException("Jdbc polling interval has invalid value: " + pollingIntervalSec);
			} catch (final NumberFormatException aNfe) {
				throw new InitException("Jdbc polling interval is not an integer.");
			}
		}

		query = params.get("query");
		if (query == null || "".equals((query = query.trim()))) {
			throw new InitException("Missing jdbc query.");
		}

		ParamTools.gatherMap(params, "id", ids);
		ParamTools.gatherMap(params, "fields", fields);
		// Both keys are required because processRow drops any row whose timestamp or host column
		// is null.
		if (!fields.containsKey("timestamp")) {
			throw new InitException("Jdbc missing 'timestamp' field ('map.fields.timestamp' key).");
		}
		if (!fields.containsKey("loghostname")) {
			throw new InitException("Jdbc missing 'loghostname' field ('map.fields.loghostname' key).");
		}
		
		String flStr = params.get("fetch_limit");
		if (flStr == null || "".equals((flStr = flStr.trim()))) {
			// nothing
		}
		else {
			try {
				fetchLimit = Integer.parseInt(flStr);
				if (fetchLimit < 1)
					throw new InitException("Jdbc fetch limit has invalid value: " + fetchLimit);
			} catch (final NumberFormatException aNfe) {
				throw new InitException("Jdbc fetch limit is not an integer.");
			}
		}

		String tfStr = params.get("timestamp_format");
		if (tfStr == null || "".equals((tfStr = tfStr.trim()))) {
			// nothing
		}
		else {
			timestampFormat = tfStr;
		}
		
		try {
			tfsdf = new SimpleDateFormat(timestampFormat);
		} catch (IllegalArgumentException iae) {
			throw new InitException("Jdbc timestamp format is illegal.");
		}

		String rtStr = params.get("reopen_time");
		if (rtStr == null || "".equals((rtStr = rtStr.trim()))) {
			// nothing
		}
		else {
			try {
				reopenTimeSec = Integer.parseInt(rtStr);
				if (reopenTimeSec < 1)
					throw new InitException("Jdbc reopen time has invalid value: " + rtStr);
			} catch (final NumberFormatException aNfe) {
				throw new InitException("Jdbc reopen time is not an integer.");
			}
		}
		
	}

	@Override
	public String getSource() {
		return url;
	}

	@Override
	public synchronized void start() {
		// The null check stops a second call from creating another scheduler; synchronized also
		// orders this with stop().
		if (scheduler == null) {
			scheduler = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					return new Thread(r, "Jdbc collector hand");
				}
			});
			final Runnable rable = new Runnable() {
				@Override
				public void run() {
					try {
						poll();
					} catch (final Exception e) {
						LOG.error(null, e);
					}
				}
			};
			if (pollingIntervalSec == 0)
				scheduler.execute(rable);
			else if (pollingIntervalSec > 0)
				scheduler.scheduleAtFixedRate(rable, 0, pollingIntervalSec, TimeUnit.SECONDS);
		}
	}

	private boolean isConReady() {
		try {
			if (con == null || con.isClosed()) {
				return false;
			}
			return true;
		} catch (SQLException e) {
			LOG.trace(null, e);
			return false;
		}
	}
	
	/**
	 * On any failure, the connection is closed and false is returned, so poll skips this run and
	 * tries again on the next scheduled run. The query's placeholder count must equal the number
	 * of ids.
	 */
	private boolean openConnection() {
		try {
			con = DriverManager.getConnection(url, username, password);
		} catch (SQLException e) {
			LOG.error(e);
			return false;
		}
		
		try {
			queryPs = con.prepareStatement(query);
			queryPs.setFetchSize(fetchLimit);
		} catch (SQLException e) {
			LOG.error(e);
			SqlUtils.close(con);
			return false;
		}
		
		try {
			ParameterMetaData pmd = queryPs.getParameterMetaData();
			if (pmd.getParameterCount() == ids.size()) {
				return true;
			} else {
				LOG.error("query params(" + pmd.getParameterCount() + ") != num of ids(" + ids.size() + ")");
				SqlUtils.close(con);
				return false;
			}
		} catch (SQLException e) {
			LOG.error(e);
			SqlUtils.close(con);
			return false;
		}
	}

	private void poll() {

		// The connection is reopened lazily, once per run, whenever it is missing or closed.
		if (!isConReady())
			if (!openConnection())
				return;

		final StringBuilder sbd = new StringBuilder();

		boolean propChanged = false;
		
		ResultSet rSet = null;
		try {

			queryPs.clearParameters();

			final Properties props = stateStore.get();
			int idx = 0;
			// Parameters are bound in the order the ids are configured, so the placeholders in the
			// query follow that order.
			for (String idName : ids.keySet()) {
				idx++;
				// A value saved in the state store takes precedence over the configured default.
				Object obj = props.get(idName);
				if (obj == null) {
					obj = ids.get(idName);
				}
				queryPs.setObject(idx, obj);
			}

			rSet = queryPs.executeQuery();
			while (rSet.next()) {
				processRow(sbd, rSet);
				// After each row, the non-null id columns replace the stored values, compared as
				// strings. The last row read therefore decides what carries over, so the query's
				// row order matters.
				for (String id : ids.keySet()) {
					final Object oldValue = props.get(id);
					final Object newValue = rSet.getObject(id);
					if (newValue == null)
						continue;
					if (oldValue == null || !newValue.toString().equals(oldValue.toString())) {
						props.put(id, newValue.toString());
						propChanged = true;
					}
				}
			}
			
		} catch (SQLException e) {
			LOG.error(e);
		} finally {
			SqlUtils.close(rSet);
		}
		
		// State is saved only when a value changed. This also covers rows handled before an
		// SQLException ended the loop.
		if (propChanged)
			stateStore.save();
	}
	
	/**
	 * Builds the raw text, creates the entry, then maps the configured fields. A null timestamp or
	 * host column returns before df.process, so that row is dropped. An unparseable timestamp
	 * string is logged and the remaining fields are still applied.
	 */
	private void processRow(final StringBuilder sbd, final ResultSet rSet) throws SQLException {
		
		sbd.setLength(0);
		
		createRaw(sbd, rSet);
		
		final LogEntry entry = lef.createStringBasedLogEntry(sbd.toString());
		
		for (String key : fields.keySet()) {
			final Object value = rSet.getObject(fields.get(key));
			if ("timestamp".equals(key)) {
				if (value == null) {
					LOG.error("jdbc dtp result without timestamp");
					return;
				}
				// JDBC date and timestamp types extend java.util.Date, so they are used directly
				// without parsing.
				if (value instanceof Date) {
					entry.setTimestamp(((Date)value).getTime());
					continue;
				}
				try {
					entry.setTimestamp(tfsdf.parse(value.toString()).getTime());
					continue;
				} catch (ParseException e) {
					LOG.error("jdbc dtp result wrong timestamp:" + value.toString() + " format:" + timestampFormat);
				}
			}
			else if ("loghostname".equals(key)) {
				if (value == null) {
					LOG.error("jdbc dtp result without loghostname");
					return;
				}
				entry.calcHostFields(value.toString());
			}
			else {
				entry.addStringField(key, value==null?null:value.toString(), true, true, false);
			}
		}
		
		df.process(entry);
	}

	/**
	 * Writes "column:value" pairs separated by spaces, such as "ID:7 MSG:hi", using 1-based column
	 * indexes. After an SQLException, the text already appended is kept.
	 */
	private void createRaw(final StringBuilder sbd, final ResultSet rSet) {
		try {
			final ResultSetMetaData rsmd = rSet.getMetaData();
			for (int i=1; i<=rsmd.getColumnCount(); i++) {
				if (i > 1) sbd.append(" ");
				sbd.append(rsmd.getColumnName(i)).append(":").append(rSet.getObject(i));
			}
		} catch (SQLException e) {
			LOG.error(e);
		}
	}

	
	/**
	 * shutdown lets a running poll finish, and the loop waits for it in one-second steps; an
	 * interrupt ends the wait early. Setting scheduler to null lets start create a new one, and
	 * the connection is closed last.
	 */
	@Override
	public synchronized void stop() {
		if (scheduler != null) {
			scheduler.shutdown();
			try {
				while (!scheduler.awaitTermination(1, TimeUnit.SECONDS)); 
			} catch (InterruptedException e) {
				LOG.trace(null, e);
			}
			scheduler = null;
		}
		
		SqlUtils.close(con);
	}

}
