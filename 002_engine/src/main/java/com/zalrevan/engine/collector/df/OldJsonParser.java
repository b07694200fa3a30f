/*
 * Fills a LogEntry from its raw text, which must be a JSON object holding an ENTRY array. Only the
 * array's first element is read: host and address, the timestamp, and six string fields. Bad JSON
 * or any missing key raises OldJsonParseException. A longer array is logged once per parser
 * instance.
 */
package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.entries.LogEntry;

import java.util.Date;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* sample...
{
	"ENTRY": [	
		{
			"ADDRESS": "203.0.113.40",
			"HOST": "host-a.example",
			"PROGRAM": "catalina",
			"FACILITY": "local0",
			"SEVERITY": "notice",
			"LEVEL": "notice",
			"TAG": "zookeeper",
			"TIMESTAMP": "2012-03-21 19:15:12",
			"MESSAGE": "[ZKSaslClient] - Client will not SASL-authenticate"
		}
	]
}
*/
public class OldJsonParser {
	private static final Logger LOG = Logger.getLogger(OldJsonParser.class);

	private static final String ENTRY = "ENTRY";
	private static final String HOST = "HOST";
	private static final String ADDRESS = "ADDRESS";
	private static final String FACILITY = "FACILITY";
	private static final String SEVERITY = "SEVERITY";
	private static final String LEVEL = "LEVEL";
	private static final String TAG = "TAG";
	private static final String TIMESTAMP = "TIMESTAMP";
	private static final String PROGRAM = "PROGRAM";
	private static final String MESSAGE = "MESSAGE";
	
	/**
	 * This flag is per instance, so each parser reports a multi-element ENTRY array only the first
	 * time it sees one.
	 */
	private boolean occurredMore = false; //will log just one
	
	public void parse(LogEntry logEntry) throws OldJsonParseException {
		String rawEntriesHolderString = logEntry.getRawAsString();
		
		JSONObject entriesHolder;
		try {
			entriesHolder = new JSONObject(rawEntriesHolderString);
		} catch (JSONException e) {
			throw new OldJsonParseException(e);
		}
		
		JSONArray entries;
		try {
			entries = entriesHolder.getJSONArray(ENTRY);
		} catch (JSONException e) {
			throw new OldJsonParseException(e);
		}
		
		// An empty ENTRY array leaves the entry unchanged and raises no exception.
		if(entries.length() > 0) {
			JSONObject entry;
			try {
				entry = entries.getJSONObject(0);
			} catch (JSONException e) {
				throw new OldJsonParseException(e);
			}
			if(entry != null) {
				//--------------- Host ---------------
				try {
					// Fields are applied in order, so an exception thrown at a later step leaves
					// the host fields, and possibly the timestamp, already set on logEntry.
					String host = entry.getString(HOST);
					String addr = entry.getString(ADDRESS);
					logEntry.calcHostFields(host, addr);
				} catch(JSONException e) {
					throw new OldJsonParseException("Value not found.", e);
				}
				
				
				//----------------- TS -----------------
				try {
					String timestamp = entry.getString(TIMESTAMP);
					Date date = parse(timestamp);
					logEntry.setTimestamp(date.getTime());
				} catch (JSONException err) {
					throw new OldJsonParseException("Value not found.", err);
				}
				
				//Additional fields:
				try {
					// If a later key is missing, the fields added before it remain on logEntry
					// when the exception is thrown.
					logEntry.addStringField("level", entry.getString(LEVEL), true, true, false);
					logEntry.addStringField("facility", entry.getString(FACILITY), true, true, false);
					logEntry.addStringField("severity", entry.getString(SEVERITY), true, true, false);
					logEntry.addStringField("tag", entry.getString(TAG), true, true, false);
					logEntry.addStringField("program", entry.getString(PROGRAM), true, true, false);
					logEntry.addStringField("message", entry.getString(MESSAGE), true, true, true);
				} catch (JSONException e) {
					throw new OldJsonParseException("Value not found.", e);
				}
				
			}
			
			if(entries.length() > 1 && !occurredMore) {
				occurredMore = true;
				LOG.debug("occurred: OldJsonArrayLenght>1");
			}
		}
	}

	/**
	 * Reads fixed positions in "yyyy-MM-dd HH:mm:ss" through the deprecated Date setters, which
	 * use the default time zone. Short or non-numeric text is logged, not thrown. Parts set before
	 * the failure stay, and the rest keep the values of Date(0).
	 */
	private Date parse(String str) {
		Date date = new Date(0);
		try {
			date.setYear(Integer.parseInt(str.substring(0, 4)) - 1900);
			date.setMonth(Integer.parseInt(str.substring(5, 7)) - 1);
			date.setDate(Integer.parseInt(str.substring(8, 10)));
			date.setHours(Integer.parseInt(str.substring(11, 13)));
			date.setMinutes(Integer.parseInt(str.substring(14, 16)));
			date.setSeconds(Integer.parseInt(str.substring(17, 19)));
		} catch (IndexOutOfBoundsException e) {
			LOG.debug(null, e);
		} catch (NumberFormatException e) {
			LOG.debug(null, e);
		}
		return date;
	}
}
