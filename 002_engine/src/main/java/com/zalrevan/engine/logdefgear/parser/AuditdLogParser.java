/*
 * Extracts auditd fields from an entry's "message" text after cutting a fixed number of leading
 * characters. The record's type= value becomes message_type. The msg=audit(...) contents give
 * event_id from their trailing digits and a timestamp, either Unix seconds plus milliseconds or a
 * formatted date. A final key= pair becomes key. The scratch builder and the GMT calendar are
 * thread-local, so concurrent parse calls do not share them.
 */
package com.zalrevan.engine.logdefgear.parser;

import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.entries.LogEntry;

import java.util.Calendar;

import org.apache.log4j.Logger;

// 355685 ! type=DAEMON_START msg=audit(1343466174.757:45): auditd start, ver=2.1.3 format=raw kernel=2.6.32-279.5.2.el6.x86_64 auid=0 pid=1620 subj=root:system_r:auditd_t:s0 res=success $
public class AuditdLogParser implements Parser {

	private final static Logger LOG = Logger.getLogger(AuditdLogParser.class);

	private final static ThreadLocal<StringBuilder> SBD = new ThreadLocal<StringBuilder>() {
		@Override
		protected StringBuilder initialValue() {
			return new StringBuilder();
		}
	};

	private final static ThreadLocal<Calendar> CAL = new ThreadLocal<Calendar>() {
		@Override
		protected Calendar initialValue() {
			return Calendar.getInstance(StaticCfg.GMT);
		}
	};

	private final int charsToCut;

	public AuditdLogParser(int charsToCut) {
		this.charsToCut = Math.max(charsToCut, 0);
	}

	@Override
	public void parse(LogEntry entry) {
		String message = entry.getFieldAsString("message");
		// A message no longer than the cut is left unparsed.
		if (message == null || message.length() <= charsToCut) {
			return;
		}

		// An index error from a truncated record is logged, and fields added before the failure
		// stay on the entry.
		try {
			doParse(message.substring(charsToCut), entry);
		} catch (StringIndexOutOfBoundsException e) {
			LOG.error("Error parsing auditd log.", e);
		}
	}

	private void doParse(String raw, LogEntry entry) {
		raw = raw.trim();
		if (!raw.startsWith("type=")) {
			return;
		}
		StringBuilder sbd = SBD.get();
		sbd.setLength(0);
		// Collects the type value up to the next space, and pos becomes that space's index. For
		// example, "type=DAEMON_START msg" gives 5 + 12 = 17.
		int pos = 5 + readWhileNotChar(sbd, raw, 5, ' ');

		String messageType = sbd.toString();
		entry.addStringField("message_type", messageType, true, true, false);
		pos++;

		if (!raw.startsWith("msg=audit(", pos)) {
			return;
		}
		sbd.setLength(0);

		// Skips the 10 characters of "msg=audit(" and reads up to ')', for example
		// "1343466174.757:45".
		pos = pos + 10;
		pos = pos + readWhileNotChar(sbd, raw, pos, ')');
		String x = sbd.toString();

		// event_id is the run of digits after the last non-digit, here 45.
		long eventId = readEventId(x);
		entry.addStringField("event_id", String.valueOf(eventId), true, true, false);

		// readTimestamp clears the shared builder, so x must be taken first. A result of 0 leaves
		// the entry timestamp unchanged.
		long timestamp = readTimestamp(sbd, x);
		if (timestamp > 0) {
			entry.setTimestamp(timestamp);
		}

		// Only the token after the last space is checked, so key= counts only as the final pair.
		// For example, key="sshd" stores sshd.
		int lastKVStart = raw.lastIndexOf(' ');
		lastKVStart++;
		int eqPos = raw.indexOf('=', lastKVStart);
		if (eqPos > 0) {
			String key = raw.substring(lastKVStart, eqPos);
			if ("key".equals(key)) {
				String value = raw.substring(eqPos + 1);
				// Quotes are stripped only when both ends have one.
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
					value = value.substring(1, value.length() - 1);
				}
				entry.addStringField("key", value, true, true, false);
			}
		}
	}

	/**
	 * Appends characters from offset until c or the end, and returns how many were consumed, not
	 * counting c.
	 */
	private int readWhileNotChar(StringBuilder sbd, String x, int offset, char c) {
		int i;
		for (i = offset; i < x.length(); i++) {
			char d = x.charAt(i);
			if (d == c) {
				return i - offset;
			}
			sbd.append(d);
		}
		return i - offset;
	}

	/**
	 * Builds the number from right to left, weighting each trailing digit by a growing power of
	 * ten. No trailing digit gives 0.
	 */
	private long readEventId(String x) {
		long eventId = 0;
		int pos = x.length() - 1;
		int factor = 1;
		while (pos >= 0) {
			char c = x.charAt(pos);
			if (c >= '0' && c <= '9') {
				eventId = eventId + ((c - '0')*factor);
				pos--;
				factor *= 10;
			} else {
				return eventId;
			}
		}
		return eventId;
	}
	
	private long readTimestamp(StringBuilder sbd, String x) {
		if (x.length() > 2) {
			char c = x.charAt(2);
			if (c <= '9' && c >= '0') {   // unix timestamp
				// A digit at index 2 rules out the MM/ date form. Seconds and millisecond digits
				// are concatenated, so "1343466174.757" becomes 1343466174757 ms.
				sbd.setLength(0);
				int read;
				read = readDigits(sbd, x, 0);
				read++; // .
				read += readDigits(sbd, x, read);
				return Long.parseLong(sbd.toString());
			}
			else if (x.length() > 21) {  // formatted date (11/15/2012 17:46:39.618:15422)
				return parseFormattedDate(x);
			}
		}
		return 0L;
	}

	private int readDigits(StringBuilder sbd, String x, int offset) {
		int i;
		for (i = offset; i < x.length(); i++) {
			char c = x.charAt(i);
			if (c >= '0' && c <= '9') {
				sbd.append(c);
			} else {
				return i - offset;
			}
		}
		return i - offset;
	}


	// 11/15/2012 17:46:39.618:15422
	// MM/dd/yy HH:mm:ss.SSS or MM/dd/yyyy HH:mm:ss.SSS
	private long parseFormattedDate(String x) {
		int m = ((x.charAt(0) - '0') * 10) + (x.charAt(1) - '0');
		int d = ((x.charAt(3) - '0') * 10) + (x.charAt(4) - '0');
		// check y
		int i;
		int y;
		// A space at index 8 means a two-digit year taken as 20yy, with the time starting at index
		// 9. Otherwise a four-digit year puts the time at index 11.
		if (x.charAt(8) == ' ') {
			i = 9;
			y = 2000 + ((x.charAt(6) - '0') * 10) + (x.charAt(7) - '0');
		} else {
			i = 11;
			y = ((x.charAt(6) - '0') * 1000) + ((x.charAt(7) - '0') * 100) + ((x.charAt(8) - '0') * 10) + (x.charAt(9) - '0');
		}

		// read H
		int H = ((x.charAt(i++) - '0') * 10) + (x.charAt(i++) - '0');
		i++;
		// read M
		int M = ((x.charAt(i++) - '0') * 10) + (x.charAt(i++) - '0');
		i++;
		// read S
		int S = ((x.charAt(i++) - '0') * 10) + (x.charAt(i++) - '0');
		i++;
		// read L
		int L = ((x.charAt(i++) - '0') * 100) + ((x.charAt(i++) - '0') * 10) + (x.charAt(i++) - '0');

		return getTime(y, m, d, H, M, S, L);
	}

	private long getTime(int year, int month, int day, int hour, int minute, int second, int ms) {
		Calendar cal = CAL.get();
		cal.clear();
		// Calendar months are zero-based, hence month - 1. clear() first drops fields left over
		// from this thread's previous call.
		cal.set(year, month - 1, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, ms);
		return cal.getTimeInMillis();
	}
}
