/*
 * Condition operator that matches a field value against a regular expression compiled once at
 * construction. A null or uncompilable pattern becomes a ConfigException.
 */
package com.zalrevan.engine.logdefgear.cond.op;

import com.zalrevan.engine.config.ConfigException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

public class RegexpOperator implements Operator {

	private final static Logger LOG = Logger.getLogger(RegexpOperator.class);

	private final Pattern pattern;

	public RegexpOperator(String patternStr) throws ConfigException {
		if (patternStr == null) {
			throw new ConfigException("Pattern string is null");
		}

		// Compiling here reports bad syntax while the configuration loads, not on each evaluated
		// entry.
		try {
			pattern = Pattern.compile(patternStr);
		} catch (PatternSyntaxException e) {
			throw new ConfigException("Cannot compile regexp pattern: " + patternStr);
		}
	}

	@Override
	public boolean oper(String fieldValue) {
		boolean r = false;
		if (fieldValue != null) {
			// matches() needs the whole value to match, so pattern "err" fails on "error". A null
			// value gives false.
			r = pattern.matcher(fieldValue).matches();
		}
		LOG.debug("result=" + r + " value1=" + pattern.pattern() + " value2=" + fieldValue);
		return r;
	}

}
