/*
 * Parses each entry with a CSV parser configured from the init parameters, then transmits it; any
 * exception in either step is logged and that entry is dropped.
 */
package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.collector.Df;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.entries.LogEntry;

import java.util.Map;

import org.apache.log4j.Logger;

public class CsvDf extends Df {

	private static final Logger LOG = Logger.getLogger(CsvDf.class);
	
	private CsvParser csvParser;

	@Override
	public String getName() {
		return "csv";
	}
	
	@Override
	public void init(Map<String, String> params) throws InitException {
		// process depends on this parser, so init must run before it.
		csvParser = new CsvParser(params);
	}

	@Override
	public void start() {
		// noop
	}

	@Override
	public void process(LogEntry logEntry) {

		try {
			csvParser.parse(logEntry);
			transmit(logEntry);
		} catch (Exception e) {
			LOG.error("Error parsing csv. ", e);
		}
	}

	@Override
	public void stop() {
		// noop
	}

}
