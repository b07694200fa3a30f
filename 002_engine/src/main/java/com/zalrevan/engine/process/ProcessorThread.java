package com.zalrevan.engine.process;

import com.zalrevan.engine.ais.LogArchiver;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.eventer.Eventer;
import com.zalrevan.engine.statistic.StatisticService;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Log entry processor, that polls entries from the log source in its own
 * thread, while being instantiated by process manager. Does the LogDefGear
 * matching and field parsing, while delivering the entry ahead to archiver,
 * statistic service and eventer.
 *
 */
public class ProcessorThread {
	private static final Logger LOG = Logger.getLogger(ProcessorThread.class);

	/**
	 * Shared across instances and incremented without locking, so names are unique only if threads
	 * are constructed on one thread.
	 */
	private static int threadCounter = 0;
	private final String threadName;
	private final LogSource logSource;
	private final LogArchiver archiver;
	private final StatisticService sService;
	private final Eventer eventer;

	/**
	 * Volatile so the stop flag set by another thread is seen by the processing loop.
	 */
	private volatile boolean processing = false;
	private volatile Thread thread;

	private final AtomicLong count = new AtomicLong();

	/**
	 * Constructor.
	 *
	 * @param logSource Queue, where from threads get log lines.
	 * @param archiver Archiver saves log lines to archive file.
	 * @param sService Statistics service.
	 * @param eventer Events catcher.
	 */
	public ProcessorThread(LogSource logSource, LogArchiver archiver,
			StatisticService sService, Eventer eventer) {
		this.threadName = "ProcessorThread" + threadCounter++;
		this.logSource = logSource;
		this.archiver = archiver;
		this.sService = sService;
		this.eventer = eventer;
	}

	private final Runnable rable = new Runnable() {
		@Override
		public void run() {
			LOG.info(threadName + " started.");

			try {
				// While not told to stop, get a new entry from the log source:
				while (processing) {
					LogEntry logEntry = logSource.getLog();

					if (logEntry != null) {
						// Use LogDefsOrderer to find a suitable log definition:
						if (logEntry.ldo != null) {
							// Entries without an orderer pass on with their logdef untouched.
							logEntry.ldo.determineAndParse(logEntry);
						}

						// Write logs to an archive:
						try {
							archiver.process(logEntry);
						} catch (IOException e) {
							LOG.error("Error(" + threadName + ").", e);
							// After an archive failure the entry is still forwarded below, then
							// the loop ends.
							processing = false;
						}

						// Send log details ahead to statistics service:
						sService.process(logEntry);

						// Also, send every log ahead to the eventer:
						eventer.process(logEntry);

						count.incrementAndGet();
					}
				}
			} catch (Error e) {
				LOG.fatal("Fatal error(" + threadName + "): " + e, e);
				// Errors are logged and rethrown, ending the thread; other throwables end it
				// quietly after logging.
				throw e; // Rethrow errors.
			} catch (Exception e) {
				LOG.fatal("Fatal error(exception)(" + threadName + "): " + e, e);
			} catch (Throwable t) {
				LOG.fatal("Fatal error(?)(" + threadName + "): " + t, t);
			} finally {
				LOG.info(threadName + " stopped.");
			}
		}
	};

	protected void start() {
		// Set before the thread starts so the loop does not exit at once.
		processing = true;
		thread = new Thread(rable, threadName);
		thread.start();
	}

	protected void stop() {
		processing = false;

		if(thread != null) {
			try {
				// Waits for the current entry to finish; getLog returns within its timeout, so the
				// loop sees the cleared flag.
				thread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public String getThreadName() {
		return threadName;
	}

	public long getCount() {
		return count.longValue();
	}

	public Thread.State getThreadState() {
		if (thread != null) {
			return thread.getState();
		}

		// Null before start() has been called.
		return null;
	}

}
