package com.zalrevan.engine.process;

import com.zalrevan.engine.entries.LogEntry;

/**
 * Source of entries for ProcessorThread; getLog may return null when nothing is available.
 */
public interface LogSource {

	/**
	 * Gets next log instance.
	 *
	 * @return log line
	 */
	public LogEntry getLog();

	/**
	 * Gets the size of the queue, log pool or input that is supposed
	 * to have unprocessed data items, waiting for being processed.
	 * @return number of unprocessed items
	 */
	public int getSize();
}
