package com.zalrevan.engine.process;

import com.zalrevan.engine.ais.LogArchiver;
import com.zalrevan.engine.eventer.Eventer;
import com.zalrevan.engine.statistic.StatisticService;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The processor of logs; manages a set of processor threads.
 *
 */
public final class ProcessManager {
	private static final Logger LOG = Logger.getLogger(ProcessManager.class);

	/**
	 * Vector, as the list is read by synchronized getters while start or stop may run on other
	 * threads.
	 */
	private final List<ProcessorThread> processorThreads =
		new Vector<ProcessorThread>();

	/**
	 * Constructor.
	 *
	 * @param numOfProcThreads Number of threads to instantiate.
	 * @param logSource Queue, where threads get log lines.
	 * @param archiver Archiver saves log lines to archive file.
	 * @param sService Statistics service.
	 * @param eventer Every event ends up here.
	 */
	public ProcessManager(int numOfProcThreads, LogSource logSource,
			LogArchiver archiver, StatisticService sService, Eventer eventer) {
		// Create and save the threads; they are run by start():
		for (int i = 0; i < numOfProcThreads; i++) {
			// All threads share the same source, archiver, statistics service and eventer, so
			// these must tolerate concurrent calls.
			ProcessorThread processorThread =
				new ProcessorThread(logSource, archiver, sService, eventer);
			processorThreads.add(processorThread);
		}
	}

	public void start() {
		for (ProcessorThread processorThread : processorThreads) {
			processorThread.start();
		}
	}

	public void stop() {
		for (ProcessorThread processorThread : processorThreads) {
			// Each stop waits for its thread to finish, so threads are shut down one after
			// another; one slow getLog delays the rest by up to its timeout.
			processorThread.stop();
		}

		LOG.info("ProcessManager stopped");
	}

	/**
	 * Sum of entries fully handled by all threads; each counter is read separately, so the total
	 * is not a single snapshot.
	 */
	public synchronized long getCount() {
		long result = 0L;

		for (ProcessorThread processorThread : processorThreads) {
			result += processorThread.getCount();
		}

		return result;
	}

	public synchronized Map<String, String> getThreadStates() {
		Map<String, String> threadStates = new TreeMap<String, String>();

		for (ProcessorThread procThread : processorThreads) {
			Thread.State state = procThread.getThreadState();
			// Threads never started report an empty string as state.
			threadStates.put(procThread.getThreadName(),
				state == null ? "" : state.toString());
		}

		return threadStates;
	}

}
