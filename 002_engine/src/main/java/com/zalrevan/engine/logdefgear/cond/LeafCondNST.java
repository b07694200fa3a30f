/*
 * CondFactory builds this variant when tag support is off, as DfCon requests; it reuses the
 * inherited field and operator and overrides only check.
 */
package com.zalrevan.engine.logdefgear.cond;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;
import com.zalrevan.engine.logdefgear.cond.op.Operator;

import org.apache.log4j.Logger;

/**
 * Leaf condition without tag support: "_tag" is looked up as an ordinary field.
 */
public class LeafCondNST extends LeafCond {
	/**
	 * Has its own logger, so its debug messages appear under this class rather than LeafCond.
	 */
	private static final Logger LOG = Logger.getLogger(LeafCondNST.class);

	public LeafCondNST(String field, Operator operator) throws ConfigException {
		super (field, operator);
	}

	public boolean check(LogEntry logEntry) {
		final LogField logField = logEntry.getField(field);
		if (logField == null) {
			LOG.debug("result=false (field not found:" + field + ")");
			return false;
		}
		return operator.oper(logField.stringValue());
	}
}
