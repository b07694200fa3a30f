/*
 * Parser that copies log entry fields to new names unchanged, pairing the i-th input field name
 * with the i-th output field name.
 */
package com.zalrevan.engine.logdefgear.parser;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;
import com.zalrevan.engine.ws.common.LogDefinitionField;

import java.util.List;
import java.util.Map;

public class AsisParser implements Parser {

	private final List<String> inputFields;
	private final List<String> outputFields;

	public AsisParser(List<String> inputFields, List<String> outputFields, Map<String, LogDefinitionField> fields) throws ConfigException {
		this.inputFields = inputFields;
		this.outputFields = outputFields;
		// The lists are paired by index, so unequal sizes fail configuration.
		if (inputFields.size() != outputFields.size()) {
			throw new ConfigException("function asis: inptutfields size(" + inputFields.size() + ") " + "and outputfields size(" + outputFields.size() + ") does not match");
		}
	}

	@Override
	public void parse(LogEntry logEntry) {
		for (int i = 0; i < inputFields.size(); i++) {
			LogField field = logEntry.getField(inputFields.get(i));
			// A missing input field is skipped, and its output field is left untouched.
			if (field != null) {
				logEntry.setField(outputFields.get(i), field);
			}
		}
	}

}
