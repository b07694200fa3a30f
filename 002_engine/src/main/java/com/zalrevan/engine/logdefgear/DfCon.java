/*
 * Pairs one matching condition with an ordered list of field parsers, both built from a single
 * connector definition; callers test an entry with match and, only when it passes, run parse to
 * apply every parser to that same entry in list order.
 */
package com.zalrevan.engine.logdefgear;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.logdefgear.cond.Cond;
import com.zalrevan.engine.logdefgear.cond.CondFactory;
import com.zalrevan.engine.logdefgear.parser.Parser;
import com.zalrevan.engine.logdefgear.parser.ParserFactory;
import com.zalrevan.engine.ws.common.Criteria;
import com.zalrevan.engine.ws.common.Dfconnector;
import com.zalrevan.engine.ws.common.FieldParser;
import com.zalrevan.engine.ws.common.LogDefinitionField;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DfCon {
	private final Cond cond;

	private final List<Parser> parsers = new LinkedList<Parser>();

	public DfCon(Dfconnector dfc, Map<String, LogDefinitionField> fields) throws ConfigException {
		final Criteria criteria = dfc.getMatchingcriteria();
		// Passing false makes every leaf a LeafCondNST, so a "_tag" criterion here is read as an
		// ordinary entry field, not as the entry's tag set.
		this.cond = CondFactory.fromCriteria(criteria, false);
		for (FieldParser fp : dfc.getParser()) {
			final Parser parser = ParserFactory.create(fp, fields);
			parsers.add(parser);
		}
	}

	public boolean match(LogEntry entry) {
		return this.cond.check(entry);
	}

	public void parse(LogEntry entry) {
		for (Parser parser : parsers) {
			parser.parse(entry);
		}
	}
}
