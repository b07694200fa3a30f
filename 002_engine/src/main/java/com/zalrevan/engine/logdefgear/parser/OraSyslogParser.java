/*
 * Turns quoted key-value text in one input field into string fields of the entry, using a
 * StreamTokenizer. Each word sets the current key, and each following double-quoted string is
 * added under that key. The store and index flags come from the field definitions and default to
 * true.
 */
package com.zalrevan.engine.logdefgear.parser;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;
import com.zalrevan.engine.ws.common.LogDefinitionField;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

public class OraSyslogParser implements Parser {

	private final String fieldName;
	private final Map<String, LogDefinitionField> fields;

	public OraSyslogParser(List<String> inputFields, Map<String, LogDefinitionField> fields) throws ConfigException {
		if (!inputFields.isEmpty()) {
			fieldName = inputFields.get(0);
			this.fields = fields;
		} else {
			throw new ConfigException("Input field is missing.");
		}
	}

	@Override
	public void parse(LogEntry logentry) {
		LogField field = logentry.getField(fieldName);
		if (field == null) {
			return;
		}

		StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(field.stringValue()));
		// $ and backslash count as word characters, and words are lowercased. So ACTION$ becomes
		// key action_ after the replace below.
		tokenizer.wordChars('$', '$');
		tokenizer.wordChars('\\', '\\');
		tokenizer.lowerCaseMode(true);
		String key = "";
		String val = "";
		try {
			while (tokenizer.nextToken() != StreamTokenizer.TT_EOF) {
				if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
					key = tokenizer.sval.replace('$', '_');
					val = "";
				} else if (tokenizer.ttype == '"') {
					val = tokenizer.sval;
					// A quoted value under the key length is not added.
					if (!"length".equalsIgnoreCase(key)) {
						LogDefinitionField ldf = fields.get(key);
						boolean store = true;
						boolean index = true;
						if (ldf != null) {
							store = ldf.getStore();
							index = ldf.getIndex();
						}
						logentry.addStringField(key, val, store, index, false);
					}
				}
			}
		} catch (IOException e) {
		}
	}
}
