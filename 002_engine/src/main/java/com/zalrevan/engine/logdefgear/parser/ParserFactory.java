/*
 * Builds a Parser from a configured field parser definition, choosing the class by its
 * case-insensitive function name: asis, regexp, orasyslog or auditdlog. For the first three, it
 * checks that every output field name exists in the field definitions. regexp and auditdlog take
 * their first parameter, and auditdlog parses it as a character count. Any other name, a missing
 * parameter or a bad number fails with a ConfigException.
 */
package com.zalrevan.engine.logdefgear.parser;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.ws.common.FieldParser;
import com.zalrevan.engine.ws.common.LogDefinitionField;

import java.util.List;
import java.util.Map;

public final class ParserFactory {

	private ParserFactory() {
	}

	public static Parser create(FieldParser fieldParser, Map<String, LogDefinitionField> fields) throws ConfigException {
		String function = fieldParser.getFunction();
		if ("asis".equalsIgnoreCase(function)) {
			List<String> ifs = fieldParser.getInputfields().getField();
			List<String> ofs = fieldParser.getOutputfields().getField();
			checkOutputFields(ofs, fields);
			return new AsisParser(ifs, ofs, fields);
		} else if ("regexp".equalsIgnoreCase(function)) {
			if (fieldParser.getParameters() != null && fieldParser.getParameters().getParameter().size() > 0) {
				String param = fieldParser.getParameters().getParameter().get(0);
				List<String> ifs = fieldParser.getInputfields().getField();
				List<String> ofs = fieldParser.getOutputfields().getField();
				checkOutputFields(ofs, fields);
				return new RegexpParser(param, ifs, ofs, fields);
			} else {
				throw new ConfigException("Regexp parser without parameter!");
			}
		} else if ("orasyslog".equalsIgnoreCase(function)) {
			List<String> ifs = fieldParser.getInputfields().getField();
			List<String> ofs = fieldParser.getOutputfields().getField();
			checkOutputFields(ofs, fields);
			// orasyslog output names are only validated here. The parser takes field names from
			// the keys it finds in the text.
			return new OraSyslogParser(ifs, fields);
		} else if ("auditdlog".equalsIgnoreCase(function)) {
			if (fieldParser.getParameters() != null && fieldParser.getParameters().getParameter().size() > 0) {
				String param = fieldParser.getParameters().getParameter().get(0);
				int charsToCut;
				try {
					charsToCut = Integer.parseInt(param);
				} catch (NumberFormatException e) {
					throw new ConfigException("Auditd log parameter is not a number!");
				}
				// A negative count is accepted here and clamped to zero by AuditdLogParser.
				return new AuditdLogParser(charsToCut);
			} else {
				throw new ConfigException("Auditd log parser without parameter!");
			}
		} else {
			throw new ConfigException("Unknown function: " + function);
		}
	}

	/**
	 * Fails on the first output field name absent from the definitions map. An empty list passes.
	 */
	private static void checkOutputFields(List<String> ofs, Map<String, LogDefinitionField> fields) throws ConfigException {
		for (String ofn : ofs) {
			if (!fields.containsKey(ofn)) {
				throw new ConfigException("There is no output field: " + ofn);
			}
		}
	}
}
