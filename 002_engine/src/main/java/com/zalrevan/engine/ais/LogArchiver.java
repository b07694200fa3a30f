package com.zalrevan.engine.ais;

import com.zalrevan.engine.config.LWriterConfig;
import com.zalrevan.engine.entries.LogEntry;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Archives log entries: stores each raw line in the log store and indexes the entry, with the
 * reference to its stored line, in the entry's target index. Index dirs are named after the
 * rolling period (LIndexDir.calcDirName) and raw files after their index dir (FileStorage), so
 * both roll together; the limits of RollingCfg roll them earlier.
 */
public class LogArchiver {
	private static final Logger LOG = Logger.getLogger(LogArchiver.class);

	private final IndexController iCtrllr;
	private final LWriterConfig writerConfig;
	private final TaskEnvManager teMgr;
	private final RollingCfg rollingCfg;
	private final FileStorage fileStorage;

	/**
	 * Writing targets by target index name, made on the first entry for that name.
	 */
	private final Map<String, Target> targets = new HashMap<String, Target>();

	public LogArchiver(IndexController iCtrllr, LWriterConfig writerConfig, File logstoreDir,
			TaskEnvManager teMgr, RollingCfg rollingCfg) {
		this.iCtrllr = iCtrllr;
		this.writerConfig = writerConfig;
		this.teMgr = teMgr;
		this.rollingCfg = rollingCfg;
		this.fileStorage = new FileStorage(logstoreDir);
	}

	/**
	 * Called by every processor thread; entries of one index are archived one at a time.
	 *
	 * @throws IOException when the raw file or the index writer cannot be opened
	 */
	public void process(LogEntry entry) throws IOException {
		// getTarget locks the archiver only for the lookup. The entry is then processed under the
		// target's own lock, so different indexes are archived in parallel.
		getTarget(entry.targetIndex).process(entry);
	}

	/**
	 * Entries without target index go to the default index, and so do those naming an index
	 * that does not exist.
	 */
	private synchronized Target getTarget(String indexName) {
		String name = indexName == null ? IndexController.DEFAULT_DIRNAME : indexName;
		Target target = targets.get(name);
		if (target == null) {
			LIndex index = iCtrllr.getIndex(name);
			if (index == null) {
				LOG.warn("No index '" + name + "', its entries go to the default index.");
				// The unknown name is mapped to the default index's Target, so both names share
				// one Target and its lock. The warning is logged once per name.
				target = getTarget(IndexController.DEFAULT_DIRNAME);
			} else {
				target = new Target(index);
			}
			targets.put(name, target);
		}
		return target;
	}

	/**
	 * Commits the index writers and closes the raw files, then waits for their compression. The
	 * writers themselves are closed by TaskEnvManager.shutDown.
	 */
	public void shutDown() {
		// Targets are closed under the archiver lock so no new target can be added meanwhile.
		// Waiting for compression happens outside the lock.
		synchronized (this) {
			for (Target target : targets.values()) {
				target.close();
			}
		}
		fileStorage.waitForCompThreads();
		LOG.info("LogArchiver stopped");
	}

	/**
	 * A limit of 0 or less is off.
	 */
	private static boolean limitReached(long value, long limit) {
		// E.g. a limit of 1000 rolls when the count reaches 1000; a limit of 0 never rolls.
		return limit > 0 && value >= limit;
	}

	/**
	 * The index dir and raw file being written for one index.
	 */
	private class Target {
		private final LIndex index;
		private Indexer indexer;
		/**
		 * Start of the next rolling period; the index dir is changed at the first entry after it.
		 */
		private long rollTime;
		private FileStorage.FileStore store;

		Target(LIndex index) {
			this.index = index;
		}

		/**
		 * Entries of one index are stored and indexed in call order under this lock, so raw
		 * offsets and index docs stay in step.
		 */
		synchronized void process(LogEntry entry) throws IOException {
			long now = System.currentTimeMillis();
			if (indexer == null || now >= rollTime
					|| limitReached(indexer.getCount(), rollingCfg.getIndexDocNumLimit())) {
				// The index dir is rolled before the store: rolling closes the store, so the check
				// below then opens a file named after the new dir.
				rollIndexDir(now);
			}
			if (store == null
					|| limitReached(store.getCount(), rollingCfg.getRawEntryNumLimit())
					|| limitReached(store.getFileSize(), rollingCfg.getRawFileSizeThreshold())) {
				rollStore();
			}
			// Storing sets the entry's file, offset and length, which the index document keeps.
			store.store(entry);
			indexer.index(entry);
		}

		private void rollIndexDir(long now) throws IOException {
			RollingFreq freq = rollingCfg.getIndexRollingFreq();
			LIndexDir current = indexer == null ? null : indexer.indexDir();
			// The dir being written is passed as the one to skip, so a doc-limit roll never picks
			// it again.
			LIndexDir indexDir = findIndexDir(freq.periodName(now), current);
			Indexer newIndexer;
			if (current == null) {
				newIndexer = teMgr.attachAsWriter(indexDir, writerConfig);
			} else {
				// The old writer is turned into a reader, so its entries stay searchable.
				newIndexer = teMgr.attachAsWriter(current, indexDir, writerConfig);
			}
			// indexer, rollTime and store are not changed before this point, so the next entry
			// retries the roll.
			if (newIndexer == null) {
				throw new IOException("Unable to attach index dir as writer: " + index.dirName() + "/"
						+ indexDir.dirName() + " (" + indexDir.getErrorMsg() + ")");
			}
			LOG.info("Writing index dir: " + index.dirName() + "/" + indexDir.dirName());
			indexer = newIndexer;
			// Counted from now, not from the old rollTime, so after a gap of several periods the
			// next roll is at the end of the current one. E.g. daily at 10:00 gives 00:00 of the
			// next day, GMT.
			rollTime = freq.nextRollTime(now);
			// raw files are named after their index dir, so a new dir needs a new file
			closeStore();
		}

		/**
		 * The first dir of the period, counting base, base_1, base_2..., that is new or still
		 * below the doc limit; the dir just filled is skipped, as its cached count lags behind.
		 */
		private LIndexDir findIndexDir(String base, LIndexDir filled) {
			// Ends at the first unused name at the latest.
			for (int count = 0;; count++) {
				String dirName = LIndexDir.calcDirName(base, count);
				LIndexDir indexDir = index.getIndexDir(dirName);
				if (indexDir == null) {
					return index.getOrCreateIndexDir(dirName);
				}
				if (indexDir != filled && indexDir.getState() != LIndexDir.State.FAILED
						&& !limitReached(indexDir.numDocs(), rollingCfg.getIndexDocNumLimit())) {
					return indexDir;
				}
			}
		}

		private void rollStore() throws IOException {
			closeStore();
			// indexer is set here, because process always rolls the index dir before the store.
			store = fileStorage.create(index.dirName(), indexer.indexDir().dirName());
		}

		private void closeStore() {
			if (store != null) {
				store.close();
				store = null;
			}
		}

		synchronized void close() {
			if (indexer != null) {
				indexer.finish();
			}
			closeStore();
		}
	}

}
