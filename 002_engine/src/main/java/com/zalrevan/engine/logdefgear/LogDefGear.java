/*
 * Applies one log definition to entries. The constructor indexes the definition's fields by name,
 * groups its connectors by their df value and fixes a priority field. matchAndParse then takes the
 * entry's "_df" value and tries that group's connectors in order. The first connector that matches
 * parses the entry, which is then stamped with the definition id, priority and tags; with no group
 * or no match the entry is left as it was and false is returned.
 */
package com.zalrevan.engine.logdefgear;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;
import com.zalrevan.engine.entries.LucFieldBasedLogField;
import com.zalrevan.engine.entries.StringField;
import com.zalrevan.engine.ws.common.Dfconnector;
import com.zalrevan.engine.ws.common.LogDefinition;
import com.zalrevan.engine.ws.common.LogDefinitionField;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LogDefGear {
	/**
	 * One instance per priority level, shared by every entry this class marks.
	 */
	private static final LogField PRI_CRITICAL = new StringField("critical", true, LucFieldBasedLogField.Index.NOT_ANALYZED);
	private static final LogField PRI_HIGH = new StringField("high", true, LucFieldBasedLogField.Index.NOT_ANALYZED);
	private static final LogField PRI_MEDIUM = new StringField("medium", true, LucFieldBasedLogField.Index.NOT_ANALYZED);
	private static final LogField PRI_LOW = new StringField("low", true, LucFieldBasedLogField.Index.NOT_ANALYZED);
	private static final LogField PRI_NOISE = new StringField("noise", true, LucFieldBasedLogField.Index.NOT_ANALYZED);

	private final String id;

	private final Map<String, LogDefinitionField> fields = new HashMap<String, LogDefinitionField>();
	private final Map<String, List<DfCon>> dfCons = new HashMap<String, List<DfCon>>();

	private final List<String> tags;
	private final LogField priField;

	public LogDefGear(LogDefinition logDef) throws ConfigException {
		this.id = logDef.getId();
		this.tags = logDef.getTag();
		// All fields are indexed before any connector is built because each DfCon hands this map
		// to its parsers; a repeated name keeps the last definition.
		for (LogDefinitionField ldField : logDef.getFields().getField()) {
			fields.put(ldField.getName(), ldField);
		}
		for (Dfconnector dfc : logDef.getDfconnector()) {
			final DfCon dfCon = new DfCon(dfc, fields);

			// Connectors with the same df value share one list in declaration order, and that
			// order decides which connector wins in matchAndParse.
			List<DfCon> dfConList = dfCons.get(dfc.getDf());

			if (dfConList == null) {
				dfConList = new LinkedList<DfCon>();
				dfCons.put(dfc.getDf(), dfConList);
			}
			dfConList.add(dfCon);
		}

		if ("critical".equals(logDef.getPriority())) {
			priField = PRI_CRITICAL;
		} else if ("high".equals(logDef.getPriority())) {
			priField = PRI_HIGH;
		} else if ("medium".equals(logDef.getPriority())) {
			priField = PRI_MEDIUM;
		} else if ("low".equals(logDef.getPriority())) {
			priField = PRI_LOW;
		} else {
			priField = PRI_NOISE;
		}
	}

	public boolean matchAndParse(LogEntry entry) {
		final String dfFV = entry.getField("_df").stringValue();
		final List<DfCon> dfConList = dfCons.get(dfFV);
		if (dfConList == null) {
			return false;
		}
		// Only the first matching connector parses the entry; later connectors in the list are not
		// tried.
		for (DfCon dfCon : dfConList) {
			if (dfCon.match(entry)) {
				dfCon.parse(entry);
				entry.addStringField("_logdef", id, true, true, false);
				entry.setField("_priority", priField);
				entry.addTags(tags);
				return true;
			}
		}
		return false;
	}
}
