/*
 * Turns each LogEntry into a Lucene Document and adds it through the IndexWriter of one LIndexDir.
 * The document holds the entry's own fields plus stored internal fields: __timestamp, one _tag per
 * tag, and __file, __offset and __length for finding the raw entry in the store. count starts at
 * the writer's document count and goes up for each successful add, and finish() commits what has
 * been added.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;
import com.zalrevan.engine.entries.StringField;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRefBuilder;
import org.apache.lucene.util.NumericUtils;

public class Indexer {
	
	private static final Logger LOG = Logger.getLogger(Indexer.class);
	
	private final LIndexDir indexDir;
	private final IndexWriter writer;
	
	/**
	 * One builder reused for each encoding. It is cleared before every use so that bytes from
	 * earlier encodings do not remain.
	 */
	private final BytesRefBuilder brb = new BytesRefBuilder();
	
	/**
	 * volatile lets getCount on other threads see the latest value. It is only incremented after
	 * addDocument succeeds.
	 */
	private volatile int count = 0;
	
	public Indexer(LIndexDir indexDir, IndexWriter writer) {
		
		this.indexDir = indexDir;
		this.writer = writer;
		this.count = writer.numDocs();
	}
	
	public LIndexDir indexDir() {
		return this.indexDir;
	}
	
	public int getCount() {
		return this.count;
	}
	
	public void finish() {
		try {
			this.writer.commit();
		} catch (IOException e) {
			// A failed commit is logged as an error, as the documents indexed since the last commit
			// may be lost.
			LOG.error("unable to commit index writer: " + indexDir.getIndexName() + "/" + indexDir.dirName(), e);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void index(LogEntry entry) {
		
		Document document = new Document();
		
		for (String key : entry.getFieldKeys()) {
			
			LogField logField = entry.getField(key);
			if (logField != null) {
				
				// A field whose createLuceneField returns null is skipped without a warning,
				// unlike a missing LogField.
				IndexableField field = logField.createLuceneField(key);
				if (field != null) {
					document.add(field);
				}
			}
			else {
				LOG.warn("Incorrect field '" + key + "' in log entry.");
			}
		}
		
		long timestamp = entry.getTimestamp();
		// A timestamp of zero or less is not stored. Such documents then have an empty timestamp
		// column in IndexService.export.
		if (timestamp > 0) {
			document.add(new StoredField("__timestamp", timestamp));
		}
		for (String tag : entry.getTags()) {
			if (tag != null) {
				document.add(new Field("_tag", tag, StringField.NOTANALYZED_STORED_ON));
			}
		}
		
		document.add(new StoredField("__file", entry.getStorePath()));
		
		this.brb.clear();
		// The offset is stored as its prefix-coded long with shift 0, turned into a string.
		// Readers must decode it with the matching NumericUtils call. __length below uses the int
		// form.
		NumericUtils.longToPrefixCoded(entry.getStoreDataOffset(), 0, this.brb);
		document.add(new StoredField("__offset", this.brb.toBytesRef().utf8ToString()));
		
		this.brb.clear();
		NumericUtils.intToPrefixCoded(entry.getStoreDataLength(), 0, this.brb);
		document.add(new StoredField("__length", this.brb.toBytesRef().utf8ToString()));
		
		try {
			this.writer.addDocument(document);
			this.count++;
		} catch (Exception e) {
			LOG.error(null, e);
		}
	}
	
}
