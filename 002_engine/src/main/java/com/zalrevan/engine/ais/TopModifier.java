/*
 * Counts how often each value of one field appears among the documents passed through. On finish
 * it emits up to topn synthetic documents, most frequent first, each carrying the field name, the
 * value and its count. It then finishes the next modifier with the number of distinct values.
 * reset clears the counts so the modifier can be reused.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.ais.SearchResultHolder.Completer;
import com.zalrevan.engine.ais.SearchResultHolder.Doc;
import com.zalrevan.engine.ais.SearchResultHolder.SimpleCompleter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.PriorityQueue;

/**
 * Counts the values of a field and passes on the most frequent ones.
 */
public class TopModifier extends ResultModifier {
	private final String fieldName;
	private final int topn;

	private final Map<String, Long> entries = new HashMap<>();

	public TopModifier(String fieldName, Integer topn) {
		this.fieldName = fieldName;
		// A null, zero or negative topn falls back to 10.
		if (topn == null || topn.intValue() <= 0) {
			this.topn = 10;
		} else {
			this.topn = topn;
		}
	}

	@Override
	public void reset() {
		entries.clear();
	}

	@Override
	public void proc(Doc doc) throws ResultModifyException {
		process(doc);
	}

	@Override
	public Completer finished(Completer completer) throws ResultModifyException {
		Comparator<Entry<String, Long>> ascCmpr = new Comparator<Map.Entry<String, Long>>() {
			@Override
			public int compare(Entry<String, Long> entry1, Entry<String, Long> entry2) {
				if (entry1.getValue() < entry2.getValue()) {
					return -1;
				} else if (entry1.getValue().longValue() == entry2.getValue().longValue()){
					return 0;
				} else {
					return 1;
				}
			}
		};
		
		// cap is the smaller of topn and the number of distinct values; after each insertion the
		// queue holds at most cap entries, with the lowest count at its head.
		int cap = entries.size() < topn ? entries.size() : topn;
		PriorityQueue<Entry<String, Long>> queue = new PriorityQueue<>(cap + 1, ascCmpr);

		long minCnt = 0;
		for (Entry<String, Long> entry : entries.entrySet()) {
			// minCnt is the count of the last evicted entry, and a count not above it never
			// enters. With cap 2 and counts met as a=5, b=3, c=3, d=4, adding c evicts a 3 and
			// sets minCnt to 3. Adding d then evicts the other 3, leaving a and d.
			if (entry.getValue() > minCnt) {
				queue.add(entry);
				if (queue.size() > cap) {
					Entry<String, Long> entry2 = queue.poll();
					minCnt = entry2.getValue();
				}
			}
		}

		// collecting entries in ascending order, then emitting them in descending order
		LinkedList<Entry<String, Long>> entryList = new LinkedList<>();
		while (!queue.isEmpty()) {
			entryList.add(queue.poll());
		}
		Iterator<Entry<String, Long>> iterator = entryList.descendingIterator();
		while (iterator.hasNext()) {
			Entry<String, Long> entry = iterator.next();
			Doc doc = new Doc();
			doc.fields.put("fieldName", fieldName);
			doc.fields.put("fieldNameValue", entry.getKey());
			doc.fields.put("count", String.valueOf(entry.getValue()));
			next.proc(doc);
		}

		// The completer reports the number of distinct counted values, not how many documents were
		// emitted.
		return next.finished(new SimpleCompleter("top", entries.size()));
	}


	private void process(Doc doc) {
		String fieldValue = doc.fields.get(fieldName);
		// Documents lacking the field are not counted.
		if (fieldValue == null) {
			return;
		}
		Long value = entries.get(fieldValue);
		if (value == null) {
			entries.put(fieldValue, 1L);
		} else {
			entries.put(fieldValue, value + 1);
		}
	}




}
