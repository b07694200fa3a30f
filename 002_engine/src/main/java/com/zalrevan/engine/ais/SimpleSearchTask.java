package com.zalrevan.engine.ais;

import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.ws.result.Record;
import com.zalrevan.engine.ws.result.SimpleSearchResult;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.FilteredQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeFilter;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.NumericUtils;

/**
 * Holds one query's parameters. run fills the result, and getResult then returns it.
 */
public class SimpleSearchTask implements Task {
    private static final Logger LOG = Logger.getLogger(SimpleSearchTask.class);

    private final File storeDir;
    private final String luceneQuery;
    private final int startRow;
    private final int endRow;
    private final String sortBy;
    private final Long fromDate;
    private final Long toDate;
    private final int maxRows;

    private final SimpleSearchResult result = new SimpleSearchResult();

    public SimpleSearchTask(File storeDir, String luceneQuery, int startRow, int endRow, String sortBy, Long fromDate, Long toDate, int maxRows) {
        this.storeDir = storeDir;
        this.luceneQuery = luceneQuery;
        this.startRow = startRow;
        this.endRow = endRow;
        this.sortBy = sortBy;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.maxRows = maxRows;
    }
    
    @Override
    public void run(TaskEnv.Accessor acc) {
        IndexSearcher searcher;
        // When both dates are given, a reader limited to that range is requested and wrapped in a
        // new searcher. Otherwise the accessor's shared reader and searcher are used. A status of
        // -1 means no reader was returned, and -2 means no shared searcher was available.
        if(fromDate != null && toDate != null) {
            IndexReader reader = acc.getReader(fromDate.longValue(), toDate.longValue());
            if(reader == null) {
                result.setStatus(-1);
                return;
            }
            searcher = new IndexSearcher(reader);
        } else {
            IndexReader reader = acc.getReader();
            if(reader == null) {
                result.setStatus(-1);
                return;
            }
        
            searcher = acc.getSearcher();
            if(searcher == null) {
                result.setStatus(-2);
                return;
            }
        }
        
        LQuery lQuery;
        try {
            lQuery = LQueryParser.parse(luceneQuery);
        } catch (LQueryParseException e) {
            LOG.debug("Unable to parse lucene query: " + luceneQuery, e);
            // Status -3 marks query text that LQueryParser rejected. The search is not run.
            result.setStatus(-3);
            return;
        }
        Query query;
        Long lowerTerm = null;
        boolean includeLower = false;
        // A null bound leaves that side of the __logdatetime range open. Given bounds are
        // inclusive and converted to the 14-digit yyyyMMddHHmmss form.
        if(fromDate != null) {
            lowerTerm = toLogDateTime(fromDate);
            includeLower = true;
        }
        Long upperTerm = null;
        boolean includeUpper = false;
        if(toDate != null) {
            upperTerm = toLogDateTime(toDate);
            includeUpper = true;
        }
        // Without a query part, the date range is the whole query. Otherwise it becomes a filter
        // over the parsed query.
        if(lQuery.query == null) {
            query = NumericRangeQuery.newLongRange("__logdatetime", 64, lowerTerm, upperTerm, includeLower, includeUpper);
        } else {
        	NumericRangeFilter<Long> nrf = NumericRangeFilter.newLongRange("__logdatetime", 64, lowerTerm, upperTerm, includeLower, includeUpper);
            query = new FilteredQuery(lQuery.query, nrf);
        }
        
        int num;
        // Either modifier type fetches up to 10000000 hits so the modifiers see the full result.
        // Otherwise only enough hits are fetched to reach endRow. For example, startRow 20, endRow
        // 29 and maxRows 100 give min(30, 120), which is 30 hits.
        if(lQuery.occurredPAMdfr || lQuery.occurredTopMdfr) {
            num = 10000000;
        } else {
            num = Math.min(endRow+1, startRow+maxRows);
        }

        Sort sort = null;
        // This modifier forces chronological order with _loadtimestamp as a tie-breaker, and any
        // sortBy value is ignored.
        if(lQuery.occurredPAMdfr) { //force sort by __logdatetime/_loadtimestamp
            SortField sortField = new SortField("__logdatetime", SortField.STRING);
            SortField sortField2 = new SortField("_loadtimestamp", SortField.LONG);
            sort = new Sort(new SortField[] {sortField, sortField2});
        } else if(sortBy != null) {
            boolean desc = false;
            String sortFieldName = null;
            // A leading "-" means descending, so "-_loadtimestamp" sorts that field newest first.
            if (sortBy.startsWith("-")) {
                desc = true;
                sortFieldName = sortBy.substring(1);
            } else {
                sortFieldName = sortBy;
            }
            SortField sortField;
            // The sort type follows the field's known kind, and unknown fields sort as strings.
            if("__logdate".equals(sortFieldName) || "__logtime".equals(sortFieldName)) {
                sortField = new SortField(sortFieldName, SortField.INT, desc);
            } else if("__logdatetime".equals(sortFieldName)) {
                sortField = new SortField(sortFieldName, SortField.STRING, desc);
            } else if("_loadtimestamp".equals(sortFieldName)) {
                sortField = new SortField(sortFieldName, SortField.LONG, desc);
            } else {
                sortField = new SortField(sortFieldName, SortField.STRING, desc);
            }
            // Sorting by __logdatetime adds _loadtimestamp in the same direction to order equal
            // timestamps.
            if("__logdatetime".equals(sortFieldName)) {
                SortField sortField2 = new SortField("_loadtimestamp", SortField.LONG, desc);
                sort = new Sort(new SortField[] {sortField, sortField2});
            } else {
                sort = new Sort(sortField);
            }
        }

        TopDocs topDocs;
        try {
            long startTime = System.currentTimeMillis();
            if(sort == null) {
                topDocs = searcher.search(query, null, num);
            } else {
                topDocs = searcher.search(query, null, num, sort);
            }
            // The time recorded covers only the Lucene search, not loading the documents or
            // building the records.
            result.setSearchTime(System.currentTimeMillis() - startTime);
            result.setResultView("search");
        } catch (IOException e) {
            LOG.error(e);
            // Status -4 means the search itself failed with an IOException.
            result.setStatus(-4);
            return;
        }

        final SearchResultHolder res = new SearchResultHolder();
        
        // The last link of the chain keeps docs whose position in the stream it receives is
        // between startRow and endRow inclusive. cnt counts the docs that reach this link, not the
        // raw hits.
        ResultModifier finalRM = new ResultModifier() {
            private int cnt = 0;
            
            @Override
            public void reset() {
            }
            
            @Override
            public void proc(SearchResultHolder.Doc doc) throws ResultModifyException {
                if(startRow <= cnt && cnt <= endRow) {
                    res.docs.add(doc);
                }
                cnt++;
            }

            @Override
            public SearchResultHolder.Completer finished(SearchResultHolder.Completer completer) {
                return completer;
            }
        };
        
        // Builds the chain of the query's modifiers ending at finalRM, then resets each modifier
        // before any doc is fed in.
        ResultModifier first = lQuery.createChain(finalRM);

        for(ResultModifier mdfr : lQuery.mdfrs) {
            mdfr.reset();
        }

        try {
            for (int i = 0; i < topDocs.scoreDocs.length; i++) {
                // A doc that cannot be read is logged and skipped, so it never reaches the chain
                // and does not advance the row count.
                try {
                    Document doc = searcher.doc(topDocs.scoreDocs[i].doc);
                    first.proc(new SearchResultHolder.Doc(doc, "default"));
                } catch (CorruptIndexException e) {
                    LOG.debug(e);
                } catch (IOException e) {
                    LOG.debug(e);
                }
            }
            
            // Each modifier's finished step may replace the completer or return null, and null
            // means no records are added.
            SearchResultHolder.Completer completer = new SimpleSearchCompleter(topDocs.totalHits, storeDir);
            completer = first.finished(completer);
            if(completer != null) {
                completer.complete(result, res, 0, res.docs.size());
            }
            
            result.setStartRow(startRow);
            // The end row is derived from the records actually added. For example, startRow 20
            // with 10 records gives 29, and with no records it gives 19.
            result.setEndRow(startRow + result.getData().getRecord().size() - 1);
        } catch (ResultModifyException e) {
            LOG.error(e);
            // Status -5 means a modifier failed, so the rows are partial or missing.
            result.setStatus(-5);
        }
    }

    //Converts a millisecond timestamp to the yyyyMMddHHmmss (GMT) long value of __logdatetime.
    private long toLogDateTime(long time) {
        Calendar cal = Calendar.getInstance(StaticCfg.GMT);
        cal.setTimeInMillis(time);
        int dateValue = cal.get(Calendar.YEAR) * 10000;
        dateValue += (cal.get(Calendar.MONTH) + 1) * 100;
        dateValue += cal.get(Calendar.DAY_OF_MONTH);
        int timeValue = cal.get(Calendar.HOUR_OF_DAY) * 10000;
        timeValue += cal.get(Calendar.MINUTE) * 100;
        timeValue += cal.get(Calendar.SECOND);
        // yyyyMMdd times 1000000 plus HHmmss gives a 14-digit number, which is beyond the int
        // range. That is why the value is widened to long before the multiply.
        long datetimeValue = dateValue;
        datetimeValue *= 1000000;
        datetimeValue += timeValue;
        return datetimeValue;
    }
    
    /**
     * Fills a result from the kept docs. The hit count reported is the search's totalHits, not the
     * number of rows returned. Each doc becomes a Record and is registered with a RawCollector by
     * its index, file, offset and length.
     */
    public class SimpleSearchCompleter implements SearchResultHolder.Completer {
        private final int totalHits;
        private final File storeDir;

        public SimpleSearchCompleter(int totalHits, File storeDir) {
            this.totalHits = totalHits;
            this.storeDir = storeDir;
        }
        
        @Override
        public void complete(SearchResultHolder.SearchResultSetable result, SearchResultHolder res, int fromDoc, int toDoc) {
            result.setResultView("search");
            result.setHits(totalHits);
            RawCollector rawColl = new RawCollector(storeDir);
            for(SearchResultHolder.Doc doc : res.docs) {
                Record record = SearchResultHolder.createRecord(doc);
                String fileName = doc.fields.get("__file");
                // __offset and __length are stored in Lucene's prefix-coded numeric form and are
                // decoded back to long and int here.
                long offset = NumericUtils.prefixCodedToLong(doc.fields.get("__offset"));
                int length = NumericUtils.prefixCodedToInt(doc.fields.get("__length"));
                rawColl.add(doc.indexName, fileName, offset, length, record);
                result.addRecord(record);
            }
            // collect runs once, after every record in res has been registered and added to the
            // result.
            rawColl.collect();
        }
    }

    public SimpleSearchResult getResult() {
        return result;
    }
}
