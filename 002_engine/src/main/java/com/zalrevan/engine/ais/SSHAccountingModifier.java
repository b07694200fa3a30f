/*
 * Pairs session-open and session-close log documents that share a source address and port, and
 * sends one summary document per pair to the next modifier in the chain. An open event stores an
 * SSHEntry under the key "addr:port", and a later close event with the same key builds the summary
 * and drops the entry. Input documents themselves are never passed on. finished reports only the
 * number of summaries emitted, and reset clears both the pending sessions and that count.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.ais.SearchResultHolder.Completer;
import com.zalrevan.engine.ais.SearchResultHolder.Doc;
import com.zalrevan.engine.ais.SearchResultHolder.SimpleCompleter;
import com.zalrevan.engine.config.StaticCfg;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SSHAccountingModifier extends ResultModifier {

	private static final Logger LOG = Logger.getLogger(SSHAccountingModifier.class);

	/**
	 * Pending sessions keyed by "src_host:src_port"; a second open with the same key replaces the
	 * earlier entry.
	 */
	private final Map<String, SSHEntry> entries = new HashMap<String, SSHEntry>();
	/**
	 * One GMT calendar shared by every createSSHDoc call and mutated on each use.
	 */
	private final Calendar cal = Calendar.getInstance(StaticCfg.GMT);

	/**
	 * Summaries emitted since the last reset; becomes the hit count in finished.
	 */
	private int hits = 0;

	@Override
	public void reset() {
		entries.clear();
		hits = 0;
	}

	@Override
	public void proc(Doc doc) throws ResultModifyException {
		process(doc);
	}

	@Override
	public Completer finished(Completer completer) throws ResultModifyException {
		// The incoming completer is replaced by one that shows the ssh_accounting view with this
		// modifier's own count.
		return next.finished(new SimpleCompleter("ssh_accounting", hits));
	}

	private void process(Doc doc) throws ResultModifyException {
		String _logdef = doc.fields.get("_logdef");
		String hostname = doc.fields.get("loghostname");
		String fromAddr = doc.fields.get("src_host");
		String fromPort = doc.fields.get("src_port");

		// Without both source host and port no session key can be built, so the document is
		// dropped.
		if (fromAddr == null || fromPort == null) {
			return;
		}

		String sessionid = fromAddr + ':' + fromPort;

		// connection opened: start tracking the session

		if ("bd632dea-dd7e-4365-95c1-e6e186ff6e49".equals(_logdef)) {
			SSHEntry entry = new SSHEntry();
			entry.hostname = hostname;
			entry.startTime = getTimestamp(doc);
			entry.fromAddr = fromAddr;
			entry.fromPort = fromPort;
			entry.authType = doc.fields.get("auth_type");
			entry.authUser = doc.fields.get("user");

			entries.put(sessionid, entry);
		}

		// connection closed: emit the accounting record for the session

		else if ("777804a1-81ea-4385-9427-ed7c43161f72".equals(_logdef)) {
			// A close whose open was never seen, or was already closed, produces nothing.
			SSHEntry entry = entries.get(sessionid);
			if (entry != null) {
				event(entry, getTimestamp(doc), doc.fields.get("reason"));
				entries.remove(sessionid);
			}
		}
	}

	/**
	 * Reads __timestamp as epoch milliseconds; a missing or non-numeric value yields 0.
	 */
	private long getTimestamp(Doc doc) {
		String tsStr = doc.fields.get("__timestamp");
		long timestamp = 0;

		if (tsStr != null) {
			try {
				timestamp = Long.parseLong(tsStr);
			} catch (NumberFormatException e1) {
				LOG.debug("", e1);
			}
		}
		return timestamp;
	}

	private void event(SSHEntry entry, Long endTime,  String reason) throws ResultModifyException {
		Doc doc = createSSHDoc(entry, endTime, reason);
		hits ++;
		next.proc(doc);
	}

	private Doc createSSHDoc(SSHEntry entry, Long endTime, String reason) {
		Doc doc = new Doc();

		// The summary is timestamped with the session start, not the close.
		doc.fields.put("__timestamp", Long.toString(entry.startTime));
		doc.fields.put("loghostname", entry.hostname);
		doc.fields.put("program", "ssh_accounting");

		cal.setTimeInMillis(entry.startTime);
		// yyyyMMddHHmmss in GMT; for example, a start of 1000 ms formats as 19700101000001.
		String startTime = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", cal);
		doc.fields.put("start_time", startTime);

		cal.setTimeInMillis(endTime);
		String endTimeStr = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", cal);
		doc.fields.put("end_time", endTimeStr);

		// Whole seconds, truncated: a start of 1000 and an end of 62500 give 61.
		Long session_length = (endTime - entry.startTime) / 1000;
		doc.fields.put("session_length", Long.toString(session_length));
		doc.fields.put("from_addr", entry.fromAddr);
		doc.fields.put("from_port", entry.fromPort);
		doc.fields.put("auth_user", entry.authUser);
		doc.fields.put("auth_type", entry.authType);
		doc.fields.put("reason", reason);

		return doc;
	}

	/**
	 * Values captured from the open event, kept until the matching close.
	 */
	private class SSHEntry {
		public String hostname;
		public Long startTime;
		public String fromAddr;
		public String fromPort;
		public String authUser;
		public String authType;
	}
}
