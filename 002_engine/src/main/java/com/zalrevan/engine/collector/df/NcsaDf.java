/*
 * Stage named ncsa. It parses each entry with an NcsaParser created in init, so init must run
 * before process, and then hands the entry to transmit.
 */
package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.collector.Df;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.entries.LogEntry;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Parse log entries in NCSA log format, and put the result in the log entry.
 */
public class NcsaDf extends Df {
	
	private static final Logger LOG = Logger.getLogger(NcsaDf.class);
	
	
	private NcsaParser ncsaParser;
	
	
	@Override
	public String getName() {
		return "ncsa";
	}

	
	@Override
	public void init(Map<String, String> params) throws InitException {
		ncsaParser = new NcsaParser();
	}
	
	
	@Override
	public void start() {		
	}

	
	@Override
	public void process(LogEntry logEntry) {
		// Any exception, such as an unparsable request time or a line with too few tokens, is
		// logged and the entry is dropped instead of transmitted.
		try {
			ncsaParser.parse(logEntry);
			transmit(logEntry);
		} catch (Exception e) {
			LOG.error("Error parsing log", e);
		}
	}

	
	@Override
	public void stop() {
	}
}
