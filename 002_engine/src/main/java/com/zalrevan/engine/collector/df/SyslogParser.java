/*
 * Parses one raw syslog line, held by a LogEntry as bytes, and writes severity, facility, host,
 * timestamp, message and program fields back into that entry. The line is read in order: an
 * optional "<pri>" prefix, one of three timestamp layouts, an optional host word, then the
 * message. The work is done on offset/length pairs over a single byte array, using small static
 * helpers for digits, months and byte search. The three flag setters only affect how the message
 * field is stored, indexed and analyzed, so they must be called before parse to take effect.
 */
package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.entries.LogEntry;

import java.util.Date;
import java.util.TimeZone;

public class SyslogParser extends SyslogConsts {

	/**
	 * Captured once when the class loads, so a later change of the JVM default zone is not seen.
	 * Date.UTC results are shifted by this zone's offset so that timestamps are read as local
	 * wall-clock time.
	 */
	private static final TimeZone LOCAL_TIMEZONE = TimeZone.getDefault();

	private static final byte[] AIX_FWD_STRING = "Message forwarded from ".getBytes();
	private static final byte[] REPEAT_MSG_STRING = "last message repeated".getBytes();
    
    /**
     * These are passed as the store, index and analyze arguments of addStringField for the message
     * field only; every other field uses fixed flags.
     */
    private boolean messageIndex = true;
    private boolean messageAnalyze = true;
    private boolean messageStore = true;

    public void setMessageAnalyze(final boolean aMessageAnalyze) {
        messageAnalyze = aMessageAnalyze;
    }
    public void setMessageIndex(final boolean aMessageIndex) {
        messageIndex = aMessageIndex;
    }
    public void setMessageStore(final boolean aMessageStore) {
        messageStore = aMessageStore;
    }

    public void parse(final LogEntry aLogEntry) throws SyslogParseException {
    	doParse(aLogEntry);
    }

    /**
     * Compares len bytes starting at the two offsets. There is no bounds check, so callers first
     * make sure both ranges fit.
     */
    private static boolean arrayPartEquals(byte[] a, int offsA, byte[] b, int offsB, int len) {
    	for (int i = 0; i < len; i++)
    		if (a[offsA+i] != b[offsB+i])
    			return false;
    	return true;
	}

    private static boolean isDigit(byte aByte) {
    	return aByte >= '0' && aByte <= '9';
    }

    /**
     * Skips leading spaces and then reads digits until a non-digit or the end of the range. For
     * example, the day field " 5" with length 2 gives 5, and a range with no digits gives 0.
     */
    private static int parseInt(byte[] aData, int aOffs, int aLen) {
        int value = 0;
        int offs = aOffs;
        int len = aLen;
        
        while (len > 0 && aData[offs] == ' ') {
        	offs++; len--;
        }
        
        while (len > 0 && isDigit(aData[offs])) {
            value = 10 * value + (aData[offs] - '0');
            offs++; len--;
        }

        return value;
	}

    /**
     * Returns the absolute index of the first byte equal to b within [aOffs, aOffs+aLen), or -1 if
     * there is none.
     */
    private static int memchr(byte[] aData, int aOffs, int aLen, byte b) {
        int offs = aOffs;
        int len = aLen;
        while (len > 0)  {
            if (aData[offs] == b) return offs;
            offs++; len--;
        }
        return -1;
	}

    /**
     * Maps a three-letter month abbreviation to a 0-based month, or -1 if it is not recognised.
     * The mask ~0x20 clears ASCII bit 5, so lowercase letters match too. Only the letters needed
     * to tell months apart are checked: "Mar" and "May" differ at the third letter, and anything
     * starting with S gives 8.
     */
    private static int parseMonth(byte[] aData, int aIdx) {
        int result;
        switch (aData[aIdx] & ~0x20) {
        case 'J':
            switch (aData[aIdx+1] & ~0x20) {
            case 'A': result = 0; break;
            case 'U':
                switch (aData[aIdx+2] & ~0x20) {
                case 'L': result = 6; break;
                case 'N': result = 5; break;
                default:  result = -1;
                }
                break;
            default:  result = -1;
            }
            break;
        case 'F': result = 1; break;
        case 'M':
            switch (aData[aIdx+2] & ~0x20) {
            case 'R': result = 2; break;
            case 'Y': result = 4; break;
            default:  result = -1;
            }
            break;
        case 'A':
            switch (aData[aIdx+1] & ~0x20) {
            case 'P': result = 3; break;
            case 'U': result = 7; break;
            default:  result = -1;
            }
            break;
        case 'S': result = 8; break;
        case 'O': result = 9; break;
        case 'N': result = 10; break;
        case 'D': result = 11; break;
        default:  result = -1;
        }
        return result;
	}

    private void doParse(final LogEntry aLogEntry) throws SyslogParseException {
        final byte[] data = aLogEntry.getRawAsByteArray();

        /* default pri when none is given: user.notice */
        int facTimes8_and_severity = 13;
        
        // offs is the current position and len is the number of bytes left. Every step advances
        // both together, so offs+len always equals the trimmed end, dataLen.
        int offs = 0;
        int len = data.length;
        // A value of -1 means no timestamp was recognised. That case turns off host parsing and
        // falls back to the arrival time.
        long time = -1;

        /* Skip trailing newlines and '\0' */
        while (len > 0 && (data[len - 1] == '\n' || data[len - 1] == '\0'))
            len--;

        final int dataLen = len;

        /* Parse pri */
        if (len > 0 && data[offs] == '<') {
            // Digits up to '>' form the priority, and any other byte throws. For "<34>", prival is
            // 34, which gives severity 34&7=2 and facility key 34&~7=32. If the line ends before
            // '>', the digits read so far are used.
            offs++; len--;

            int prival = 0;
            while (len > 0) {
                if (isDigit(data[offs])) {
                    prival = 10 * prival + (data[offs] - '0');
                    offs++; len--;
                } else {
                    if (data[offs] == '>')
                        break;
                    throw new SyslogParseException("unparseable log message: " + new String(data, 0, dataLen));
                }
            }
            facTimes8_and_severity = prival;
            if (len > 0) { // get past the >
            	offs++; len--;
            }

            // Digits directly after '>', such as the version "1" in an RFC 5424 header "<34>1
            // ...", are skipped.
            while (len > 0 && isDigit(data[offs])) {
            	offs++; len--;
            }
        }

        /* ignore space */
        while (len > 0 && data[offs] == ' ') {
        	offs++; len--;
        }

        // This branch handles the ISO layout "YYYY-MM-DDThh:mm:ss", which is only recognised by
        // its separators at fixed positions. posAfterTimestamp is the first space after it, so any
        // unrecognised suffix is skipped as well.
        if (len >= 19 && data[offs + 4] == '-' && data[offs +  7] == '-' && data[offs + 10] == 'T' && data[offs + 13] == ':' && data[offs + 16] == ':') {
            int posAfterTimestamp = memchr(data, offs, len, (byte) ' ');
            if (posAfterTimestamp < 0) posAfterTimestamp = offs + len;
            time = Date.UTC(parseInt(data, offs, 4) - 1900, parseInt(data, offs + 5, 2) - 1, parseInt(data, offs + 8, 2), parseInt(data, offs + 11, 2), parseInt(data, offs + 14, 2), parseInt(data, offs + 17, 2));
            // Date.UTC treats the fields as UTC; subtracting the local offset makes them local
            // wall-clock time.
            time -= LOCAL_TIMEZONE.getOffset(time);

            offs += 19; len -= 19;

            // Reads up to six fraction digits, where disc is 10 to the power of the digit count.
            // For ".123456", the result is 1000*123456/1000000 = 123 ms, and further digits are
            // dropped by the jump to posAfterTimestamp.
            if (len > 0 && data[offs] == '.') {
            	offs++; len--;
                long frac = 0;
                int disc = 1;
                while (len > 0 && disc < 1000000 && isDigit(data[offs])) {
                    frac = 10 * frac + (data[offs] - '0');
                    disc *= 10;
                    offs++; len--;
                }
                time += 1000 * frac / disc;
            }

            // The offset is matched as sign, two digits, any byte, then two digits. For "+02:00",
            // tzOffs is 7,200,000 ms; adding the local offset back cancels the earlier shift, and
            // subtracting tzOffs gives the UTC instant. A suffix such as "Z" does not match, so
            // the time stays local.
            if (len >= 6 && (data[offs] == '+' || data[offs] == '-') && isDigit(data[offs + 1]) && isDigit(data[offs + 2]) && isDigit(data[offs + 4]) && isDigit(data[offs + 5])) {
                final int tzOffs = (data[offs] == '-' ? -1 : 1) * (parseInt(data, offs + 1, 2) * (60 * 60 * 1000) + parseInt(data, offs + 4, 2) * (60 * 1000));
                time += LOCAL_TIMEZONE.getOffset(time) - tzOffs;

                offs += 6;
                len -= 6;
            }
            // Moves to the first space after the timestamp while keeping offs+len unchanged.
            len -= posAfterTimestamp - offs;
            offs = posAfterTimestamp;

        } else if (len >=21 && data[offs + 3] == ' ' && data[offs + 6] == ' ' && data[offs + 11] == ' ' && data[offs + 14] == ':' && data[offs + 17] == ':' && data[offs + 20] == ':') {
            // This is the layout "Mmm dd yyyy hh:mm:ss" followed by a colon; all 21 bytes,
            // including that colon, are consumed.
            time = Date.UTC(parseInt(data, offs + 7, 4) - 1900, parseMonth(data, offs), parseInt(data, offs + 4, 2), parseInt(data, offs + 12, 2), parseInt(data, offs + 15, 2), parseInt(data, offs + 18, 2));

            time -= LOCAL_TIMEZONE.getOffset(time);

            offs += 21; len -= 21;
        } else if (len >= 15 && data[offs + 3] == ' ' && data[offs + 6] == ' ' && data[offs + 9] == ':' && data[offs + 12] == ':') {
            // This is the classic "Mmm dd hh:mm:ss" layout. It may be followed by a four-digit
            // year, but only when the year ends at a space or at the end of the line.
            boolean hasYear = false;
            int year;
            if (len >= 20 && data[offs + 15] == ' ' && isDigit(data[offs + 16]) && isDigit(data[offs + 17]) && isDigit(data[offs + 18]) && isDigit(data[offs + 19])) 
            	hasYear = true;

            // For example, "1234abc" after the time is not a year, so it is left to be read as the
            // host word.
            if (hasYear && len >= 21 && data[offs + 20] != ' ') {
                hasYear = false;
            }

            if (hasYear) 
            	year = parseInt(data, offs + 16, 4) - 1900;
            else         
            	year = new Date().getYear();

            time = Date.UTC(year, parseMonth(data, offs), parseInt(data, offs + 4, 2), parseInt(data, offs + 7, 2), parseInt(data, offs + 10, 2), parseInt(data, offs + 13, 2));

            time -= LOCAL_TIMEZONE.getOffset(time);

            // A fraction is only looked for when no year follows the time.
            if (hasYear) {
                offs += 20;
                len -= 20;
            } else {
                offs += 15; len -= 15;
                if (len > 0 && data[offs] == '.') {
                	offs++; len--;
                    long frac = 0;
                    int disc = 1;
                    while (len > 0 && disc < 1000000 && isDigit(data[offs])) {
                        frac = 10 * frac + (data[offs] - '0');
                        disc *= 10;
                        offs++; len--;
                    }
                    time += 1000 * frac / disc;
                }
            }
        }

        // The host is taken only from the first word after the timestamp, and only if it is made
        // of host-name characters and ends at a space or the end of the line.
        boolean addressSet = true;

        // These are absolute offsets into data, and the message always runs to dataLen.
        int messageOffs = 0;
        int messageLen = 0;
        int addressOffs = 0;
        int addressLen = 0;

        // Host and message are only separated when a timestamp was found; otherwise everything
        // after the pri and any spaces is the message.
        if (time != -1) {
            while (len > 0 && data[offs] == ' ') {
            	offs++; len--;
            }

            messageOffs = offs;
            addressOffs = offs;
            addressLen = 0;

            // In a forwarded AIX line, the host is the text up to the first ':'. The spaces and
            // colons that follow are skipped, and the message starts after them.
            if (len >= AIX_FWD_STRING.length && arrayPartEquals(data, offs, AIX_FWD_STRING, 0, AIX_FWD_STRING.length)) {
                offs += AIX_FWD_STRING.length;
                len -= AIX_FWD_STRING.length;

                addressOffs = offs;
                addressLen = 0;

                while (len > 0 && data[offs] != ':') {
                	offs++; len--;
                	addressLen++;
                }

                while (len > 0 && (data[offs] == ' ' || data[offs] == ':')) {
                	offs++; len--;
                }

                messageOffs = offs;
            }

            // A "last message repeated" line has no host word, and an AIX line has its host
            // already, so host parsing is skipped.
            if (addressLen == 0 && (len < REPEAT_MSG_STRING.length || !arrayPartEquals(data, offs, REPEAT_MSG_STRING, 0, REPEAT_MSG_STRING.length))) {
                // Reads the host word, stopping at a space, ':' or '[' or at any byte outside the
                // allowed set.
                addressOffs = offs;
                addressLen = 0;

                while (len > 0) {
                    byte c = data[offs];
                    if (c == ' ' || c == ':' || c == '[') break;
                    if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (c == '-') || (c == '_') || (c == '.') || (c == ':') || (c == '@') || (c == '/')) {
                    	offs++; len--;
                    	addressLen++;
                    } else {
                        break;
                    }
                }
                // A word such as "sshd[12]:" is the program, not a host.
                if (len > 0 && data[offs] != ' ') addressLen = 0;

                while (len > 0 && data[offs] == ' ') {
                	offs++; len--;
                }

            }
            // When no host was taken, messageOffs keeps its earlier value, so the message still
            // includes the word that failed as a host, such as "sshd[12]:".
            if (addressLen <= 0) addressSet = false;
            if (addressSet) messageOffs = offs;
        } else {
        	messageOffs = offs;
        }

        messageLen = dataLen - messageOffs;

        
        // Severity is the low three bits. The facility key is the remaining bits, left unshifted
        // (facility times 8). For the default 13, that gives severity 5 and facility key 8.
        aLogEntry.addStringField("severity", SEVERITY_NAMES.get(facTimes8_and_severity & 7), true, true, false);
        aLogEntry.addStringField("facility", FACILITY_NAMES.get(facTimes8_and_severity & ~7), true, true, false);

        if (time != -1) {
            if (addressLen > 0) {
                String hostname = new String(data, addressOffs, addressLen);
                aLogEntry.calcHostFields(hostname);
            }
        } else {
        	// Lines without a recognised timestamp get the current time, and no host fields are
        	// set for them.
        	time = System.currentTimeMillis();
        }
        
        aLogEntry.setTimestamp(time);

        if (messageLen > 0) {
            String message = new String(data, messageOffs, messageLen);

            // Only the message field uses the configurable flags.
            aLogEntry.addStringField("message", message, messageStore, messageIndex, messageAnalyze);
 
            // the program name is the first word of the message, ending at '[' or ':'
            for (int i=messageOffs; i<offs+len; i++) {
            	byte c = data[i];
            	if (c == ' ')
            		break;
            	if (c == '[' || c == ':') {
            		if (messageOffs < i) {
            			String ident = new String(data, messageOffs, i - messageOffs);
                        aLogEntry.addStringField("program", ident, true, true, false);
            		}
            		break;
            	}
            }

        }
    }

}
