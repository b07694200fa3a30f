package com.zalrevan.engine.ais;

import com.zalrevan.engine.ais.LIndexDir.IndexRes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Set of index resources shared by running tasks.
 * Modifying methods return a new instance; all top level methods must be synchronized with some Mutex
 */
public class TaskEnv {
	private static final Logger LOG = Logger.getLogger(TaskEnv.class);

	private final NavigableMap<String, IndexRes> all = new TreeMap<>();

	private final NavigableMap<String, IndexRes> writers = new TreeMap<>();

	private final List<IndexRes> toClose = new ArrayList<>();

	private final Accessor acc = new Accessor();

	private boolean closeWhenNecessary = false;

	private boolean closeCompletely = false;

	private boolean closed = false;
	
	private final AtomicInteger tasks = new AtomicInteger(0);

	private final Object tasksMutex = new Object();



	/**
	 * returns new instance if one of writers refresh
	 * @return
	 */
	public TaskEnv refresh() {
		// Returns null when every writer's reader is still current, so the caller keeps the active
		// instance; an IOException on one writer is logged and that writer is skipped.
		for (IndexRes res : writers.values()) {
			try {
				if (!res.reader().isCurrent()) {
					return createRefreshed();
				}
			} catch (IOException e) {
				LOG.debug("io error while calling ir isCurrent: " + res.reader(), e);
			}
		}
		return null;
	}

	
	/**
	 * Builds the successor: writers whose reader is stale get reopened and replace their entry in
	 * both maps, while the stale resource is queued on this instance's toClose so it closes only
	 * when this instance is closed.
	 */
	private TaskEnv createRefreshed() {
		TaskEnv newTe = new TaskEnv();
		newTe.all.putAll(all);
		for (String key : writers.keySet()) {
			IndexRes res = writers.get(key);
			try {
				if (res.reader().isCurrent()) {
					newTe.writers.put(key, res);
				} else {
					IndexRes newRes = res.reopenWriter2Writer();
					// A null reopen leaves the old resource, still open, in the new all map but
					// drops it from writers, so it is no longer checked for refresh.
					if (newRes != null) {
						toClose.add(res);
						newTe.all.put(key, newRes);
						newTe.writers.put(key, newRes);
					}
				}
			} catch (IOException e) {
				LOG.debug("io error while calling ir isCurrent: " + res.reader(), e);
			}
		}
		return newTe;
	}


	/**
	 * Add new instance (for attaching new index dir)
	 * @param key
	 * @param newRes
	 * @return
	 */
	public TaskEnv addRes(String key, IndexRes newRes) {
		TaskEnv newTe = new TaskEnv();
		newTe.all.putAll(all);
		newTe.writers.putAll(writers);
		add(newTe, key, newRes);
		return newTe;
	}


	/**
	 * Change writer to reader and add/overwrite reader
	 * @param keyOld The old (to remove) will be changed to reader
	 * @param keyNew
	 * @param wres
	 * @return
	 */
	public TaskEnv change(String keyOld, String keyNew, IndexRes wres) {
		TaskEnv newTe = new TaskEnv();
		newTe.all.putAll(all);
		newTe.writers.putAll(writers);
		// Only a key that is currently a writer is demoted; its writer resource is closed with
		// this instance, and a reader reopened from it takes its place under the same key.
		IndexRes oldw = newTe.writers.remove(keyOld);
		if (oldw != null) {
			newTe.all.remove(keyOld);
			toClose.add(oldw);
			IndexRes oldr = oldw.reopenWriter2Reader();
			newTe.all.put(keyOld, oldr);
		}
		add(newTe, keyNew, wres);
		return newTe;
	}
	
	
	/**
	 * Any previous resource under the key goes to this instance's toClose, not the new one's,
	 * because running tasks of this instance may still read it.
	 */
	private void add(TaskEnv newTe, String key, IndexRes newRes) {
		newTe.writers.remove(key); // do i really should do that?
		IndexRes oldRes = newTe.all.put(key, newRes);
		if (oldRes != null) {
			toClose.add(oldRes);
		}
		// A resource counts as a writer only when it has a writer, so readers never get refresh
		// checks.
		if (newRes.writer() != null) {
			newTe.writers.put(key, newRes);
		}
	}


	/**
	 * Remove instance with given key
	 * @param key
	 * @return null is key doesn't exist, not null otherwise
	 */
	public TaskEnv removeRes(String key) {
		if (all.containsKey(key)) {
			TaskEnv newTe = new TaskEnv();
			newTe.all.putAll(all);
			newTe.writers.putAll(writers);
			newTe.writers.remove(key);
			IndexRes oldRes = newTe.all.remove(key);
			if (oldRes != null) {
				toClose.add(oldRes);
			}
			return newTe;
		}
		return null;
	}

	/**
	 * Set the <code>this</code> object ready for closing.
	 * The real closing will happen when all running tasks finish their job.
	 */
	public void close() {
		// Closing is deferred while tasks run; the last finishT performs it, so no resource is
		// closed under a running task.
		synchronized(tasksMutex) {
			closed = true;
			if (tasks.intValue() == 0) {
				doClose();
			} else {
				closeWhenNecessary = true;
			}
		}
	}

	/**
	 * Set the <code>this</code> object ready for closing.
	 * Also all resources held by this object will be closed.
	 */
	public void closeCompletely() {
		closeCompletely = true;
		close();
	}


	private void doClose() {
		for (IndexRes h : toClose) {
			h.close();
		}
		toClose.clear();
		// Only a complete close releases the live resources in all; otherwise they stay open
		// because the successor instance shares them.
		if (closeCompletely) {
			for (IndexRes h : all.values()) {
				h.close();
			}
		}
		all.clear();
	}



	
	/**
	 * The counter is held across the whole task so a concurrent close waits until it returns.
	 * Returns false, without running the task, when this instance was already swapped out and set
	 * for closing; after a complete close (shut down) tasks still run, on no resources.
	 */
	public boolean runTaskSync(Task task) {
		if (!startT()) {
			return false;
		}
		try {
			task.run(acc);
		} finally {
			finishT();
		}
		return true;
	}

	
	private boolean startT() {
		synchronized(tasksMutex) {
			if (closed && !closeCompletely) {
				return false;
			}
			tasks.incrementAndGet();
			return true;
		}
	}

	private void finishT() {
		synchronized(tasksMutex) {
			tasks.decrementAndGet();
			if (tasks.intValue() == 0 && closeWhenNecessary) {
				doClose();
			}
		}
	}




	public class Accessor {
		private Accessor() {}

		/**
		 * Enumerate elements from the newest to the oldest
		 * @return
		 */
		public Enumeration<IndexRes> elementsDesc() {
			return new Enumeration<IndexRes>() {
				// Iterates keys in descending sorted order; the map is read live, so it is valid
				// only while this instance is not closed.
				final Iterator<String> iter = all.descendingKeySet().iterator();
				
				@Override
				public boolean hasMoreElements() {
					return iter.hasNext();
				}

				@Override
				public IndexRes nextElement() {
					String nextKey = iter.next();
					return all.get(nextKey);
				}
				
			};
		}
	}


}
