/*
 * Stage named syslog that passes each entry through one SyslogParser and then on to transmit. init
 * only sets the parser's message.index, message.analyze and message.store switches.
 */
package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.collector.Df;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.entries.LogEntry;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Parse log entries in syslog log format and put the result in the log entry.
 */
public class SyslogDf extends Df {

	private static final Logger LOG = Logger.getLogger(SyslogDf.class);


	private final SyslogParser syslogParser = new SyslogParser();


	@Override
	public String getName() {
		return "syslog";
	}


	@Override
	public void init(Map<String, String> params) throws InitException {
		String messageIndex = params.get("message.index");
		// An absent or blank value keeps the parser's default. Any other value goes through
		// Boolean.parseBoolean, so only "true" in any case gives true and "yes" gives false.
		if (messageIndex != null && !"".equals(messageIndex = messageIndex.trim())) {
			syslogParser.setMessageIndex(Boolean.parseBoolean(messageIndex));
		}
		
		String messageAnalyze = params.get("message.analyze");
		if (messageAnalyze != null && !"".equals(messageAnalyze = messageAnalyze.trim())) {
			syslogParser.setMessageAnalyze(Boolean.parseBoolean(messageAnalyze));
		}
		
		String messageStore = params.get("message.store");
		if (messageStore != null && !"".equals(messageStore = messageStore.trim())) {
			syslogParser.setMessageStore(Boolean.parseBoolean(messageStore));
		}
	}


	@Override
	public void start() {
	}


	@Override
	public void process(LogEntry logEntry) {
		try {
			syslogParser.parse(logEntry);
			transmit(logEntry);
		} catch (SyslogParseException e) {
			LOG.error("Error parsing syslog.", e);
		}
	}


	@Override
	public void stop() {
	}
}
