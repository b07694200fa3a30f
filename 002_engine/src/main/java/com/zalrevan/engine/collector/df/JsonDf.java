/*
 * Stage named json. init builds a JsonParser from the parameters, and process parses each entry
 * with it and then hands the entry to transmit.
 */
package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.collector.Df;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.entries.LogEntry;

import java.util.Map;

import org.apache.log4j.Logger;

public class JsonDf extends Df {
	
	private static final Logger LOG = Logger.getLogger(JsonDf.class);

	
	private JsonParser jsonParser;
	
	
	@Override
	public String getName() {
		return "json";
	}

	
	@Override
	public void init(Map<String, String> params) throws InitException {
		jsonParser = new JsonParser(params);
	}
	
	
	@Override
	public void start() {		
	}

	
	@Override
	public void process(LogEntry logEntry) {
		// Any exception is logged and the entry is not transmitted, so a failed entry is dropped.
		try {
			jsonParser.parse(logEntry);
			transmit(logEntry);
		} catch (Exception e) {
			LOG.error("Error while parsing JSON.", e);
		}
	}

	
	@Override
	public void stop() {
	}
}
