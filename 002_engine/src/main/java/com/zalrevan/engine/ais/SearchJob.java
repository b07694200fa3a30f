/*
 * Runs one Lucene query over several index directories and builds a paged, modifier-processed
 * result from their merged hits. The constructor parses the query and fixes the date range, the
 * hit limit and the sort before the job can run. start() runs the search task, which appends one
 * TopDocs per index under resMutex. resGet, fillRecords and fillTimeline call checkDatas, which
 * rebuilds resDatas whenever more TopDocs exist than were last merged. state moves from NEW to
 * INITED to PROCESSING and ends as STOPPED or FINISHED, and procFinished waits on procLock for
 * that end.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.util.TimeUtils;
import com.zalrevan.engine.ws.result.Record;
import com.zalrevan.engine.ws.result.SearchMetaDataResult;
import com.zalrevan.engine.ws.result.SearchResultResult;
import com.zalrevan.engine.ws.result.SearchTimelineResult;
import com.zalrevan.engine.ws.result.TimelineData;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.search.FilteredQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeFilter;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.NumericUtils;

/**
* Handles search tasks.
* 
* The search runs in its own thread as a task of the TaskEnvManager and
* searches the index directories that intersect the requested time range.
* The per-index results are merged lazily into a SearchResultHolder when
* records, the timeline or the result itself are requested.
*/
public class SearchJob {

	private static final Logger LOG = Logger.getLogger(SearchJob.class);

	/**
	 * STOPPING is entered only from PROCESSING through stop(); STOPPED and FINISHED are both
	 * final.
	 */
	public static final int S_NEW = 0;
	public static final int S_INITED = 1;
	public static final int S_PROCESSING = 2;
	public static final int S_STOPPING = 3;
	public static final int S_STOPPED = 4;
	public static final int S_FINISHED = 5;

	private final TaskEnvManager teMgr;
	private final File storeDir;

	private final String queryString;
	private LQuery lQuery;
	private final Long fromDate;
	private final Long toDate;
	/**
	 * Limit on hits taken from each index and kept after the merge; set in init.
	 */
	private int maxHits;
	/**
	 * Set only by the row-range constructor; startRow and endRow are then inclusive positions
	 * counted after the modifier chain.
	 */
	private boolean filterResults = false;
	private int startRow;
	private int endRow;
	
	private Thread thread;

	/**
	 * Epoch milliseconds written by the search task and used to compute the search time.
	 */
	private volatile Long startDate;
	private volatile Long endDate;

	private volatile int state = S_NEW;

	/**
	 * hits sums totalHits over the searched indexes, so it can exceed the number of documents
	 * kept; scanned sums their document counts.
	 */
	private volatile long hits = 0;
	private volatile long scanned = 0;

	//lucene classes
	private Query searchQuery;

	private Sort sort;
	/**
	 * resIrs and resTds grow in step, so the position of a TopDocs in the merge array matches its
	 * index in resIrs.
	 */
	private final List<LIndexDir.IndexRes> resIrs = Collections.synchronizedList(new LinkedList<LIndexDir.IndexRes>());
	private final List<TopDocs> resTds = new LinkedList<TopDocs>();

	private final Object resMutex = new Object();
	private int resDatasVer = 0; //number of TopDocs already merged into resDatas
	private SearchResultHolder resDatas;
	/**
	 * Completer returned by the modifier chain during the last rebuild; fillRecords uses it to
	 * turn docs into records.
	 */
	private SearchResultHolder.Completer completer;

	
	public SearchJob(TaskEnvManager teMgr,
			File storeDir,
			String queryString,
			String sortBy,
			Long fromDate,
			Long toDate) throws SearchJobInitException {
		this.teMgr = teMgr;
		this.storeDir = storeDir;
		this.queryString = queryString;
		this.fromDate = fromDate;
		this.toDate = toDate;
		init(sortBy);
	}
	
	public SearchJob(TaskEnvManager teMgr,
			File storeDir,
			String queryString,
			String sortBy,
			Long fromDate,
			Long toDate,
			int startRow,
			int endRow) throws SearchJobInitException {
		this.teMgr = teMgr;
		this.storeDir = storeDir;
		this.queryString = queryString;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.startRow = startRow;
		this.endRow = endRow;
		this.filterResults = true;
		init(sortBy);
	}

	/**
	 * Query parsing comes first because the range query, hit limit and sort all depend on lQuery.
	 */
	private void init(String sortBy) throws SearchJobInitException {
		try {
			lQuery = LQueryParser.parse(queryString);
		} catch (LQueryParseException e) {
			LOG.info(e.getMessage());
			throw new SearchJobInitException(3, "Unable to parse query: " + queryString, e);
		}

		// A null bound leaves that side open; for example, fromDate alone gives an inclusive lower
		// bound with no upper bound.
		Long lowerTerm = null;
		boolean includeLower = false;
		if (fromDate != null) {
			lowerTerm = toLogDateTime(fromDate);
			includeLower = true;
		}

		Long upperTerm = null;
		boolean includeUpper = false;
		if (toDate != null) {
			upperTerm = toLogDateTime(toDate);
			includeUpper = true;
		}

		// With no text query, the date range itself becomes the query; otherwise it filters the
		// text query.
		if (lQuery.query == null) {
			searchQuery = NumericRangeQuery.newLongRange("__logdatetime", 64, lowerTerm, upperTerm, includeLower, includeUpper);
		} else {
			NumericRangeFilter<Long> nrf = NumericRangeFilter.newLongRange("__logdatetime", 64, 
					lowerTerm, upperTerm, 
					includeLower, includeUpper);
			
			searchQuery = new FilteredQuery(lQuery.query, nrf);
		}
		

		// Modifier queries keep the larger limit, while a row range keeps only endRow + 1 hits;
		// for example, rows 0 to 49 give 50, and an endRow below 0 gives 0.
		maxHits = SearchStaticCfg.SEARCH_MAXHITS;
		if (lQuery.occurredPAMdfr || lQuery.occurredTopMdfr) {
			maxHits = SearchStaticCfg.SEARCH_MAXHITSCAT2;
		} else {
			if (filterResults) {
				maxHits = Math.max(0, endRow + 1);
			}
		}

		// When occurredPAMdfr is set, hits are always ordered by __logdatetime and then
		// _loadtimestamp, and sortBy is ignored.
		if (lQuery.occurredPAMdfr) {
			SortField sortField = new SortField("__logdatetime", SortField.Type.LONG);
			SortField sortField2 = new SortField("_loadtimestamp", SortField.Type.LONG);
			sort = new Sort(sortField, sortField2);
		} else {
			boolean desc = false;
			String sortFieldName;
			// A leading "-" selects a descending sort; for example, "-_loadtimestamp" sorts
			// _loadtimestamp as a descending long.
			if (sortBy == null) {
				sortFieldName = "__logdatetime";
			} else if (sortBy.startsWith("-")) {
				desc = true;
				sortFieldName = sortBy.substring(1);
			} else {
				sortFieldName = sortBy;
			}
			
			SortField sortField;
			// Known date and time fields get numeric sort types; any other field name is sorted as
			// a string.
			if ("__logdate".equals(sortFieldName) || "__logtime".equals(sortFieldName)) {
				sortField = new SortField(sortFieldName, SortField.Type.INT, desc);
			} else if ("__logdatetime".equals(sortFieldName)) {
				sortField = new SortField(sortFieldName, SortField.Type.LONG, desc);
			} else if ("_loadtimestamp".equals(sortFieldName)) {
				sortField = new SortField(sortFieldName, SortField.Type.LONG, desc);
			} else {
				sortField = new SortField(sortFieldName, SortField.Type.STRING, desc);
			}
			sort = new Sort(sortField);
		}

		state = S_INITED;
	}

	/**
	 * Encodes the GMT time as the number yyyyMMddHHmmss to match __logdatetime values; for
	 * example, 1000 ms gives 19700101 * 1000000 + 1 = 19700101000001.
	 */
	private long toLogDateTime(long time) {
		Calendar cal = Calendar.getInstance(StaticCfg.GMT);
		cal.setTimeInMillis(time);

		long dateValue = cal.get(Calendar.YEAR) * 10000L;
		dateValue += (cal.get(Calendar.MONTH) + 1) * 100;
		dateValue += cal.get(Calendar.DAY_OF_MONTH);
		
		int timeValue = cal.get(Calendar.HOUR_OF_DAY) * 10000;		
		timeValue += cal.get(Calendar.MINUTE) * 100;
		timeValue += cal.get(Calendar.SECOND);

		long datetimeValue = dateValue;
		datetimeValue *= 1000000L;
		datetimeValue += timeValue;
		
		return datetimeValue;
	}

	public long getHits() {
		return hits;
	}

	public int getState() {
		return state;
	}

	private String getStateString() {
		switch (state) {
		case S_NEW:
			return "NEW";
		case S_INITED:
			return "INITED";
		case S_PROCESSING:
			return "PROCESSING";
		case S_STOPPING:
			return "STOPPING";
		case S_STOPPED:
			return "STOPPED";
		case S_FINISHED:
			return "FINISHED";
		}
		return "";
	}

	/**
	 * Returns null until at least one index result has been merged.
	 */
	public SearchResultHolder resGet() {
		SearchResultHolder resTmp = null;
		synchronized (resMutex) {
			checkDatas();
			resTmp = resDatas;
		}
		return resTmp;
	}

	/**
	 * While the search is still running, the elapsed time is measured up to now; before it starts,
	 * nothing is set.
	 */
	private void updateSearchTime(SearchMetaDataResult res) {
		if (startDate != null) {
			long now = System.currentTimeMillis();
			if (endDate == null) {
				res.setSearchTime(now - startDate);
			} else {
				res.setSearchTime(endDate - startDate);
			}
		}
	}

	public void fillMetaDatas(SearchMetaDataResult res) {
		res.setQuery(queryString);
		res.setFromDate(fromDate);
		res.setToDate(toDate);
		res.setStartDate(startDate);
		res.setState(getStateString());
		res.setHits(hits);
		res.setScanned(scanned);
		updateSearchTime(res);
	}

	public void fillRecords(SearchResultResult res, int fromDoc, int toDoc) {
		SearchResultHolder resTmp = null;
		SearchResultHolder.Completer completerTmp = null;

		synchronized (resMutex) {
			checkDatas();
			if (resDatas == null) {
				return;
			}
			res.setHits(hits);
			res.setScanned(scanned);
			resTmp = resDatas;
			completerTmp = completer;
		}
		updateSearchTime(res);
		
		if (completerTmp != null) {
			completerTmp.complete(res, resTmp, fromDoc, toDoc);
		}
		
		int srow = Math.max(fromDoc, 0);
		res.setStartRow(srow);
		res.setEndRow(srow + res.getData().getRecord().size() - 1);
	}

	public void fillTimeline(SearchTimelineResult res, int millis) {
		// The bucket must be at least 100 ms and divide a day of 86,400,000 ms evenly; for
		// example, 3,600,000 passes, while 7,000,000 gives status -2.
		if (millis < 100) {
			res.setStatus(-3);
			return;
		}
		int day = 1000*60*60*24;
		if (day % millis != 0) {
			res.setStatus(-2);
			return;
		}
		SearchResultHolder resTmp = null;

		synchronized (resMutex) {
			checkDatas();
			resTmp = resDatas;
		}
		
		SortedMap<Long, Integer> timeline = new TreeMap<Long, Integer>();
		
		if (resTmp != null) {
			for (SearchResultHolder.Doc doc : resTmp.docs) {
				String tsf = doc.fields.get("__timestamp");
				if (tsf != null) {
					try {
						long time = Long.parseLong(tsf);
						// Floors each timestamp to its bucket start; for example, 125,000 with a
						// bucket of 60,000 becomes 120,000.
						time = time / millis;
						time = time * millis; 
						Integer count = timeline.get(time);
						if (count == null) {
							timeline.put(time, 1);
						} else {
							timeline.put(time, count.intValue() + 1);
						}
					} catch (NumberFormatException e) {
						LOG.debug("", e);
					}
				}
			}
		}
		
		// The TreeMap yields buckets in ascending time order; buckets with no documents are not
		// emitted.
		for (Map.Entry<Long, Integer> entry : timeline.entrySet()) {
			Long t = entry.getKey();
			Integer count = entry.getValue();
			
			if (count != null) {
				TimelineData tld = new TimelineData();
				tld.setT(t);
				tld.setV(count);
				
				res.getData().getRec().add(tld);
			}
		}
	}

	/**
	 * Synchronized with the null check, so only the first call starts a thread and the job runs at
	 * most once.
	 */
	public synchronized void start() {
		if (thread == null) {
			thread = new Thread(taskRunner, "SearchJob");
			thread.start();
		}
	}

	private final Runnable taskRunner = new Runnable() {
		@Override
		public void run() {
			teMgr.runTaskSync(searchTask);
		}
	};
	
	private final Task searchTask = new Task() {
		@Override
		public void run(TaskEnv.Accessor acc) {
			startDate = System.currentTimeMillis();
			state = S_PROCESSING;
			try {
				// Null dates widen to 0 through Long.MAX_VALUE for the index overlap test.
				long from = 0;
				long to = Long.MAX_VALUE;

				if (fromDate != null) {
					from = fromDate;
				}
				if (toDate != null) {
					to = toDate;
				}

				try {
					Enumeration<LIndexDir.IndexRes> indexes = acc.elementsDesc();
					// The loop ends early once stop() changes state; a search already running on
					// an index still completes.
					while (indexes.hasMoreElements() && state == S_PROCESSING) {
						LIndexDir.IndexRes res = indexes.nextElement();

						if (res.intersectsTime(from, to)) {
							try {
								IndexSearcher searcher = res.searcher();

								TopDocs td;
								if (sort == null) {
									td = searcher.search(searchQuery, maxHits);
								} else {
									td = searcher.search(searchQuery, maxHits, sort);
								}

								// Adding to both lists and both counters under resMutex keeps
								// resIrs and resTds aligned for a concurrent checkDatas.
								synchronized (resMutex) {
									resIrs.add(res);
									resTds.add(td);
									hits += td.totalHits;
									scanned += res.reader().numDocs();
								}
							} catch (IOException e) {
								LOG.warn("", e);
							}
						}
					}
				}
				finally {
					// Runs even after a failure, so endDate is fixed and whatever was collected
					// gets merged.
					endDate = System.currentTimeMillis();
					checkDatas();
				}
			}
			finally {
				// A stop request ends as STOPPED; any other ending, including an exception, ends
				// as FINISHED, and then procFinished waiters are woken.
				if (state == S_STOPPING) {
					state = S_STOPPED;
				} else {
					state = S_FINISHED;
				}
				synchronized (procLock) {
					procLock.notifyAll();
				}
			}
		}
	};

	private final Object procLock = new Object();

	/**
	 * Returns true once the job has ended; otherwise waits up to timeoutMs, where 0 means no limit
	 * under Object.wait.
	 */
	public boolean procFinished(long timeoutMs) {
		if (state == S_STOPPED || state == S_FINISHED) {
			return true;
		} else {
			synchronized (procLock) {
				try {
					// checked again under the lock, as the task notifies under it once done
					if (state != S_STOPPED && state != S_FINISHED) {
						procLock.wait(timeoutMs);
					}
				} catch (InterruptedException e) { }				
			}
			return state == S_STOPPED || state == S_FINISHED;
		}
	}

	private void checkDatas() {
		synchronized (resMutex) {
			if (resDatasVer != resTds.size()) {
				rebuildDatas();
			}
		}
	}

	/**
	 * Runs only under resMutex via checkDatas. Every rebuild merges all TopDocs into at most
	 * maxHits hits and replays them from the start.
	 */
	private void rebuildDatas() {
		final SearchResultHolder res = new SearchResultHolder();
        TopDocs[] tdss = resTds.toArray(new TopDocs[resTds.size()]);

        TopDocs tds;
        try {
        	// A failed merge leaves the old result and version in place, so the next check
        	// retries.
        	tds = TopDocs.merge(sort, maxHits, tdss);
        } catch (IOException e) {
        	LOG.warn("", e);
        	return;
        }
        
		ResultModifier finalRM;
		// The row window counts documents that reach the end of the chain; for example, startRow
		// 10 and endRow 19 keep the 11th through 20th.
		if (filterResults) {
			finalRM = new ResultModifier() {
				private int cnt = 0;
				@Override
				public void reset() {
				}
				@Override
				public void proc(SearchResultHolder.Doc doc) throws ResultModifyException {
					if ((startRow <= cnt) && (cnt <= endRow)) {
						res.docs.add(doc);
					}
					cnt++;
				}
				@Override
				public SearchResultHolder.Completer finished(SearchResultHolder.Completer completer) {
					return completer;
				}
			};
		} else {
			finalRM = new ResultModifier() {
				@Override
				public void reset() {}
				@Override
				public void proc(SearchResultHolder.Doc doc) throws ResultModifyException {
					res.docs.add(doc);
				}
				@Override
				public SearchResultHolder.Completer finished(SearchResultHolder.Completer completer) {
					return completer;
				}
			};
		}
		
		// Modifiers are reset because each rebuild pushes every merged document through them
		// again.
		ResultModifier first = lQuery.createChain(finalRM);
		for (ResultModifier mdfr : lQuery.mdfrs) {
			mdfr.reset();
		}

		try {
			long startTime = System.nanoTime();
			
			for (int i = 0; i < tds.scoreDocs.length; i++) {
				try {
					ScoreDoc scoreDoc = tds.scoreDocs[i];
					// shardIndex is the TopDocs position in tdss, which is the same position in
					// resIrs.
					LIndexDir.IndexRes indexRes = resIrs.get(scoreDoc.shardIndex);
					Document doc = indexRes.searcher().doc(scoreDoc.doc);
					
					first.proc(new SearchResultHolder.Doc(doc, indexRes.getIndexName()));
				} catch (CorruptIndexException e) {
					LOG.debug(e);
				} catch (IOException e) {
					LOG.debug(e);
				}
			}

			// Starts from a completer that reports the merged total hits; each modifier's finished
			// may wrap or replace it.
			completer = new SearchJobCompleter(tds.totalHits, storeDir);
			completer = first.finished(completer);
			
			LOG.debug("Processed search result in " + TimeUtils.nanoDiffInMs(startTime, System.nanoTime()) + " ms.");
		} catch (ResultModifyException e) {
			LOG.error(e);
		}
        
		// The version advances even after a ResultModifyException, so a partial result stays until
		// more TopDocs arrive.
		resDatasVer = resTds.size();
		resDatas = res; 
	}
	
	public class SearchJobCompleter implements SearchResultHolder.Completer {
		private final int totalHits;
		private final File storeDir;
		
		public SearchJobCompleter(int totalHits, File storeDir) {
			this.totalHits = totalHits;
			this.storeDir = storeDir;
		}
		
		@Override
		public void complete(SearchResultHolder.SearchResultSetable result, SearchResultHolder res, int fromDoc, int toDoc) {
			result.setResultView("search");
			result.setHits(totalHits);			
			long startTime = System.nanoTime();
			
			RawCollector rawColl = new RawCollector(storeDir);
			
			for (int i = Math.max(0, fromDoc); i <= Math.min(toDoc, res.docs.size() - 1); i++) {
				SearchResultHolder.Doc doc = res.docs.get(i);
				Record record = SearchResultHolder.createRecord(doc);
				
				String fileName = doc.fields.get("__file");
				// __offset and __length hold Lucene prefix-coded numbers as strings and are
				// decoded here.
				long offset = NumericUtils.prefixCodedToLong(new BytesRef(doc.fields.get("__offset")));
				int length = NumericUtils.prefixCodedToInt(new BytesRef(doc.fields.get("__length"))); 

		    	// The two protobuf raw types are queued through addPb; all other raw types go
		    	// through add.
		    	if ("protobuf".equals(doc.fields.get("__rawtype")) || "protobuftest".equals(doc.fields.get("__rawtype"))) {
		    		rawColl.addPb(doc.indexName, fileName, offset, length, record);
		    	} else {
		    		rawColl.add(doc.indexName, fileName, offset, length, record);
		    	}
				result.addRecord(record);
			}
			
			rawColl.collect();
			
			LOG.debug("Raw log collected in " + TimeUtils.nanoDiffInMs(startTime, System.nanoTime()) + " ms.");			
		}
	}

	/**
	 * Only changes the flag, which the search loop checks between indexes; before start or after
	 * the end it does nothing.
	 */
	public void stop() {
		if (state == S_PROCESSING) {
			state = S_STOPPING;
		}
	}
}
