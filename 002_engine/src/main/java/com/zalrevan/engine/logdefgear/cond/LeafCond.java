/*
 * Tests one named entry field with a single operator, or, when the field is "_tag", tests the
 * entry's tag set.
 */
package com.zalrevan.engine.logdefgear.cond;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;
import com.zalrevan.engine.logdefgear.cond.op.Operator;

import java.util.Set;

import org.apache.log4j.Logger;

public class LeafCond implements Cond {
	private static final Logger LOG = Logger.getLogger(LeafCond.class);

	protected final String field;
	protected final Operator operator;

	public LeafCond(String field, Operator operator) throws ConfigException {
		this.field = field;
		this.operator = operator;
	}

	public boolean check(LogEntry logEntry) {
		// For "_tag" the condition holds if any one tag satisfies the operator; an entry with no
		// tags fails.
		if ("_tag".equals(field)) {
			final Set<String> tags = logEntry.getTags();
			if (tags.size() == 0) {
				LOG.debug("result=false (log without tag)");
				return false;
			}
			for (String tag : tags) {
				if (operator.oper(tag)) {
					return true;
				}
			}
			return false;
		} else {
			final LogField logField = logEntry.getField(field);
			// A missing field fails without reaching the operator, so under a NegCond it counts as
			// a match.
			if (logField == null) {
				LOG.debug("result=false (field not found:" + field + ")");
				return false;
			}
			return operator.oper(logField.stringValue());
		}
	}
}
