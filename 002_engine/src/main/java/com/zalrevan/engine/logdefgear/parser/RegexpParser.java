/*
 * Parser that matches one input field against a whole-string regular expression and copies its
 * capture groups, in order, into the configured output fields as string fields. Store and index
 * flags come from each output field's definition and default to true when it is absent.
 */
package com.zalrevan.engine.logdefgear.parser;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;
import com.zalrevan.engine.ws.common.LogDefinitionField;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexpParser implements Parser {

	private final Pattern pattern;
	private final String fieldName;
	private final List<String> outputFields;
	private final Map<String, LogDefinitionField> fields;

	public RegexpParser(String patternStr, List<String> inputFields, List<String> outputFields, Map<String, LogDefinitionField> fields) throws ConfigException {
		try {
			pattern = Pattern.compile(patternStr);
		} catch (PatternSyntaxException e) {
			throw new ConfigException("Cannot compile regexp pattern: " + patternStr);
		}
		// Only the first input field is used, and an empty list fails configuration.
		if (!inputFields.isEmpty()) {
			fieldName = inputFields.get(0);
			this.outputFields = outputFields;
			this.fields = fields;
		} else {
			throw new ConfigException("Input field missing.");
		}
	}

	@Override
	public void parse(LogEntry logEntry) {
		LogField field = logEntry.getField(fieldName);
		if (field == null) {
			return;
		}

		Matcher matcher = pattern.matcher(field.stringValue());
		// A value that does not match the whole pattern adds nothing.
		if (matcher.matches()) {
			// Extra output names or extra groups are ignored. For example, three outputs with two
			// groups fill only the first two outputs.
			int fieldCount = Math.min(outputFields.size(), matcher.groupCount());
			for (int i = 0; i < fieldCount; i++) {
				// Group 0 is the whole match, so output i takes group i + 1.
				String value = matcher.group(i + 1);
				String ofn = outputFields.get(i);
				LogDefinitionField ldf = fields.get(ofn);
				boolean store = true;
				boolean index = true;
				if (ldf != null) {
					store = ldf.getStore();
					index = ldf.getIndex();
				}
				logEntry.addStringField(ofn, value, store, index, false);
			}
		}
	}

}
