package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.entries.LogEntry;

import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Parser for CEF messages, optionally prefixed by a syslog header.<br>
 * If the CEF tag is not at the start of the message, the preceding part is parsed as syslog
 * (priority, timestamp and host). The CEF part is then parsed using the knowledge of the CEF format:
 * the pipe-delimited header fields followed by the key=value extension.
 */
public class CEFParser extends SyslogConsts {

	/**
	 * A message with no syslog header starts with the CEF tag.
	 */
	private static final Logger LOG = Logger.getLogger(CEFParser.class);

	private static final TimeZone LOCAL_TIMEZONE = TimeZone.getDefault();

	private static final String AIX_FWD_STRING = "Message forwarded from ";
	private static final String REPEAT_MSG_STRING = "last message repeated";

	private final StringBuilder sbd = new StringBuilder();

	

	public void parse(LogEntry entry) {

		final String raw = entry.getRawAsString();

		if (raw == null) {
			return;
		}

		// find syslog prefix index - assumes there is only whitespace pre-pended etc. e.g. "<155>CEF:0|security..."
		int pos = 0;
		// Skips leading control characters and spaces so the header and CEF tag search start at
		// the first visible character.
		while (pos < raw.length() && raw.charAt(pos) <= ' ') {
			pos++;
		}
		
		final int indexOfCEF = raw.indexOf("CEF:", pos);
		
		// An index past the skipped characters means text precedes the tag and is read as syslog.
		// -1, no tag, is passed to doParse, where startsWith fails and only a warning is logged.
		if (indexOfCEF > pos) {
			try {
				doParseSyslog(raw, pos, entry);
			} catch (SyslogParseException e) {
				// A bad syslog header is logged but the CEF part is still parsed.
				LOG.error("Error parsing syslog in CEF.", e);
			}
		}
		
		doParse(raw, indexOfCEF, entry);
	}

	/**
	 * The seven header fields are read in fixed order, each ending at an unescaped pipe; a short
	 * header leaves later fields empty.
	 */
	private void doParse(String raw, int offset, LogEntry entry) {

		// we require each CEF line to begin with the CEF tag
		if (!raw.startsWith("CEF:", offset)) {
			LOG.warn("Error parsing CEF log: wrong mandatory header.");
			return;
		}
		
		// we don't validate that fields appear in CEF specs order
		
		int pos = offset + 4;
		
		// version
		sbd.setLength(0);
		pos += readHeader(raw, pos);
		entry.addStringField("version", sbd.toString(), true, true, false);

		// read delimiter
		sbd.setLength(0);
		pos++;
		pos += readHeader(raw, pos);
		entry.addStringField("device_vendor", sbd.toString(), true, true, false);

		// read delimiter
		sbd.setLength(0);
		pos++;
		pos += readHeader(raw, pos);
		entry.addStringField("device_product", sbd.toString(), true, true, false);

		// read delimiter
		sbd.setLength(0);
		pos++;
		pos += readHeader(raw, pos);
		entry.addStringField("device_version", sbd.toString(), true, true, false);

		// read delimiter
		sbd.setLength(0);
		pos++;
		pos += readHeader(raw, pos);
		entry.addStringField("signature_id", sbd.toString(), true, true, false);

		// read delimiter
		sbd.setLength(0);
		pos++;
		pos += readHeader(raw, pos);
		entry.addStringField("name", sbd.toString(), true, true, false);

		// read delimiter
		sbd.setLength(0);
		pos++;
		pos += readHeader(raw, pos);
		entry.addStringField("severity", sbd.toString(), true, true, false);
	
		// read delimiter
		pos++;

		final int firstEqIdx = raw.indexOf('=', pos);
		// The first extension key is everything from after the last header pipe up to the first
		// '='.
		if (firstEqIdx >= pos) {
			
			final String firstKey = raw.substring(pos, firstEqIdx);
			
			pos = firstEqIdx + 1;
			
			readValue(firstKey, raw, pos, entry);
		}
	}

	/**
	 * Only \| and \\ are unescaped in headers; any other backslash pair is kept verbatim.
	 */
	private int readHeader(String text, int offset) {
		// appends the unescaped header field to sbd
		// the returning int is the number of characters to be skipped
		int pos = offset;
		boolean wasBs = false;
		for (; pos < text.length(); pos++) {
			char c = text.charAt(pos);
			if (wasBs) {
				// process escaped characters
				if (c == '|' || c == '\\') {
					sbd.append(c);
				} else {
					sbd.append('\\');
					sbd.append(c);
				}
				wasBs = false;
			} else {
				if (c == '|') {
					return pos - offset;
				} else if (c == '\\') {
					wasBs = true;
				} else {
					sbd.append(c);
				}
			}
		}
		
		return pos - offset;
	}

	private void readValue(String key, String text, int offset, LogEntry entry) {

		sbd.setLength(0);
		boolean wasBs = false;

		for (int pos = offset; pos < text.length(); pos++) {

			char c = text.charAt(pos);

			if (wasBs) {
				// process escaped characters
				if (c == 'n') {
					sbd.append('\n');
				} else if (c == 'r') {
					sbd.append('\r');
				} else {
					// this will process these cases also: \= => = and \\ => \
					if (c != '=' && c != '\\') {
						sbd.append('\\');
					}
					sbd.append(c);
				}
				wasBs = false;
			} else {

				if (c == '=') {

					// first insert last key and what we have read so far
					
					String sub = sbd.toString();
					int lastSpaceIndex = sub.lastIndexOf(' ');
					if (lastSpaceIndex >= 0) {
						entry.addStringField(key, sub.substring(0, lastSpaceIndex), true, true, false);
						// insert new key
						key = sub.substring(lastSpaceIndex + 1);
					} else {
						// ok we don't have a space
						entry.addStringField(key, sub, true, true, false);
						// Without a space the next key cannot be found, so the following value is
						// stored under an empty key.
						key = "";
					}

					sbd.setLength(0);
				} else if (c == '\\') {
					wasBs = true;
				} else {
					sbd.append(c);
				}
			}
		}

		if (wasBs) {
			// corner case: last character is single escape
			sbd.append('\\');
		}
		
		// insert whatever is left
		entry.addStringField(key, sbd.toString(), true, true, false);
	}

	private void doParseSyslog(final String data, int offset, LogEntry logEntry) throws SyslogParseException {

		// this is the syslog parsing part: we assume there is only whitespace pre-prended - chars <=32
		int pos = offset;
		// left counts the unread characters from pos and must be kept in step with pos so every
		// charAt stays inside the string.
		int left = data.length() - offset;
		long time = -1;
		int hostnameStartIndex = 0;
		int hostnameEndIndex = 0;

		int pri;
		// Reads "<pri>" digits; any character other than a digit or '>' aborts the syslog part.
		// The digits skipped after '>' are a version number.
		if (left > 0 && data.charAt(pos) == '<') {
			pos += 1;
			left -= 1;
			pri = 0;
			while (left > 0) {
				char b = data.charAt(pos);
				if (isDigit(b)) {
					pri = pri * 10 + (b - '0');
					pos += 1;
					left -= 1;
				} else if (b == '>') {
					break;
				} else {
					throw new SyslogParseException("unparseable log message: " + data);
				}
			}
			if (left > 0) {
				pos += 1;
				left -= 1;
			}
			while (left > 0 && isDigit(data.charAt(pos))) {
				pos += 1;
				left -= 1;
			}
		} else {
			// 13 is facility user (8) plus severity notice (5).
			pri = 13; // default pri: user.notice
		}

		while (left > 0 && data.charAt(pos) == ' ') {
			pos += 1;
			left -= 1;
		}

		// ISO form "yyyy-MM-ddTHH:mm:ss", optionally with fraction and zone, e.g.
		// "2014-01-24T08:05:04.980+01:00".
		if (left >= 19 && data.charAt(pos + 4) == '-' && data.charAt(pos + 7) == '-' && data.charAt(pos + 10) == 'T' && data.charAt(pos + 13) == ':'
				&& data.charAt(pos + 16) == ':') {

			int afterStampPos = memchr(data, pos, left, (byte) ' ');
			// space may be not existent
			if (afterStampPos < 0)
				afterStampPos = pos + left;

			time = Date.UTC(parseInt(data, pos, 4) - 1900, parseInt(data, pos + 5, 2) - 1, parseInt(data, pos + 8, 2), parseInt(data, pos + 11, 2),
					parseInt(data, pos + 14, 2), parseInt(data, pos + 17, 2));
			// Date.UTC reads the fields as UTC; subtracting the local offset makes them local time
			// when no zone is given.
			time -= LOCAL_TIMEZONE.getOffset(time);
			pos += 19;
			left -= 19;

			// millisecond stamp?
			if (left > 0 && data.charAt(pos) == '.') {
				long mstime = 0;
				int div = 1;
				pos += 1;
				left -= 1;
				while (left > 0 && div < 1000000 && isDigit(data.charAt(pos))) {
					mstime = 10 * mstime + data.charAt(pos) - '0';
					div *= 10;
					pos++;
					left--;
				}
				// Up to six fraction digits scaled to ms: ".98" gives 98*1000/100 = 980.
				time += mstime * 1000L / div;
			}

			// timezone offset?
			if (left >= 6 && (data.charAt(pos) == '+' || data.charAt(pos) == '-') && isDigit(data.charAt(pos + 1)) && isDigit(data.charAt(pos + 2))
					&& isDigit(data.charAt(pos + 4)) && isDigit(data.charAt(pos + 5))) {

				int off = (data.charAt(pos) == '-' ? -1 : 1)
						* (parseInt(data, pos + 1, 2) * 3600000 + parseInt(data, pos + 4, 2) * 60000);
				// Undoes the local-offset shift and applies the stated offset; "+01:00" subtracts
				// 3600000 ms.
				time += LOCAL_TIMEZONE.getOffset(time) - off;
				pos += 6;
				left -= 6;
			}

			// Jumps to the first space after the stamp, skipping any unparsed zone text.
			left -= afterStampPos - pos;
			pos = afterStampPos;

		} else if (left >= 21 && data.charAt(pos + 3) == ' ' && data.charAt(pos + 6) == ' ' && data.charAt(pos + 11) == ' ' && data.charAt(pos + 14) == ':'
				&& data.charAt(pos + 17) == ':' && data.charAt(pos + 20) == ':') {

			time = Date.UTC(parseInt(data, pos + 7, 4) - 1900, parseMonth(data, pos), parseInt(data, pos + 4, 2), parseInt(data, pos + 12, 2),
					parseInt(data, pos + 15, 2), parseInt(data, pos + 18, 2));
			time -= LOCAL_TIMEZONE.getOffset(time);
			pos += 21;
			left -= 21;

		} else if (left >= 15 && data.charAt(pos + 3) == ' ' && data.charAt(pos + 6) == ' ' && data.charAt(pos + 9) == ':' && data.charAt(pos + 12) == ':') {

			// what kind of date follows?

			boolean isLinkSys = left >= 20 && data.charAt(pos + 15) == ' ' && isDigit(data.charAt(pos + 16)) && isDigit(data.charAt(pos + 17))
					&& isDigit(data.charAt(pos + 18)) && isDigit(data.charAt(pos + 19)) && data.charAt(pos + 20) == ' ';

			int year;
			if (isLinkSys) {
				year = parseInt(data, pos + 16, 4) - 1900;
			} else {
				year = new Date().getYear();
			}
			time = Date.UTC(year, parseMonth(data, pos), parseInt(data, pos + 4, 2), parseInt(data, pos + 7, 2), parseInt(data, pos + 10, 2),
					parseInt(data, pos + 13, 2));
			time -= LOCAL_TIMEZONE.getOffset(time);
			if (isLinkSys) {
				pos += 20;
				left -= 20;
			} else {
				pos += 15;
				left -= 15;
				// millisecond?
				if (left > 0 && data.charAt(pos) == '.') {
					pos += 1;
					left -= 1;
					long mstime = 0;
					int div = 1;
					while (left > 0 && div < 1000000 && isDigit(data.charAt(pos))) {
						mstime = 10 * mstime + data.charAt(pos) - '0';
						div *= 10;
						pos += 1;
						left -= 1;
					}
					time += mstime * 1000L / div;
				}
			}
		}

		// if a timestamp was found we are now positioned behind it
		if (time != -1) {
		
			// any more whitespace? if yes skip over...
			while (left > 0 && data.charAt(pos) == ' ') {
				pos++;
				left--;
			}
	
			hostnameStartIndex = pos;
			hostnameEndIndex = pos;
	
			// now it gets tricky. we have several "global" cases - either it is AIX or not  (AIX is special as it may forward syslog messages via "false" syslog messages) or
			// it is an IOS which repeats messages in various different ways.
	
			// the AIX case (sending syslog messages via a "false" syslog daemon)
	
			if (left >= AIX_FWD_STRING.length() && arrayPartEquals(data, pos, AIX_FWD_STRING, 0, AIX_FWD_STRING.length())) {
				pos += AIX_FWD_STRING.length();
				left -= AIX_FWD_STRING.length();
				hostnameStartIndex = pos;
				hostnameEndIndex = pos;
	
				// the forwarding host runs up to the next ':'
				while (left > 0 && data.charAt(pos) != ':') {
					pos++;
					left--;
					hostnameEndIndex++;
				}
	
				// skip the separators after the forwarding host
				while (left > 0 && (data.charAt(pos) == ' ' || data.charAt(pos) == ':')) {
					pos++;
					left--;
				}
			}
	
			// the IOS repeat message case puts a "last message repeated..." string where the hostname would be; it is ignored,
			// and so is the word after an AIX forwarding host
			if (hostnameStartIndex == hostnameEndIndex && (left < REPEAT_MSG_STRING.length() || !arrayPartEquals(data, pos, REPEAT_MSG_STRING, 0, REPEAT_MSG_STRING.length()))) {
				// the main case: all before : or [ is the hostname!
	
				hostnameStartIndex = pos;
				hostnameEndIndex = pos;
	
				char ch;
				// The hostname is the run of letters, digits and "-_.@/" before a space; a word
				// ending at ':' or '[' is a program or the CEF tag and gives no hostname.
				while (left > 0 && (ch=data.charAt(pos)) != ' '	&& ch != ':' && ch != '[' && 
						(( ch >= 'A' && ch <= 'Z')  || ( ch >= 'a' && ch <= 'z')  || 
								(ch >= '0' && ch <= '9') ||
								(ch == '-') || (ch == '_') || (ch == '.') || (ch == ':') || (ch == '@') || (ch == '/'))) {
					pos++;
					left--;
					hostnameEndIndex++;
				}
				if (left > 0 && data.charAt(pos) != ' ') {
					hostnameEndIndex = hostnameStartIndex;
				}
	
				// skip over following spaces
				while (left > 0 && data.charAt(pos) == ' ') {
					pos++;
					left--;
				}
			}
		}
		
		// Low three bits of pri are severity, the rest facility: 13 gives severity 5 and facility
		// 8.
		logEntry.addStringField("severity", SEVERITY_NAMES.get(pri & 7), true, true, false);
		logEntry.addStringField("facility", FACILITY_NAMES.get(pri & ~7), true, true, false);

		if (time != -1) {
			if (hostnameStartIndex < hostnameEndIndex) {
				final String host = data.substring(hostnameStartIndex, hostnameEndIndex);
				logEntry.calcHostFields(host);
			}

		} else {
			// no timestamp found: use the current time
			time = System.currentTimeMillis();
		}
		logEntry.setTimestamp(time);
		
	}

	private static boolean arrayPartEquals(String array1, int offs1, String array2, int offs2, int len) {
		for (int i = 0; i < len; i++) {
			if (array1.charAt(offs1 + i) != array2.charAt(offs2 + i)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static int parseInt(String data, int offs, int len) {
		int res = 0;
		int offs0 = offs;
		int len0 = len;

		while (len0 > 0 && data.charAt(offs0) == ' ') {
			offs0++;
			len0--;
		}
		while (len0 > 0 && isDigit(data.charAt(offs0))) {
			res = res * 10 + (data.charAt(offs0) - '0');
			offs0++;
			len0--;
		}
		return res;
	}

	private static int memchr(String data, int from, int len, byte b) {
		int i = from;
		int len0 = len;
		while (len0 > 0) {
			if (data.charAt(i) == b) {
				return i;
			}
			i++;
			len0--;
		}
		return -1;
	}

	private static int parseMonth(String data, int from) {
		// Clearing bit 0x20 upper-cases ASCII letters, so month names match in any case. Unknown
		// names give -1.
		switch (data.charAt(from) & ~0x20) {
		case 'A':
			switch (data.charAt(from + 1) & ~0x20) {
			case 'P':
				return 3;
			case 'U':
				return 7;
			default:
				return -1;
			}
		case 'D':
			return 11;
		case 'F':
			return 1;
		case 'J':
			switch (data.charAt(from + 1) & ~0x20) {
			case 'A':
				return 0;
			case 'U':
				switch (data.charAt(from + 2) & ~0x20) {
				case 'N':
					return 5;
				case 'L':
					return 6;
				default:
					return -1;
				}
			default:
				return -1;
			}
		case 'M':
			// For M the third letter separates Mar from May.
			switch (data.charAt(from + 2) & ~0x20) {
			case 'R':
				return 2;
			case 'Y':
				return 4;
			default:
				return -1;
			}
		case 'N':
			return 10;
		case 'O':
			return 9;
		case 'S':
			return 8;
		default:
			return -1;
		}
	}

}
