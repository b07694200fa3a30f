/*
 * Wraps one Lucene index directory. On construction it opens the directory, records whether an
 * index exists and the modification time of its current segments file, and loads the document
 * count and the min and max of the date field. Those values come from a properties cache file, or,
 * when the cache is missing or stale, from reading the index and rewriting the cache. Callers then
 * get IndexRes handles holding a reader, or a writer plus a near-real-time reader; each handle
 * stays in a shared list until closed. Handle creation, reopening and the refresh after a writer
 * closes run under the LIndexDir monitor, since all of them rewrite the same cached fields.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.config.LWriterConfig;
import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.util.DF;
import com.zalrevan.engine.util.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.SegmentInfos;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.NumericUtils;
import org.apache.lucene.util.Version;

public class LIndexDir {
	private static final Logger LOG = Logger.getLogger(LIndexDir.class);

	/**
	 * Read once from the system property; a missing, non-numeric or non-positive value gives 1, so
	 * "4" yields 4 while "0" or "abc" yield 1.
	 */
	private static final int TERMS_INDEX_DIVISOR;
	static {
		int tid = 1;
		String tidStr = System.getProperty("l.ir.terms_index_divisor");
		if (tidStr != null) {
			try { 
				tid = Integer.parseInt(tidStr);
				if (tid <= 0) {
					tid = 1;
				}
			} catch (NumberFormatException nfe) {
				
			}
		}
		TERMS_INDEX_DIVISOR = tid;
	}
	
	public static final String INFO_EXT = ".idi";
	public static final char COUNT_SEP = '_';
	
	//=====================================================

	public static String calcDirName(String indexDirNameBase, int count) {
		// Count 0 keeps the bare base name, otherwise the count is appended after the separator:
		// base "idx" with 3 gives "idx_3".
		if (count == 0) {
			return indexDirNameBase;
		} else {
			return indexDirNameBase + COUNT_SEP + count;
		}
	}

	// ==================================
	
	public enum State {
		INDEX_EXISTS, 
		INDEX_NOT_EXISTS, 
		FAILED
	}

	private final File dir;
	private final String indexName;
	private final File idi;
	private FSDirectory fsDir;
	
	/**
	 * Synchronized list, because IndexRes.close removes entries without holding the LIndexDir
	 * lock.
	 */
	private final List<IndexRes> reses = new Vector<IndexRes>();
	
	/**
	 * Stays null when no index existed at open time; null makes the cache check fail and makes
	 * saveInfos write nothing.
	 */
	private Long indexDirTime;
	private long minTime;
	private long maxTime;
	private int numDocs;

	/**
	 * Volatile so getState sees updates made under the monitor by other threads; once FAILED,
	 * createReaderRes returns null, while only a successful createWriterRes sets it back to
	 * INDEX_EXISTS.
	 */
	private volatile State state;
	private String errorMsg; // null on good state

	// ==============================================================
	
	public LIndexDir(File dir, String indexName, File idi) {
		this.dir = dir;
		this.indexName = indexName;
		this.idi = idi;
		// init must run first, since the cache check compares the stored timestamp against
		// indexDirTime set there.
		init();
		determinateInfo();
	}

	private void init() {
		try {
			fsDir = FSDirectory.open(dir);
			if (DirectoryReader.indexExists(fsDir)) {
				// The timestamp of the current segments file acts as the version key for the cache
				// file.
				indexDirTime = lastModified(fsDir, dir);
				state = State.INDEX_EXISTS;
			} else {
				state = State.INDEX_NOT_EXISTS;
			}
		} catch (IOException ioe) {
			state = State.FAILED;
			errorMsg = "unable to open indexDir: " + ioe.toString();
			LOG.error(errorMsg);
		}
	}

	private void determinateInfo() {
		// check info cache
		if (!checkInfoFileData()) {
			if (state == State.INDEX_EXISTS) {
				// no cached data found, read infos
				IndexReader reader = null;
				try {
					// open reader
					reader = DirectoryReader.open(fsDir, TERMS_INDEX_DIVISOR);
					gatherAndSaveInfos(reader);
				} catch (IOException ioe) {
					LOG.trace(null, ioe);
				} finally {
					LuceneUtils.close(reader);
				}
			}
		}
	}

	private void gatherAndSaveInfos(IndexReader reader) {
		// gather dates and numDocs
		gatherDates(reader);
		// save
		saveInfos();
	}

	private boolean checkInfoFileData() {
		// The cache counts only when ver is "1", lastModified equals the current segments time,
		// and minTime, maxTime and numDocs all parse; any other case returns false and forces a
		// re-read.
		if (idi.exists()) {
			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(idi)) {
				props.load(in);
			} catch (IOException ioe) {
				LOG.warn("Unable to open indexDir info file: " + idi);
				return false;
			}
			// read infos: ver, lastModified minTime, maxTime, numDocs;
			// check ver
			if ("1".equals(props.getProperty("ver"))) {
				// check lastModified
				Long lastModifiedProp = parseLong(props.getProperty("lastModified"));
				// A null indexDirTime, meaning no index at open time, always rejects the cache.
				if (lastModifiedProp != null && indexDirTime != null) {
					if (lastModifiedProp.longValue() == indexDirTime) {
						// read values, check
						Long minTimeProp = parseLong(props.getProperty("minTime"));
						Long maxTimeProp = parseLong(props.getProperty("maxTime"));
						Integer numDocsProp = parseInt(props.getProperty("numDocs"));
						if (minTimeProp != null && maxTimeProp != null && numDocsProp != null) {
							minTime = minTimeProp;
							maxTime = maxTimeProp;
							numDocs = numDocsProp;
							return true;
						}
					} else {
						// changed
						LOG.warn("Modification date changed (" + indexName + "/" + dir.getName() + ") lastModified:"
								+ DF.gmtStamp(lastModifiedProp) + " read:" + DF.gmtStamp(indexDirTime));
					}
				}
			}
		}
		return false;
	}

	private Long parseLong(String longStr) {
		if (longStr != null) {
			try {
				return Long.parseLong(longStr);
			} catch (NumberFormatException nfe) {
				LOG.trace(null, nfe);
			}
		}
		return null;
	}
	

	private Integer parseInt(String intStr) {
		if (intStr != null) {
			try {
				return Integer.parseInt(intStr);
			} catch (NumberFormatException nfe) {
				LOG.trace(null, nfe);
			}
		}
		return null;
	}

	private void saveInfos() {
		if (idi != null) {
			// Without a segments timestamp no version key exists, so nothing is written and the
			// fields live only in memory.
			if (indexDirTime != null) {
				Properties props = new Properties();
				props.setProperty("ver", "1");
				props.setProperty("lastModified", String.valueOf(indexDirTime));
				props.setProperty("minTime", String.valueOf(minTime));
				props.setProperty("maxTime", String.valueOf(maxTime));
				props.setProperty("numDocs", String.valueOf(numDocs));
				try (FileOutputStream out = new FileOutputStream(idi)) {
					props.store(out, "indexDir info: " + indexName + "/" + dir.getName());
				} catch (IOException ioe) {
					LOG.trace(null, ioe);
				}
			}
		}
	}

	// ==============================================================

	public String getIndexName() {
		return indexName;
	}

	public State getState() {
		return state;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public IndexRes createReaderRes() {
		synchronized (this) {
			// Every call opens a fresh reader and recomputes the infos, so each new handle also
			// refreshes the cached values.
			if (state == State.INDEX_EXISTS) {
				try {
					DirectoryReader reader = DirectoryReader.open(fsDir, TERMS_INDEX_DIVISOR);
					// update info
					gatherAndSaveInfos(reader);
					IndexRes res = new IndexRes(null, reader);
					reses.add(res);
					return res;
				} catch (IOException ioe) {
					state = State.FAILED;
					errorMsg = "unable to attach indexDir as reader: " + ioe.toString();
					LOG.error(errorMsg);
				}
			}
			return null;
		}
	}

	public IndexRes createWriterRes(LWriterConfig cfg) {
		IndexRes res = null;
		synchronized (this) {
			IndexWriter writer = null;
			long st = 0;
			try {
				// create
				Custom1Analyzer analyzer = new Custom1Analyzer();
				// The state is not checked here, so a writer can create an index in a directory
				// that had none.
				IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_4_10_4, analyzer);

				iwc.setWriteLockTimeout(cfg.getWriteLockTimeout());
				iwc.setRAMBufferSizeMB(cfg.getRamBufferSizeMB());
				
				iwc.setReaderTermsIndexDivisor(TERMS_INDEX_DIVISOR);

				st = System.nanoTime();
				writer = new IndexWriter(fsDir, iwc);

				long elapsedTime = TimeUtils.nanoDiffInMs(st, System.nanoTime());
				LOG.debug("IndexWriter(" + fsDir.getDirectory() + ") was created in " + elapsedTime + " ms.");
				// Commits before the reader opens, so the directory holds a segments file even
				// when it started empty.
				writer.commit();
				// Near-real-time reader on the writer, with deletes not applied; if the directory
				// had no index, indexDirTime is still null, so the infos update in memory but no
				// cache file is written.
				DirectoryReader reader = DirectoryReader.open(writer, false);
				// update info
				gatherAndSaveInfos(reader);
				res = new IndexRes(writer, reader);
				reses.add(res);
			} catch (IOException ioe) {
				long elapsedTime = TimeUtils.nanoDiffInMs(st, System.nanoTime());
				state = State.FAILED;
				errorMsg = "unable to attach indexDir as writer(in " + elapsedTime + " ms): " + ioe.toString();
				LOG.error(errorMsg);
				LuceneUtils.close(writer);
			} finally {
				if (res != null && state != State.INDEX_EXISTS) {
					// a successfully attached writer means the index exists now
					state = State.INDEX_EXISTS;
				}
			}
		}
		return res;
	}
	
	public boolean isAttached() {
		// True while any handle from this directory has not been closed.
		return !reses.isEmpty();
	}

	public String dirName() {
		return dir.getName();
	}

	public Long indexLastModified() {
		return indexDirTime;
	}

	public long minTime() {
		return minTime;
	}

	public long maxTime() {
		return maxTime;
	}

	public int numDocs() {
		return numDocs;
	}

	/**
	 * Sets numDocs, which excludes deleted documents, then scans every term of the date field; if
	 * the field has no terms or a bound fails to decode, the previous minTime or maxTime is kept.
	 */
	private void gatherDates(IndexReader reader) {
		if (reader != null) {
			numDocs = reader.numDocs();

			// ======================================
			// read min, max from date field
			try {
				String min = null;
				String max = null;
				
				Terms terms = MultiFields.getTerms(reader, "__logdatetime");
				if (terms != null) {
					TermsEnum termsEnum = terms.iterator(null);
					BytesRef textBr;
					while ((textBr = termsEnum.next()) != null) {
						String text = textBr.utf8ToString();
						// Min and max are chosen by plain string order of the decoded term bytes,
						// not by numeric value.
						if (min == null || min.compareTo(text) > 0) {
							min = text;
						}
						if (max == null || max.compareTo(text) < 0) {
							max = text;
						}
					}
				}
	
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", StaticCfg.US);
				sdf.setTimeZone(StaticCfg.GMT);
				if (min != null) {
					// convert min to Date 
					try {
						// The prefix-coded term is decoded to a long whose decimal digits are read
						// as yyyyMMddHHmmss in GMT, which gives epoch milliseconds.
						long minLong = NumericUtils.prefixCodedToLong(new BytesRef(min));
						String minString = Long.toString(minLong);
						Date lower = sdf.parse(minString);
						// store
						minTime = lower.getTime();
					} catch (ParseException e) {
						LOG.debug(e);
					}
				}
				if (max != null) {
					// convert max to Date
					try {
						long maxLong = NumericUtils.prefixCodedToLong(new BytesRef(max));
						String maxString = Long.toString(maxLong);
						Date upper = sdf.parse(maxString);
						// store
						maxTime = upper.getTime();
					} catch (ParseException e) {
						LOG.debug(e);
					}
				}
			} catch (IOException e1) {
				LOG.debug(e1);
			}
			// ========================================
		}
	}

	// ---- helpers ----
	private static long lastModified(Directory directory, final File dir) throws CorruptIndexException, IOException {
		// Lucene locates the current segments file and doBody returns that file's modification
		// time.
		return ((Long) new SegmentInfos.FindSegmentsFile(directory) {

			@Override
			public Object doBody(String segmentFileName) throws IOException {
				long lastModified = new File(dir, segmentFileName).lastModified();
				return Long.valueOf(lastModified);
			}
		}.run()).longValue();
	}
	
	// ==============================================================
	
	public class IndexRes {
		/**
		 * Null for reader-only handles; a non-null writer makes close refresh the directory infos.
		 */
		private IndexWriter writer = null;
		private DirectoryReader reader;
		private IndexSearcher searcher;

		public IndexRes(IndexWriter writer, DirectoryReader reader) {
			this.writer = writer;
			this.reader = reader;
		}
		
		public boolean intersectsTime(long minTime, long maxTime) {
			// Inclusive overlap test against the directory's current bounds: with a directory
			// range of 100..200, a query of 150..300 matches and 201..300 does not.
			if (maxTime >= LIndexDir.this.minTime && minTime <= LIndexDir.this.maxTime) { 
				return true;
			} else {
				return false;
			}
		}

		public IndexWriter writer() {
			return writer;
		}

		public DirectoryReader reader() {
			return reader;
		}
		
		public String getIndexName() {
			return LIndexDir.this.indexName;
		}

		/**
		 * Created lazily on first use and reused afterwards; synchronized so concurrent callers
		 * share one searcher.
		 */
		public synchronized IndexSearcher searcher() {
			if (searcher == null) {
				searcher = new IndexSearcher(reader);
			}
			return searcher;
		}

		public IndexRes reopenWriter2Writer() {
			IndexRes res;
			synchronized (LIndexDir.this) {
				IndexRes newRes = null;
				if (writer != null) {
					try {
						DirectoryReader ir2 = DirectoryReader.openIfChanged(reader);
						// openIfChanged returns null when nothing changed; then a reader of its own is
						// opened on the writer, as closing this resource closes this reader.
						if (ir2 == null) {
							ir2 = DirectoryReader.open(writer, false);
						}
						LIndexDir.this.gatherAndSaveInfos(ir2);
						newRes = new IndexRes(writer, ir2);
						reses.add(newRes);
						// the writer now belongs to the new res
						writer = null;
					} catch (IOException ioe) {
						state = State.FAILED; // writer state is unstable here !!
						errorMsg = "unable to repoen writer indexDir(2w): " + ioe.toString();
						LOG.error(errorMsg);
					}
				} else {
					LOG.error("unable to reopen writer(2w), writer doesnt exists: " + indexName + "/" + dir.getName());
				}
				res = newRes;
			}
			return res;
		}

		public IndexRes reopenWriter2Reader() {
			IndexRes res;
			synchronized (LIndexDir.this) {
				IndexRes newRes = null;
				if (writer != null) {
					try {
						// The writer is closed before opening a plain directory reader, so the
						// reader sees the index as the writer left it on disk.
						writer.close();
					} catch (IOException e) {
						LOG.error("unable to close indexDir writer: " + indexName + "/" + dir.getName(), e);
					} finally {
						// writer state is unstable here
						writer = null;
					}
					try {
						DirectoryReader newReader = DirectoryReader.open(fsDir, TERMS_INDEX_DIVISOR);
						// update indexDir data: lastModified, save
						indexDirTime = lastModified(fsDir, dir);
						LIndexDir.this.gatherAndSaveInfos(newReader);
						newRes = new IndexRes(null, newReader);
						reses.add(newRes);
					} catch (IOException ioe) {
						state = State.FAILED;
						errorMsg = "unable to repoen writer indexDir(2r): " + ioe.toString();
						LOG.error(errorMsg);
					}
				} else {
					LOG.error("unable to reopen writer(2r), writer doesnt exists: " + indexName + "/" + dir.getName());
				}
				res = newRes;
			}
			return res;
		}

		public void close() {
			searcher = null;
			// close reader
			LuceneUtils.close(reader);
			reader = null;
			// close writer
			boolean refreshInfos = false;
			// Only a handle that owned the writer can have changed the index, so only then are the
			// infos re-read.
			if (writer != null) {
				refreshInfos = true;
			}
			LuceneUtils.close(writer);
			writer = null;
			// indexDir remove from reses
			LIndexDir.this.reses.remove(this);
			if (refreshInfos) {
				// under the dir lock, as the resource creation and reopens update the same infos
				synchronized (LIndexDir.this) {
					IndexReader tmpReader = null;
					try {
						tmpReader = DirectoryReader.open(fsDir, TERMS_INDEX_DIVISOR);
						indexDirTime = lastModified(fsDir, dir);
						LIndexDir.this.gatherAndSaveInfos(tmpReader);
					} catch (IOException ioe) {
						LOG.trace(null, ioe);
					} finally {
						LuceneUtils.close(tmpReader);
					}
				}
			}
		}

	}
}
