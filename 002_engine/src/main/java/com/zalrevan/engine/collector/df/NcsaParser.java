/*
 * Parses a Common Log Format line. tokenize splits the raw line on spaces outside quotes and
 * square brackets. parse then walks the seven fields of COMMON_LOG_FORMAT in order, taking the
 * token at the same position for each. The request time sets the timestamp, the remote host goes
 * to calcHostFields, and the other fields become string fields named after their enum constant.
 */
package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.entries.LogEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NcsaParser {
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss Z", StaticCfg.US);
	private final Calendar cal = Calendar.getInstance(StaticCfg.GMT);

	
	private enum Field {
		remote_host,
		remote_port,
		local_host,
		rfc931,
		username,
		date,
		time,
		timezone,
		request_time,
		request_method,
		request_uri,
		request_protocol,
		request_query_string,
		response_status_code,
		connection_status,
		bytes_recd,
		bytes_sent,
		response_time_micros,
		referer,
		user_agent,
		cookie,
		pid,
		tid
	}
	
	private static final Field[] COMMON_LOG_FORMAT = {
		Field.remote_host,
		Field.rfc931,
		Field.username,
		Field.request_time,
		Field.request_uri,
		Field.response_status_code,
		Field.bytes_recd
	};
	
	
	public void parse(LogEntry logEntry) throws Exception {
		List<String> tokens = tokenize(logEntry);

		int idx = 0;
		for (Field field : COMMON_LOG_FORMAT) {
			String name = field.name();
			String value = tokens.get(idx);

			// A "-" means no value; idx still advances so later fields keep their positions.
			if ("-".equalsIgnoreCase(value)) {
				idx++;
				continue;
			}

			if (field == Field.request_time) {
				cal.setTime(sdf.parse(value));
				logEntry.setTimestamp(cal.getTimeInMillis());
			} else if (field == Field.remote_host) {
				logEntry.calcHostFields(value);
			} else {	
				logEntry.addStringField(name, value, true, true, false);
			}

			idx++;
		} 
	}


	/**
	 * Tokenize the raw entry into list of fields.
	 */
	private List<String> tokenize(LogEntry logEntry) {
		List<String> tokens = new ArrayList<>();

		StringBuilder buf = new StringBuilder();

		char[] lcs = logEntry.getRawAsString().toCharArray();
		boolean inQuotes = false;
		boolean inBrackets = false;
		for (int i = 0; i < lcs.length; i++) {
			// Quote and bracket characters are dropped, so h - u [t z] "GET /a HTTP/1.0" 200 5
			// gives the seven tokens h, -, u, t z, GET /a HTTP/1.0, 200 and 5.
			if (lcs[i] == '"') {
				inQuotes = !inQuotes;
			} else if (lcs[i] == '[') {
				inBrackets = true;
			} else if (lcs[i] == ']') {
				if (inBrackets) {
					inBrackets = false;
				}
			} else if (lcs[i] == ' ' && !inQuotes && !inBrackets) {
				// Two spaces in a row add an empty token, which shifts every following field by
				// one.
				tokens.add(buf.toString());
				buf.setLength(0);
			} else {
				buf.append(lcs[i]);
			}
		}

		if (buf.length() > 0) {
			tokens.add(buf.toString());
		}

		return tokens;
	}
}
