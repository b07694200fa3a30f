/*
 * Holds a search result as a list of Docs, each a field map plus tags, and turns Docs into
 * Records. A Doc is either built empty by a modifier or copied from a Lucene Document. A
 * Completer, chosen by the end of a modifier chain, fills a SearchResultSetable with a range of
 * docs. SimpleCompleter does this with createRecord for every doc in the range.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.ws.common.IndexField;
import com.zalrevan.engine.ws.result.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;

public class SearchResultHolder  {
	public final List<Doc> docs;
	
	public SearchResultHolder() {
		docs = new ArrayList<Doc>();
	}
	
	public static class Doc {
		public String indexName;
		/**
		 * Values of every _tag field, in document order.
		 */
		public final List<String> tags;
		/**
		 * One value per name; when a name repeats, the later field overwrites the earlier one.
		 */
		public final Map<String, String> fields;

		
		public Doc() {
			tags = new ArrayList<String>();
			fields = new HashMap<String, String>();
		}
		
		public Doc(Document doc, String indexName) {
			tags = new ArrayList<String>();
			fields = new HashMap<String, String>();
			
			this.indexName = indexName;
			
			for (IndexableField field : doc.getFields()) {
				String fieldName = field.name();
	
				if ("_tag".equals(fieldName)) {
					tags.add(field.stringValue());
				} else if ("__offset".equals(fieldName) || "__length".equals(fieldName)) {
					fields.put(fieldName, field.stringValue());
				} else {
					fields.put(fieldName, field.stringValue());
				}
			}			
		}
	}

	public interface Completer {
		public void complete(SearchResultSetable result, SearchResultHolder res, int fromDoc, int toDoc);
	}
	
	public interface SearchResultSetable {
		public void setResultView(String viewName);
		public void setHits(long hits);
		public void addRecord(Record record);
	}

	public static class SimpleCompleter implements Completer {
		private final String viewName;
		private final int hits;
		
		public SimpleCompleter(String viewName, int hits) {
			this.viewName = viewName;
			this.hits = hits;
		}
		
		@Override
		public void complete(SearchResultSetable result, SearchResultHolder res, int fromDoc, int toDoc) {
			result.setResultView(viewName);
			result.setHits(hits);
			
			for (int i = Math.max(0, fromDoc); i <= Math.min(toDoc, res.docs.size() - 1); i++) {
				SearchResultHolder.Doc doc = res.docs.get(i);
				Record record = SearchResultHolder.createRecord(doc);
				result.addRecord(record);
			}			
		}
	}
	
	/**
	 * Names starting with "__" are dropped, except __timestamp, which is exposed as _timestamp;
	 * tags follow the fields. Field order follows HashMap iteration.
	 */
	public static Record createRecord(Doc doc) {
		Record record = new Record();
		for (String fieldName : doc.fields.keySet()) {
			if (fieldName.startsWith("__")) {
				// internal fields are hidden, only the timestamp is exposed
				
				if ("__timestamp".equals(fieldName)) {
					record.getFields().add(new IndexField("_timestamp", doc.fields.get(fieldName)));
				}
				
			} else {
				record.getFields().add(new IndexField(fieldName, doc.fields.get(fieldName)));
			}
		}
		for (String tag : doc.tags) {
			record.getFields().add(new IndexField("_tag", tag));
		}
		return record;
	}

}
