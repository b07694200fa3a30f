package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.entries.LogEntry;

import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * This parser is not complete: not all possible entries are parsed and
 * some entries order is assumed, specifically:<br/>
 * type=DAEMON_START msg=audit(1390550704.980:264): auid=4294967295 pid=5310 uid=0 msg="rsyslog startup succeeded"<br/>
 * type=CWD msg=audit(1211264216.952:140): cwd="/home/test"<br/>
 * If a line doesn't start with <code>type=</code> followed by <code>msg=audit(</code> it is not parsed further.
 * The <code>key</code> entry is read from a trailing <code>key="[value]"</code> on the same line.
 */
public class AuditdLogParser {
	
	private static final Logger LOG = Logger.getLogger(AuditdLogParser.class);

	private final StringBuilder sbd = new StringBuilder();
	private final Calendar cal = Calendar.getInstance();

	
	public void parse(LogEntry entry) {

		final String raw = entry.getRawAsString();

		if (raw == null) {
			return;
		}
		
		// Only index errors from a truncated line are caught; fields added before the failure stay
		// on the entry.
		try {
			doParse(raw, entry);
		} catch (StringIndexOutOfBoundsException e) {
			// not fully correct way to handle errors but overkill checking for failure points
			LOG.error("Error parsing auditd log.", e);
		}
	}

	private void doParse(String raw, LogEntry entry) {
		
		final String text = raw.trim();

		// Input is trimmed first, so leading whitespace does not stop the type= check.
		if (!text.startsWith("type=")) {
			// we require each audit line to begin with the msg type
			return;
		}

		sbd.setLength(0);
		// Reads from just after "type=" up to the next space; sbd then holds the type, e.g.
		// "DAEMON_START".
		int pos = 5 + readWhileNotChar(text, 5, ' ');
		
		final String messageType = sbd.toString();
		entry.addStringField("message_type", messageType, true, true, false);
		// Skips the space; if the line ended after the type, pos is past the end and the
		// msg=audit( check below fails.
		pos++;
		
		if (!text.startsWith("msg=audit(", pos)) {
			// we require each audit line to continue with msg=audit(
			return;
		}
		
		sbd.setLength(0);
		// 10 is the length of msg=audit(
		pos = pos + 10;
		// sbd now holds what is inside the parentheses, e.g. "1390550704.980:264".
		pos += readWhileNotChar(text, pos, ')');
		
		final String audit = sbd.toString();
		// A missing or non-numeric id yields 0, which is still added as event_id.
		final long eventId = readEventId(audit);
		entry.addStringField("event_id", String.valueOf(eventId), true, true, false);
		
		final long timestamp = readTimestamp(audit);
		// A non-positive result means no usable time, so the entry keeps its existing timestamp.
		if (timestamp > 0) {
			entry.setTimestamp(timestamp);
		}

		// we assume the key field is the last one and on the same line so we skip any fields
		int lastKVStart = text.lastIndexOf(' ');
		lastKVStart++;
		// If the line has no space the search starts at 0 and can find the type= sign, which is
		// then not "key" and is ignored.
		final int eqPos = text.indexOf('=', lastKVStart);
		if (eqPos > 0) {
			final String key = text.substring(lastKVStart, eqPos);
			if ("key".equals(key)) {
				String value = text.substring(eqPos + 1);
				// Surrounding quotes are removed only when both are present; a lone quote
				// character is kept as is.
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
					value = value.substring(1, value.length() - 1);
				}
				entry.addStringField("key", value, true, true, false);
			}
		}
	}

	/**
	 * Appends characters to sbd until stopChar or end of text and returns the count read,
	 * excluding the stop character; the caller must clear sbd first.
	 */
	private int readWhileNotChar(String text, int offset, char stopChar) {
		int pos = offset;

		for (; pos < text.length(); pos++) {
			final char c = text.charAt(pos);
			if (c == stopChar) {
				return pos - offset;
			} else {
				sbd.append(c);
			}
		}

		return pos - offset;
	}
	
	/**
	 * Reads the trailing digits right to left. For "1390550667.158:4" this gives 4; "...:264"
	 * gives 4 + 60 + 200 = 264. An int factor overflows past ten digits.
	 */
	private long readEventId(String audit) {
		long eventId = 0;
		int pos = audit.length() - 1;
		int factor = 1;

		for (; pos >= 0; pos--) {
			// read from end because id is last (e.g. 1390550667.158:4)
			final char c = audit.charAt(pos);
			if (c >= '0' && c <= '9') {
				eventId += (c - '0') * factor;
				factor *= 10;
			} else {
				return eventId;
			}
		}

		return eventId;
	}
	
	private long readTimestamp(String audit) {

		// if the third character is a digit we assume the timestamp is in UNIX epochs
		// else we assume the timestamp has a date instead of epoch - format mm/dd/yy hh:mm:ss.mmm
		// in the latter case we convert to epochs

		if (audit.length() > 2) {
			final char third = audit.charAt(2);
			// Epoch form: "1390550704.980" becomes the string "1390550704980", i.e. milliseconds.
			// This assumes exactly three fraction digits; other lengths scale wrongly.
			if (third <= '9' && third >= '0') {
				// seconds and milliseconds digits are concatenated, skipping the decimal point, giving msec
				sbd.setLength(0);
				int read = readDigits(audit, 0);
				// read decimal point
				read++;
				// we reuse sbd for performance but we don't care about the read result here
				readDigits(audit, read);
				final String timeStr = sbd.toString();
				// Throws NumberFormatException if no digits were read, which parse does not catch.
				return Long.parseLong(timeStr);
			} else if (audit.length() > 21) {
				// it can also be date format like: 11/24/08 16:43:36.973:1289234
				return parseFormattedDate(audit);
			}
		}
		return 0L;
	}

	private int readDigits(String text, int offset) {
		int pos = offset;
		for (; pos < text.length(); pos++) {
			final char c = text.charAt(pos);
			if (c >= '0' && c <= '9') {
				sbd.append(c);
			} else {
				return pos - offset;
			}
		}
		
		return pos - offset;
	}
	
	private long parseFormattedDate(String audit) {
		
		// format is 11/24/08 16:43:36.973 which means all slots are fixed except year (can be four or two characters)
		
		int month = (audit.charAt(0) - '0') * 10 + audit.charAt(1) - '0';
		int day = (audit.charAt(3) - '0') * 10 + audit.charAt(4) - '0';
		int year;
		int pos;
		// A space at index 8 means "11/24/08 ..." with a two-digit year taken as 2000 + 08 = 2008;
		// otherwise a four-digit year and the time starts at index 11.
		if (audit.charAt(8) == ' ') {
			// two digit years
			year = 2000 + (audit.charAt(6) - '0') * 10 + (audit.charAt(7) - '0');
			pos = 9;
		} else {
			// four digit years
			year = (audit.charAt(6) - '0') * 1000 + (audit.charAt(7) - '0') * 100 + 
					(audit.charAt(8) - '0') * 10 + (audit.charAt(9) - '0');
			pos = 11;
		}
		int hour = (audit.charAt(pos++) - '0') * 10 + (audit.charAt(pos++) - '0');
		// read :
		pos++;
		int minute = (audit.charAt(pos++) - '0') * 10 + (audit.charAt(pos++) - '0');
		// read :
		pos++;
		int second = (audit.charAt(pos++) - '0') * 10 + (audit.charAt(pos++) - '0');
		// read .
		pos++;
		int millis = (audit.charAt(pos++) - '0') * 100 + (audit.charAt(pos++) - '0') * 10 + (audit.charAt(pos++) - '0');

		return getTime(year, month, day, hour, minute, second, millis);
	}

	private long getTime(int year, int month, int day, int hour, int minute, int second, int millis) {
		// clear() drops the previous call's fields; month is shifted because Calendar months start
		// at 0. Fields use the default time zone.
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, millis);
		return cal.getTimeInMillis();
	}
}
