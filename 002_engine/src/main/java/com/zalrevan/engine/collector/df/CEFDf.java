/*
 * Parses CEF lines, which may carry a syslog header, into fields on the entry, then copies
 * configured source fields to target names before transmitting. init must run first, because it
 * fills the target-to-source map and builds the date format. Two target names are special:
 * timestamp sets the entry time, and loghostname derives host fields.
 */
package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.collector.Df;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.collector.ParamTools;
import com.zalrevan.engine.entries.LogEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CEFDf extends Df {

	private static final Logger LOG = Logger.getLogger(CEFDf.class);
	
	/** target population fields. */
	private final Map<String, String> fields = new HashMap<String, String>();

	/**
	 * This default applies unless a non-blank timestamp_format parameter replaces it.
	 */
	private String timestampFormat = "yyyy-MM-dd HH:mm:ss";
	
	private SimpleDateFormat tfsdf;
	
	private final CEFParser parser = new CEFParser();

	@Override
	public String getName() {
		return "cef";
	}
	
	@Override
	public void init(Map<String, String> params) throws InitException {
		
		ParamTools.gatherMap(params, "fields", fields);

		String tfStr = params.get("timestamp_format");
		// The trimmed value is stored back, so surrounding spaces never reach the pattern.
		if (tfStr != null && !"".equals(tfStr = tfStr.trim())) {
			timestampFormat = tfStr;
		}
		try {
			tfsdf = new SimpleDateFormat(timestampFormat);
		} catch (IllegalArgumentException e) {
			throw new InitException("Timestamp format is illegal: " + tfStr);
		}
	}

	@Override
	public void start() {
		// noop
	}

	@Override
	public void process(LogEntry logEntry) {
		
		parser.parse(logEntry);
		
		organizeFields(logEntry);
		
		transmit(logEntry);
	}

	private void organizeFields(LogEntry logEntry) {

		for (final String targetFieldName : fields.keySet()) {

			// Keys are target names and values are source field names; a target whose source field
			// is absent is skipped.
			final String fieldValue = logEntry.getFieldAsString(fields.get(targetFieldName));
			if (fieldValue != null) {

				if ("timestamp".equals(targetFieldName)) {
					try {
						// On a parse failure, any timestamp the parser already set stays in place.
						logEntry.setTimestamp(tfsdf.parse(fieldValue).getTime());
					} catch (ParseException e) {
						// debug and not error level - avoids logging an error for every line
						LOG.debug(null, e);
					}
				} else if ("loghostname".equals(targetFieldName)) {
					logEntry.calcHostFields(fieldValue);
				} else {
					logEntry.addStringField(targetFieldName, fieldValue, true, true, false);
				}
			}
		}
	}

	@Override
	public void stop() {
		// noop
	}

}
