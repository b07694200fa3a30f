package com.zalrevan.engine.ais;

import com.zalrevan.engine.collector.dtp.Lp.LogMessage;
import com.zalrevan.engine.entries.KC;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reads back the raw lines of search hits from the log store. Requests are gathered by add and
 * addPb, then collect opens each data file once and reads its pieces in offset order.
 */
public class RawCollector {
	private static final Logger LOG = Logger.getLogger(RawCollector.class);

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Receives the raw line as a field of the record.
	 */
	public interface FieldList {
		public void addField(String fieldName, String fieldValue);
	}

	private final File storeDir;

	/**
	 * Pieces grouped by "indexName/fileName", in the order files were first asked for.
	 */
	private final Map<String, List<Piece>> pieces = new LinkedHashMap<String, List<Piece>>();

	public RawCollector(File storeDir) {
		this.storeDir = storeDir;
	}

	public void add(String indexName, String fileName, long offset, int length, FieldList fieldList) {
		put(new Piece(indexName, fileName, offset, length, fieldList, false));
	}

	/**
	 * The stored bytes are a protobuf LogMessage; its text form becomes the raw field.
	 */
	public void addPb(String indexName, String fileName, long offset, int length, FieldList fieldList) {
		put(new Piece(indexName, fileName, offset, length, fieldList, true));
	}

	private void put(Piece piece) {
		// Hits without a stored file (the store failed) have nothing to read.
		if (piece.fileName == null) {
			return;
		}
		// The index name is part of the key, so files with the same name in different indexes are
		// read separately.
		String key = piece.indexName + '/' + piece.fileName;
		List<Piece> list = pieces.get(key);
		if (list == null) {
			list = new ArrayList<Piece>();
			pieces.put(key, list);
		}
		list.add(piece);
	}

	/**
	 * Reads every requested piece and adds it to its field list; a file that cannot be read is
	 * logged and its pieces are left without raw field.
	 */
	public void collect() {
		for (List<Piece> list : pieces.values()) {
			// The sort is stable, so pieces at the same offset keep their request order and all
			// receive the same text.
			Collections.sort(list);
			// A list is made only when its first piece is added, so it is never empty.
			Piece first = list.get(0);
			InputStream is = null;
			try {
				is = FileStorageCompress.getStream(new File(storeDir, first.indexName), first.fileName);
				// Sorted by offset, so a compressed stream is read forward only once.
				long pos = 0;
				Piece last = null;
				String lastText = null;
				for (Piece piece : list) {
					if (last != null && piece.offset == last.offset) {
						// the same entry asked again: the stream is already past it
						piece.fieldList.addField(KC._raw, lastText);
						continue;
					}
					// pos is the stream position just after the last piece read.
					skipFully(is, piece.offset - pos);
					byte[] bytes = new byte[piece.length];
					readFully(is, bytes);
					pos = piece.offset + piece.length;
					last = piece;
					lastText = toText(piece, bytes);
					piece.fieldList.addField(KC._raw, lastText);
				}
			} catch (IOException e) {
				// The remaining pieces of this file get no raw field; other files are still read.
				LOG.warn("Unable to read raw data: " + first.indexName + "/" + first.fileName, e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						LOG.trace(null, e);
					}
				}
			}
		}
		// Requests are dropped, including after a failure, so the collector can gather a new
		// batch.
		pieces.clear();
	}

	private String toText(Piece piece, byte[] bytes) throws IOException {
		if (piece.pb) {
			// A protobuf parse failure is an IOException, so a bad piece ends the reading of its
			// whole file.
			return LogMessage.parseFrom(bytes).toString();
		}
		return new String(bytes, UTF8);
	}

	private static void skipFully(InputStream is, long n) throws IOException {
		long left = n;
		while (left > 0) {
			long skipped = is.skip(left);
			if (skipped <= 0) {
				// skip may stop short without reaching the end; a read tells which
				if (is.read() == -1) {
					throw new IOException("Unexpected end of raw file");
				}
				// The byte just read counts as one skipped.
				skipped = 1;
			}
			left -= skipped;
		}
	}

	private static void readFully(InputStream is, byte[] bytes) throws IOException {
		int off = 0;
		while (off < bytes.length) {
			// read may return fewer bytes than asked, so the loop runs until the array is full. A
			// length of 0 reads nothing.
			int read = is.read(bytes, off, bytes.length - off);
			if (read == -1) {
				throw new IOException("Unexpected end of raw file");
			}
			off += read;
		}
	}

	private static class Piece implements Comparable<Piece> {
		private final String indexName;
		private final String fileName;
		private final long offset;
		private final int length;
		private final FieldList fieldList;
		private final boolean pb;

		Piece(String indexName, String fileName, long offset, int length, FieldList fieldList, boolean pb) {
			this.indexName = indexName;
			this.fileName = fileName;
			this.offset = offset;
			this.length = length;
			this.fieldList = fieldList;
			this.pb = pb;
		}

		@Override
		public int compareTo(Piece other) {
			// Pieces at equal offsets compare equal, which the duplicate check in collect relies
			// on.
			return Long.compare(offset, other.offset);
		}
	}

}
