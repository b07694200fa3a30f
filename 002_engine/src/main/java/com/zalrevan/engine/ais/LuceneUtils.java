package com.zalrevan.engine.ais;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.ReaderSlice;

/**
 * Small helpers around Lucene readers and writers.
 */
public final class LuceneUtils {
	private static final Logger LOG = Logger.getLogger(LuceneUtils.class);

	/**
	 * Closes a reader or writer; null is ignored and a failure is only logged.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// Close failures are not acted upon, so they are logged only at debug level.
				LOG.debug(null, e);
			}
		}
	}

	/**
	 * Joins the fields of every resource's reader into one view, so a term's docFreq is summed
	 * over all index dirs. Returns null when no reader has any field.
	 */
	public static Fields getFields(Enumeration<LIndexDir.IndexRes> reses) throws IOException {
		List<Fields> subs = new ArrayList<Fields>();
		List<ReaderSlice> slices = new ArrayList<ReaderSlice>();
		int docBase = 0;
		while (reses.hasMoreElements()) {
			LIndexDir.IndexRes res = reses.nextElement();
			if (res == null || res.reader() == null) {
				continue;
			}
			Fields fields = MultiFields.getFields(res.reader());
			if (fields != null) {
				// The slice index is subs.size() before the add, so each slice points at its own
				// Fields.
				slices.add(new ReaderSlice(docBase, res.reader().maxDoc(), subs.size()));
				subs.add(fields);
			}
			// docBase advances for every reader, including those without fields, so slice starts
			// match the doc numbers across all dirs. E.g. maxDocs 10, 5 (no fields) and 7 give
			// slices starting at 0 and 15.
			docBase += res.reader().maxDoc();
		}
		if (subs.isEmpty()) {
			return null;
		}
		return new MultiFields(subs.toArray(new Fields[subs.size()]), slices.toArray(new ReaderSlice[slices.size()]));
	}

	private LuceneUtils() {
	}

}
