/*
 * Pass-through stage: process hands every LogEntry unchanged to transmit, and init, start and stop
 * do nothing, so any parameters are ignored.
 */
package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.collector.Df;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.entries.LogEntry;

import java.util.Map;

public class IdentityDf extends Df {

	@Override
	public String getName() {
		return "identity";
	}

	
	@Override
	public void init(Map<String, String> params) throws InitException {
	}

	
	@Override
	public void start() {
	}


	@Override
	public void process(LogEntry logEntry) {
		transmit(logEntry);
	}


	@Override
	public void stop() {
	}

}
