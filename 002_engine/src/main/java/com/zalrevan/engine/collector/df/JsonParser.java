package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.collector.ParamTools;
import com.zalrevan.engine.entries.LogEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Parse given JSON line into a log entry.
 * 
 */

public class JsonParser {
	private static final Logger LOG = Logger.getLogger(JsonParser.class);

	private final Map<String, String> fields = new HashMap<>();
	private String timestampFormat = "yyyy-MM-dd HH:mm:ss";
	private SimpleDateFormat tfsdf;
	private boolean useLowercaseFieldNames = true;

	public JsonParser(Map<String, String> params) throws InitException {

		ParamTools.gatherMap(params, "fields", fields);

		String tfStr = params.get("timestamp_format");
		// A blank timestamp_format keeps the default pattern.
		if (tfStr != null && !"".equals(tfStr = tfStr.trim())) {
			timestampFormat = tfStr;
		}
		
		try {
			// This format uses the default locale, unlike the other parsers in this package.
			tfsdf = new SimpleDateFormat(timestampFormat);
		} catch (IllegalArgumentException e) {
			throw new InitException("JSON timestamp format is illegal.");
		}
		
		String ulfnStr = params.get("use_lowercase_field_names");
		if (ulfnStr != null && "false".equalsIgnoreCase(ulfnStr.trim())) {
			useLowercaseFieldNames = false;
		}
	}

	/**
	 * Parse JSONObject, add the fields to the log entry
	 * 
	 */
	public void parse(LogEntry logEntry) throws ParseException, java.text.ParseException {
		String rawEntryHolder = logEntry.getRawAsString();

		JSONParser parser = new JSONParser();

		try {
			JSONObject entry = (JSONObject) parser.parse(rawEntryHolder);

			if (entry != null) {
				// Without a configured timestamp mapping, the entry gets the current time.
				if (!fields.containsKey("timestamp")) {
					logEntry.setTimestamp(new Date().getTime());
					LOG.info("JSON: timestamp field is missing, set to current");
				}

				// Configured fields
				for (String mapkey : fields.keySet()) {
					Object valueObj;
					// Mapped fields missing from the JSON are skipped, so no empty fields are
					// added.
					if ((valueObj = entry.get(fields.get(mapkey))) != null) {
						if ("timestamp".equals(mapkey)) {
							logEntry.setTimestamp(tfsdf.parse(valueObj.toString()).getTime());
							
							// Timestamp on its own is not added as a field
						} else if ("loghostname".equals(mapkey)) {
							logEntry.calcHostFields(valueObj.toString());
						} else {
							logEntry.addStringField(mapkey,	valueObj.toString(), true, true, false);
						}
					}
				}

				HashMap<String, String> flattenEntries = flattenMap("", entry);

				// Remaining fields; TAGS are added as tags
				for (String key : flattenEntries.keySet()) {
					// Keys already used by a configured mapping are skipped, so they are not added
					// twice.
					if (fields.containsValue(key)) {
						continue;
					}

					String value = flattenEntries.get(key);
					if ("TAGS".equals(key)) {
						// A TAGS value is split on commas, and each tag is trimmed and added as a
						// tag.
						for (String tag : value.split(",")) {
							logEntry.addTag(tag.trim());
						}
						continue;
					} else {
						
						// Field names are lowercased unless disabled
						if (useLowercaseFieldNames) {
							key = key.toLowerCase();
						}
						
						logEntry.addStringField(key, value, true, true, false);
					}
				}

			}
		} catch (ParseException e) {
			// Malformed JSON is only logged at debug level; the entry still continues and is
			// transmitted without fields.
			LOG.debug(null, e);
		}
	}

	/**
	 * Nested JSON fields are flattened and represented by HashMap keys; the
	 * nesting sequence is joined with '_'
	 */
	@SuppressWarnings("rawtypes")
	private HashMap<String, String> flattenMap(String keyPrefix, Map entry) {
		HashMap<String, String> ret = new HashMap<String, String>();

		// For example {"a":{"b":1}} becomes key "a_b" with value "1".
		for (Object key : entry.keySet()) {
			Object valueObj = entry.get(key);

			// A null JSON value is skipped like an absent key
			if (valueObj == null) {
				continue;
			}

			// Numbers are saved as strings
			if (valueObj instanceof Number) {
				ret.put(keyPrefix + key.toString(), valueObj.toString());
				continue;
			}

			// Boolean values are saved as strings
			if (valueObj instanceof Boolean) {
				ret.put(keyPrefix + key.toString(), Boolean.toString((Boolean) valueObj));
				continue;
			}

			if (valueObj instanceof Map) {
				ret.putAll(flattenMap(keyPrefix + key.toString() + "_", (HashMap<?, ?>) valueObj));
				continue;
			}

			ret.put(keyPrefix + key.toString(), valueObj.toString());
		}

		return ret;
	}
}
