/*
 * Keeps the searches of each client session and serves index statistics and index administration.
 * searchBySes maps a session to its searches by id; search() stops and drops a session's earlier
 * searches, then registers and starts a new SearchJob under a random id. getSearch resolves that
 * session and id pair for the metadata, result, timeline, stop, delete and export calls.
 * Statistics run as tasks through TaskEnvManager.runTaskSync, and index listing, creation,
 * deletion, attach and detach go through IndexController and the LIndex and LIndexDir objects it
 * returns.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.util.DF;
import com.zalrevan.engine.ws.common.IndexField;
import com.zalrevan.engine.ws.common.IndexFieldList;
import com.zalrevan.engine.ws.result.DateRangeResult;
import com.zalrevan.engine.ws.result.FileResult;
import com.zalrevan.engine.ws.result.IndexDirInfo;
import com.zalrevan.engine.ws.result.IndexDirListResult;
import com.zalrevan.engine.ws.result.IndexDocStatResult;
import com.zalrevan.engine.ws.result.IndexFieldStatResult;
import com.zalrevan.engine.ws.result.IndexInfo;
import com.zalrevan.engine.ws.result.IndexListResult;
import com.zalrevan.engine.ws.result.Record;
import com.zalrevan.engine.ws.result.RecordSet;
import com.zalrevan.engine.ws.result.Result;
import com.zalrevan.engine.ws.result.SearchMetaDataResult;
import com.zalrevan.engine.ws.result.SearchResult;
import com.zalrevan.engine.ws.result.SearchResultResult;
import com.zalrevan.engine.ws.result.SearchTimelineResult;
import com.zalrevan.engine.ws.result.SuggestSearchResult;
import com.zalrevan.engine.ws.result.ToptermStatResult;
import com.zalrevan.engine.wsm.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

public class IndexService {

	private static final Logger LOG = Logger.getLogger(IndexService.class);

	/**
	 * WeakHashMap is not thread-safe, so every access is made while holding its lock, and a
	 * session's entry goes away once nothing else holds that Session strongly. The inner maps are
	 * ConcurrentHashMaps, so callers can read and write them after the lock is released.
	 */
	private final Map<Session, Map<String, SearchJob>> searchBySes = new WeakHashMap<>();
	private final IndexController iCtrllr;
	private final TaskEnvManager teMgr;
	private final File storeDir;
	
	public IndexService(IndexController iCtrllr, TaskEnvManager teMgr, File storeDir) {
		this.iCtrllr = iCtrllr;
		this.teMgr= teMgr;
		this.storeDir = storeDir;
	}
	
	/**
	 * The job gets row bounds but is neither started nor put in searchBySes, so getSearch and the
	 * other session calls cannot reach it.
	 */
	public SearchJob newSearchJob(String query, String sortBy, Long fromDate, Long toDate, int startRow, int endRow) throws SearchJobInitException {
		return new SearchJob(this.teMgr, this.storeDir, query, sortBy, fromDate, toDate, startRow, endRow);
	}
	
	/**
	 * Builds a gzipped, semicolon-separated CSV from a finished search's held result. Status -1
	 * means no such search, -4 stopping or stopped, -2 any other unfinished state, -3 no
	 * documents, and -5 a compression I/O failure.
	 */
	public FileResult export(Session ses, String searchId, int startRow, int endRow, String sortBy, Long fromDate, Long toDate, int timeZone) {
		
		FileResult svr = new FileResult();
		
		SearchJob search = getSearch(ses, searchId);
		
		if (search == null) {
			svr.setStatus(-1);
			return svr;
		}
		
		if (search.getState() == SearchJob.S_STOPPING || search.getState() == SearchJob.S_STOPPED) {
			svr.setStatus(-4);
			return svr;
		}
		// Only a finished search leads on to export. Stopping and stopped get their own status so
		// callers can tell them apart from the other states.
		if (search.getState() != SearchJob.S_FINISHED) {
			svr.setStatus(-2);
			return svr;
		}
		
		SearchResultHolder res = search.resGet();
		if (res == null || res.docs.size() <= 0) {
			svr.setStatus(-3);
			return svr;
		}
		
		// The name carries a GMT stamp of the current time and the .csv.gz extension, matching the
		// gzip content type.
		svr.setFileName("search_result_export_" + DF.gmtStamp(System.currentTimeMillis())+ ".csv.gz");
		svr.setFileContentType("application/x-gzip");
		
		StringBuilder row = new StringBuilder();
		// Timestamps are formatted in GMT unless a non-zero offset is given. The first zone ID for
		// the negated offset is then used, or a zone of just that offset when no ID has it.
		Calendar cal = Calendar.getInstance(StaticCfg.GMT);
		if (timeZone != 0) {
			// getAvailableIDs takes an offset in milliseconds, so the sign of timeZone is flipped.
			// For example, -3600000 selects the first zone ID at UTC+1.
			String[] tzIds = TimeZone.getAvailableIDs(timeZone * -1);
			cal = Calendar.getInstance(tzIds.length > 0 ? TimeZone.getTimeZone(tzIds[0]) : new SimpleTimeZone(timeZone * -1, "custom"));
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip;
		try {
			gzip = new GZIPOutputStream(out);
		} catch (IOException e) {
			LOG.error("csv compression init failed", e);
			svr.setStatus(-5);
			return svr;
		}
		
		// The column set is the union over all documents. It is a HashSet, so column order is the
		// set's iteration order. This is the same for the header and for every row because the set
		// is not changed after this loop.
		Set<String> fieldNames = new HashSet<>();
		
		for (SearchResultHolder.Doc doc : res.docs) {
			// Tags are kept apart from the fields, in doc.tags
			if (!doc.tags.isEmpty()) {
				fieldNames.add("_tag");
			}
			for (String fieldName : doc.fields.keySet()) {
				// Internal fields starting with "__" are left out, except __timestamp, which the
				// header names "_timestamp" and whose value is written formatted.
				if (fieldName.startsWith("__")) {
					if ("__timestamp".equals(fieldName)) {
						fieldNames.add("__timestamp");
					}
					continue;
				}
				fieldNames.add(fieldName);
			}
		}
		
		boolean firstField = true;
		for (String fieldName : fieldNames) {
			if (firstField) {
				firstField = false;
			}
			else {
				row.append(';');
			}
			
			if ("__timestamp".equals(fieldName)) {
				appendEscaped(row, "_timestamp");
				continue;
			}
			
			appendEscaped(row, fieldName);
		}
		row.append("\r\n");
		try {
			// getBytes uses the platform default charset, so non-ASCII values depend on the JVM's
			// encoding.
			gzip.write(row.toString().getBytes());
		} catch (IOException e) {
			LOG.error("csv compression failed", e);
			svr.setStatus(-5);
			return svr;
		}
		
		StringBuilder tags = new StringBuilder();
		for (SearchResultHolder.Doc doc : res.docs) {

			row.setLength(0);
			
			// If __timestamp is missing or is not a number, this stays null and the column is
			// written as an empty quoted value.
			String timestampGMT = null;
			String timestampStr = doc.fields.get("__timestamp");
			if (timestampStr != null) {
				try {
					cal.setTimeInMillis(Long.parseLong(timestampStr));
					// The result is year-month-day hour:minute:second.milliseconds in the calendar
					// chosen above, GMT unless timeZone is non-zero.
					timestampGMT = String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", cal);
				}
				catch (NumberFormatException e) {}
			}
			
			for (String fieldName : fieldNames) {
				
				// appendEscaped always writes at least two quote characters, so after the first
				// column the row is non-empty and every later column gets a leading separator.
				if (row.length() > 0) {
					row.append(';');
				}
				
				if ("__timestamp".equals(fieldName)) {
					appendEscaped(row, timestampGMT);
					continue;
				}
				if ("_tag".equals(fieldName)) {
					// tags is one buffer reused across documents, reset for each one. Tags a and b
					// become "a:b".
					tags.setLength(0);
					for (String tag : doc.tags) {
						if (tags.length() > 0) {
							tags.append(":");
						}
						tags.append(tag);
					}
					appendEscaped(row, tags.toString());
					continue;
				}
				
				appendEscaped(row, doc.fields.get(fieldName));
			}
			
			row.append("\r\n");
			try {
				gzip.write(row.toString().getBytes());
			} catch (IOException e) {
				LOG.error("csv compression failed", e);
				svr.setStatus(-5);
				return svr;
			}
		}
		
		try {
			// Closing writes the gzip trailer. Reading out before that would give truncated data.
			gzip.close();
		} catch (IOException e) {
			LOG.error("closing csv compression failed", e);
			svr.setStatus(-5);
			return svr;
		}
		
		svr.setFileContent(out.toByteArray());

		return svr;
	}
	
	/**
	 * Wraps the value in double quotes and puts a backslash before each embedded quote, so say
	 * "hi" becomes "say \"hi\"". A null value becomes "".
	 */
	private void appendEscaped(StringBuilder sbd, String value) {
		sbd.append('"');
		if (value != null) {
			sbd.append(value.replace("\"", "\\\""));
		}
		sbd.append('"');
	}
	
	/**
	 * Earlier searches of the session are stopped and removed before the new one is made. If
	 * construction fails, they stay removed, the status takes the exception's code, and no search
	 * id is set.
	 */
	public SearchResult search(Session ses, String requestedSearchId, String query, String sortBy, Long fromDate, Long toDate) {
		
		SearchResult res = new SearchResult();
		String searchId = UUID.randomUUID().toString();

		Map<String, SearchJob> searches
			= null;
		synchronized (searchBySes) {
			searches = searchBySes.get(ses);
			if (searches == null) {
				searches = new ConcurrentHashMap<String, SearchJob>();
				searchBySes.put(ses, searches);
			}
			else {
				// Removing entries while iterating the key set is allowed because the map is a
				// ConcurrentHashMap.
				for (String sid : searches.keySet()) {
					
					SearchJob search = searches.get(sid);
					search.stop();
					searches.remove(sid);
				}
			}
		}
		
		SearchJob search;
		try {
			// The job is built and started outside the searchBySes lock, so a slow setup does not
			// block other sessions.
			search = new SearchJob(this.teMgr, this.storeDir, query, sortBy, fromDate, toDate);
		} catch (SearchJobInitException e) {
			res.setStatus(e.getCode());
			return res;
		}
		search.start();

		// The id is registered only after start(), so a lookup never finds a job that has not been
		// started.
		searches.put(searchId, search);

		res.setSearchId(searchId);
		return res;
	}
	
	/**
	 * Returns null for a null id, for a session with no searches, or for an unknown id. Callers
	 * turn that into status -1 or skip the action.
	 */
	public SearchJob getSearch(Session ses, String searchId) {
		
		if (searchId != null) {
			
			Map<String, SearchJob> searches
				= null;
			synchronized (searchBySes) {
				searches = searchBySes.get(ses);
			}
			
			if (searches != null) {
				return searches.get(searchId);
			}
		}
		
		return null;
	}
	
	public SearchMetaDataResult getSearchMetaData(Session ses, String searchId) {
		
		SearchMetaDataResult res = new SearchMetaDataResult();
		
		SearchJob search = getSearch(ses, searchId);
		if (search != null) {

			search.fillMetaDatas(res);
			
			return res;
		}
		
		res.setStatus(-1);
		return res;
	}
	
	public SearchResultResult getSearchResult(Session ses, String searchId, int startRow, int endRow) {
		
		SearchResultResult res = new SearchResultResult();

		SearchJob search = getSearch(ses, searchId);
		if (search != null) {
			
			search.fillMetaDatas(res);
			
			search.fillRecords(res, startRow, endRow);

			// This cleanup runs after fillRecords, because it works on the records that call
			// filled in.
			replaceNullChars(res);
			
			return res;
		}
		
		res.setStatus(-1);
		return res;
	}
	
	// Replaces NUL and ETX characters in field values with spaces
	private static void replaceNullChars(SearchResultResult res) {
		RecordSet recSet = res.getData();
		if (recSet != null) {
			List<Record> recList = recSet.getRecord();
			if (recList != null) {
				for (Record record : recList) {
					IndexFieldList ifl = record.getFields();
					if (ifl != null) {
						List<IndexField> fields = ifl.getField();
						if (fields != null) {
							for (IndexField field : fields) {
								String value = field.getValue();
								if (value != null) {
									if (value.indexOf('\0', 0) > -1) {
										field.setValue(value.replace('\0', ' '));
									}
									// This check uses the original value, but the replacement
									// reads field.getValue(), so the NUL replacement done just
									// before is kept.
									if (value.indexOf(3, 0) > -1) {
										field.setValue(field.getValue().replace((char)3, ' '));
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	public SearchTimelineResult getSearchTimeline(Session ses, String searchId, int millis) {
		
		SearchTimelineResult res = new SearchTimelineResult();

		SearchJob search = getSearch(ses, searchId);
		if (search != null) {
			
			search.fillTimeline(res, millis);
			
			return res;
		}
		
		res.setStatus(-1);
		return res;
	}
	
	/**
	 * Stopping leaves the job registered, so its state and any results stay readable until
	 * deleteSearch. The method always returns null.
	 */
	public String stopSearch(Session ses, String searchId) {
		
		SearchJob search = getSearch(ses, searchId);
		if (search != null) {
			search.stop();
		}
		
		return null;
	}
	
	/**
	 * Removes the search, and also the session's entry once its map is empty, all under the lock
	 * so that search() cannot add to a map at the same time as it is dropped.
	 */
	public String deleteSearch(Session ses, String searchId) {

		synchronized (searchBySes) {
			
			Map<String, SearchJob> searches = searchBySes.get(ses);
			if (searches != null) {
				
				SearchJob search = searches.get(searchId);
				if (search != null) {
					
					search.stop();
					searches.remove(searchId);
					
					if (searches.isEmpty()) {
						searchBySes.remove(ses);
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * runTaskSync returns only after the task has run, so the result can be read right away.
	 */
	public IndexDocStatResult getIndexDocStat() {
		
		IndexDocStatTask idst = new IndexDocStatTask();
		this.teMgr.runTaskSync(idst);

		return idst.getResult();
	}
	
	public IndexFieldStatResult getIndexFieldStat() {
		
		IndexFieldStatTask ifst = new IndexFieldStatTask();
		this.teMgr.runTaskSync(ifst);
		
		return ifst.getResult();
	}
	
	public ToptermStatResult getToptermStat(String fieldName, Integer numberOfTerms) {
		
		ToptermStatTask tst = new ToptermStatTask(fieldName, numberOfTerms);
		this.teMgr.runTaskSync(tst);
		
		return tst.getResult();
	}
	
	/**
	 * The terms of the field that start with inputTerm, most frequent first.
	 */
	public SuggestSearchResult suggestSearch(String fieldName, String inputTerm, Integer numberOfTerms) {
		
		// The prefix form of ToptermStatTask is used, and its term list and status are copied into
		// the suggestion result.
		ToptermStatTask tst = new ToptermStatTask(fieldName, inputTerm, numberOfTerms);
		this.teMgr.runTaskSync(tst);
		
		SuggestSearchResult ssr = new SuggestSearchResult();
		ssr.setTermStatList(tst.getResult().getTermStatList());
		ssr.setStatus(tst.getResult().getStatus());
		return ssr;
	}
	
	public DateRangeResult getDateRange() {
		
		DateRangeResult drr = new DateRangeResult();
		
		// Only the default index is used. If it holds no dated events, both bounds are 0 and the
		// Dates are built from 0 milliseconds.
		IndexInfo iid = this.iCtrllr.getDefault().calcInfo();
		drr.setLowerTime(iid.getFirstEventDate());
		drr.setLower(new Date(iid.getFirstEventDate()));
		drr.setUpperTime(iid.getLastEventDate());
		drr.setUpper(new Date(iid.getLastEventDate()));

		return drr;
	}
	
	/**
	 * The order is default, audit and internal, then the user indexes in the order the controller
	 * returns them.
	 */
	public IndexListResult getIndexList() {
		
		IndexListResult ilr = new IndexListResult();
		
		{
			IndexInfo iid = this.iCtrllr.getDefault().calcInfo();
			ilr.getIndex().add(iid);
		}
		{
			IndexInfo iia = this.iCtrllr.getAudit().calcInfo();
			ilr.getIndex().add(iia);
		}
		{
			IndexInfo iii = this.iCtrllr.getInternal().calcInfo();
			ilr.getIndex().add(iii);
		}
		
		for (LIndex index : this.iCtrllr.getUserIndexes()) {
			IndexInfo indexInfo = index.calcInfo(); 
			ilr.getIndex().add(indexInfo);
		}
		
		return ilr;
	}
	
	public IndexDirListResult getIndexDirList(String indexName) {

		IndexDirListResult idlr = new IndexDirListResult();
		
		LIndex index = this.iCtrllr.getIndex(indexName);
		if (index == null) {
			idlr.setStatus(-1);
			return idlr;
		}
		
		for (LIndexDir id : index.getIndexDirs()) {
			IndexDirInfo idi = new IndexDirInfo();
			idi.setName(id.dirName());
			idi.setEventCount(id.numDocs());
			idi.setFirstEventDate(id.minTime());
			idi.setLastEventDate(id.maxTime());
			// Attached is checked first, so a FAILED state shows only for directories that are not
			// attached.
			if (id.isAttached()) {
				idi.setState("attached");
			}
			else if (id.getState() == LIndexDir.State.FAILED) {
				idi.setState("failed");
				idi.setErrorText(id.getErrorMsg());
			}
			else {
				idi.setState("detached");
			}
			idlr.getIndexDir().add(idi);
		}
		
		return idlr;
	}
	
	public Result createIndex(String indexName) {
		
		Result result = new Result();
		// Any refusal by the controller becomes status -1. The reason is not passed on.
		if (!this.iCtrllr.createIndex(indexName)) {
			result.setStatus(-1);
		}
		return result;
	}
	
	public Result deleteIndex(String indexName) {
		
		Result result = new Result();
		if (!this.iCtrllr.deleteIndex(indexName)) {
			result.setStatus(-1);
		}
		return result;
	}
	
	public Result attachIndexDir(String indexName, String indexDirName) {
		
		Result result = new Result();
		
		LIndex index = this.iCtrllr.getIndex(indexName);
		if (index == null) {
			result.setStatus(-1);
			return result;
		}
		
		LIndexDir indexDir = index.getIndexDir(indexDirName);
		if (indexDir == null) {
			// -1 means an unknown index and -2 an unknown directory within it.
			result.setStatus(-2);
			return result;
		}
		
		// Locking the LIndexDir makes the check and the attach one step against detachIndexDir,
		// which locks the same object. Attaching a directory that is already attached still
		// returns success.
		synchronized (indexDir) {
			if (!indexDir.isAttached()) {
				this.teMgr.attachAsReader(indexDir);
			}
		}
		
		return result;
	}
	
	public Result detachIndexDir(String indexName, String indexDirName) {
		
		Result result = new Result();
		
		LIndex index = this.iCtrllr.getIndex(indexName);
		if (index == null) {
			result.setStatus(-1);
			return result;
		}
		
		LIndexDir indexDir = index.getIndexDir(indexDirName);
		if (indexDir == null) {
			result.setStatus(-2);
			return result;
		}
		
		synchronized (indexDir) {
			if (indexDir.isAttached()) {
				this.teMgr.detach(indexDir);
			}
			else {
				// Unlike attach, detaching a directory that is not attached is reported as -3.
				result.setStatus(-3);
			}
		}
		
		return result;
	}

}
