/*
 * Condition operator that is true when a field value ends with a suffix fixed at construction. A
 * null suffix is rejected as a configuration error.
 */
package com.zalrevan.engine.logdefgear.cond.op;

import com.zalrevan.engine.config.ConfigException;

import org.apache.log4j.Logger;

public class EndswithOperator implements Operator {

	private final static Logger LOG = Logger.getLogger(EndswithOperator.class);

	private final String suffix;

	public EndswithOperator(String suffix) throws ConfigException {
		if (suffix == null) {
			throw new ConfigException("Suffix string is null");
		}
		this.suffix = suffix;
	}

	@Override
	public boolean oper(String fieldValue) {
		boolean r = false;
		// A null field value never matches and gives false.
		if (fieldValue != null) {
			r = fieldValue.endsWith(suffix);
		}
		LOG.debug("result=" + r + " suffix=" + suffix + " fieldvalue=" + fieldValue);
		return r;
	}

}
