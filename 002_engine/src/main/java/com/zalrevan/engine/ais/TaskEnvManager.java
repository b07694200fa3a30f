/*
 * Keeps one active TaskEnv and, under a single mutex, replaces it with the copy returned by each
 * attach, detach or writer refresh, then closes the old instance; that close is deferred until its
 * running tasks end. Tasks read the active instance without locking, so each task runs on one
 * consistent set of index resources. A single watcher thread checks every five seconds, after a
 * five second start delay, whether any writer's reader is stale. Locks are always taken mutex
 * first, then the index directory or directories.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.ais.LIndexDir.IndexRes;
import com.zalrevan.engine.config.LWriterConfig;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class TaskEnvManager {
	private final static Logger LOG = Logger.getLogger(TaskEnvManager.class);


	/**
	 * Volatile because runTaskSync reads it outside the mutex.
	 */
	private volatile TaskEnv active;


	private final Object mutex = new Object();


	private final ScheduledThreadPoolExecutor changeWatcher = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable rable) {
			return new Thread(rable, "IndexChangeWatcher");
		}
	});



	public TaskEnvManager() {
		active = new TaskEnv();
		// schedule task detecting index changes
		changeWatcher.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				checkActives();
			}
		}, 5, 5, TimeUnit.SECONDS);
	}



	/**
	 * refresh returns null when every writer's reader is current, and then nothing is swapped.
	 */
	void checkActives() {
		synchronized(mutex) {
			TaskEnv newTe = active.refresh();
			if (newTe != null) {
				swapActive(newTe);
			}
		}
	}
	
	
	/**
	 * Callers hold the mutex; the new instance is published before the old one is closed, so tasks
	 * that start after the swap get the new one.
	 */
	private void swapActive(TaskEnv newTe)  {
		TaskEnv oldTe = active;
		active = newTe;
		oldTe.close();
	}


	public void runTaskSync(Task task) {
		// An instance swapped out and closed before the task started refuses it; the task then
		// runs on the active one, taken under the mutex so no swap comes between.
		if (!active.runTaskSync(task)) {
			synchronized(mutex) {
				active.runTaskSync(task);
			}
		}
	}



	public void attachAsReader(LIndexDir indexDir) {
		synchronized(mutex) {
			synchronized(indexDir) {
				IndexRes res = indexDir.createReaderRes();
				if (res != null) {
					TaskEnv newTe = active.addRes(getKey(indexDir), res);
					swapActive(newTe);
				}
			}
		}
	}




	/**
	 * Returns null when the directory yields no writer resource; otherwise the Indexer uses the
	 * same writer that is now registered in the active environment.
	 */
	public Indexer attachAsWriter(LIndexDir indexDir, LWriterConfig writerConfig) {
		synchronized(mutex) {
			synchronized(indexDir) {
				IndexRes wres = indexDir.createWriterRes(writerConfig);
				if (wres != null) {
					TaskEnv newTe = active.addRes(getKey(indexDir), wres);
					swapActive(newTe);
					return new Indexer(indexDir, wres.writer());
				}
			}
		}
		return null;
	}


	/**
	 * Changes writer according to the given writerConfig
	 * 
	 * @param oldIndexDir
	 * @param newIndexDir
	 * @param writerConfig
	 * @return
	 */
	public Indexer attachAsWriter(LIndexDir oldIndexDir, LIndexDir newIndexDir, LWriterConfig writerConfig) {
		synchronized(mutex) {
			synchronized(oldIndexDir) {
				synchronized(newIndexDir) {
					IndexRes wres = newIndexDir.createWriterRes(writerConfig);
					if (wres != null) {
						// change reopens the writer under the old key as a reader before
						// registering the new writer under the new key.
						TaskEnv newTe = active.change(getKey(oldIndexDir), getKey(newIndexDir), wres);
						swapActive(newTe);
						return new Indexer(newIndexDir, wres.writer());
					}
				}
			}
		}
		return null;
	}


	public void detach(LIndexDir indexDir) {
		synchronized(mutex) {
			synchronized(indexDir) {
				TaskEnv newTe = active.removeRes(getKey(indexDir));
				if (newTe != null) {
					swapActive(newTe);
				}
			}
		}
	}



	private String getKey(LIndexDir indexDir) {
		// For index "logs" and directory "d1" the key is "logs|d1"; the environment's map sorts
		// these strings, and tasks enumerate resources in descending key order.
		return indexDir.getIndexName()+ "|" + indexDir.dirName();
	}
	



	/**
	 * Shut down the TaskEnvManager. All indexes and writers will be closed.
	 */
	public void shutDown() {
		// Scheduling stops first; closeCompletely then closes every resource held by the active
		// instance, writers included.
		changeWatcher.shutdown();
		synchronized(mutex) {
			active.closeCompletely();
		}
		LOG.info("TaskEnvManager stopped");
	}



}
