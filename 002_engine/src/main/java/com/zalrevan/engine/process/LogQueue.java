package com.zalrevan.engine.process;

import com.zalrevan.engine.entries.Int64Field;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Bounded queue of log entries waiting to be processed.
 *
 */
public class LogQueue implements LogSource {
	/**
	 * Entries that are dropped or left over are reported through this logger.
	 */
	private static final Logger LOG = Logger.getLogger(LogQueue.class);

	private final LinkedBlockingQueue<LogEntry> queue;

	private final AtomicLong countAdd = new AtomicLong();
	private final AtomicLong countGet = new AtomicLong();

	public LogQueue(int queueCapacity) {
		// Capacity must be positive; LinkedBlockingQueue rejects zero or negative values.
		queue = new LinkedBlockingQueue<LogEntry>(queueCapacity);
	}

	public void addLogEntry(LogEntry logEntry) {
		if (logEntry == null) {
			return;
		}

		// If machine side timestamp not present, create new:
		if (logEntry.getField("_loadtimestamp") == null) {
			// Only set here when absent, so an existing _loadtimestamp is kept.
			logEntry.setLoadtimestamp(System.currentTimeMillis());
		}

		// If timestamp is not set, make it the same with _loadtimestamp:
		if (logEntry.getTimestamp() == 0L) {
			LogField field = logEntry.getField("_loadtimestamp");

			// Copied only if _loadtimestamp is an Int64Field; otherwise the timestamp stays 0.
			if (field instanceof Int64Field) {
				logEntry.setTimestamp(((Int64Field)field).getValue());
			}
		}

		// Blocks the caller until space frees up, checking once per second.
		try {
			// Retry until there is room in the queue:
			while (!queue.offer(logEntry, 1000, TimeUnit.MILLISECONDS)) {
			}

			// Counts only entries actually queued; an interrupted add is logged and not counted.
			countAdd.incrementAndGet();
		} catch (final InterruptedException e) {
			LOG.error("Unhandled log: " + logEntry);
		}

	}

	@Override
	public LogEntry getLog() {
		try {
			// Waits at most one second, so callers get null regularly and can check for stop.
			final LogEntry logEntry = queue.poll(1000, TimeUnit.MILLISECONDS);

			if (logEntry != null) {
				countGet.incrementAndGet();
			}

			return logEntry;
		} catch (final InterruptedException e) {
			// Interrupted while waiting; logged at debug level only.
			LOG.debug(e);
			return null;
		}
	}

	@Override
	public int getSize() {
		return queue.size();
	}

	public long getCountAdd() {
		return countAdd.longValue();
	}

	public long getCountGet() {
		return countGet.longValue();
	}

	/**
	 * Waits until the queue has been drained, then logs any entries
	 * that are still left in it.
	 *
	 */
	public void purge() {
		// The first loop waits in 5 second steps until consumers have emptied the queue.
		if (queue.size() > 0) {
			int queueSize;

			do {
				queueSize = queue.size();

				LOG.info("Discharging internal queue (" + queueSize + ")...");

				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
				}

			} while (0 < queueSize);

			// Reached only after a pass saw an empty queue; remaining entries are logged and
			// discarded.
			while (queue.size() > 0) {
				try {
					LOG.error("Unprocessed log (" + queue.size() + "): " +
						queue.poll(1000, TimeUnit.MILLISECONDS));
				} catch (InterruptedException e) {
				}
			}
		}
	}

}
