/*
 * Parses each auditd line into fields on the entry, then passes that same entry on; the lifecycle
 * hooks do nothing.
 */
package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.collector.Df;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.entries.LogEntry;

import java.util.Map;

/**
 * Parse auditd logs.<br>
 * Entries supported are <code>key, message_type, event_id</code>.
 */
public class AuditdDf extends Df {

	/**
	 * The parser reuses one buffer and one calendar across calls, so one instance keeps state
	 * between entries.
	 */
	private final AuditdLogParser parser = new AuditdLogParser();

	@Override
	public String getName() {
		return "auditd";
	}

	@Override
	public void init(Map<String, String> params) throws InitException {
		// noop
	}

	@Override
	public void start() {
		// noop
	}

	@Override
	public void process(LogEntry logEntry) {

		parser.parse(logEntry);

		transmit(logEntry);
	}

	@Override
	public void stop() {
		// noop
	}

}
