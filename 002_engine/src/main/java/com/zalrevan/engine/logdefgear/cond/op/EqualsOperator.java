/*
 * Condition operator that is true when a field value exactly and case-sensitively equals a
 * reference string fixed at construction.
 */
package com.zalrevan.engine.logdefgear.cond.op;

import com.zalrevan.engine.config.ConfigException;

import org.apache.log4j.Logger;

public class EqualsOperator implements Operator {

	private final static Logger LOG = Logger.getLogger(EqualsOperator.class);

	private final String ref;

	public EqualsOperator(String ref) throws ConfigException {
		if (ref == null) {
			throw new ConfigException("Reference string is null");
		}
		this.ref = ref;
	}

	@Override
	public boolean oper(String fieldValue) {
		// Calling equals on the non-null ref makes a null field value give false instead of
		// throwing.
		boolean r = ref.equals(fieldValue);
		LOG.debug("result=" + r + " value1=" + ref + " value2=" + fieldValue);
		return r;
	}

}
