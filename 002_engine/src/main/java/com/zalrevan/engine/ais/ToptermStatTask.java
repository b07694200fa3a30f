/*
 * Ranks index terms by document frequency across the resources of a TaskEnv. A bounded priority
 * queue keeps the top numberOfTerms, and the terms are stored, in reverse of queue order, in a
 * ToptermStatResult read back through getResult. Terms come from the fields that LuceneUtils
 * returns for the descending enumeration of resources. They are taken from one named field, or
 * from all fields when fieldName is null, and are optionally limited to a prefix.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.ws.result.TermStat;
import com.zalrevan.engine.ws.result.ToptermStatResult;

import java.io.IOException;
import java.util.Collections;
import java.util.PriorityQueue;

import org.apache.log4j.Logger;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.PrefixTermsEnum;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.NumericUtils;

public class ToptermStatTask implements Task {
	private final static Logger LOG = Logger.getLogger(ToptermStatTask.class);

	private final String fieldName;
	private final String prefix;
	private final Integer numberOfTerms;
	private final ToptermStatResult result = new ToptermStatResult();

	public ToptermStatTask(String fieldName, Integer numberOfTerms) {
		this(fieldName, null, numberOfTerms);
	}

	/**
	 * Only the terms that start with prefix are ranked; a null prefix takes every term.
	 */
	public ToptermStatTask(String fieldName, String prefix, Integer numberOfTerms) {
		this.fieldName = fieldName;
		this.prefix = prefix;
		this.numberOfTerms = numberOfTerms;
	}


	@Override
	public void run(TaskEnv.Accessor acc) {
		int numot = 0;
		// Null or negative gives 50; zero is kept and means no limit, because eviction below only
		// happens when numot is positive.
		if (numberOfTerms == null || numberOfTerms.intValue() < 0) {
			numot = 50; // hardcoded default value
		} else {
			numot = numberOfTerms;
		}

		// This is only an initial capacity; the queue grows past it when numot is zero or above
		// 50.
		PriorityQueue<TermStat> tsq = new PriorityQueue<TermStat>(51, //default numot + 1
				new RankComparator());
		try {
			Fields fields = LuceneUtils.getFields(acc.elementsDesc());
			if (fields != null) {
				Iterable<String> source;
				if (this.fieldName == null) {
					source = fields;
				} else {
					source = Collections.singletonList(this.fieldName);
				}
				// minFreq is shared across all fields: once the queue overflows, the evicted
				// entry's rank becomes the floor that a later term, in any field, must exceed.
				int minFreq = 0;
				for (String field : source) {
					Terms terms = fields.terms(field);
					if (terms != null) {
						TermsEnum termsEnum = terms.iterator(null);
						if (prefix != null) {
							termsEnum = new PrefixTermsEnum(termsEnum, new BytesRef(prefix));
						}
						BytesRef text;
						while ((text = termsEnum.next()) != null) {
							int freq = termsEnum.docFreq();
							if (freq > minFreq) {
								tsq.add(new TermStat(field, text.utf8ToString(), freq));
								if (numot > 0 && tsq.size() > numot) {
									// poll removes the head as ordered by RankComparator.
									TermStat lowest = tsq.poll();
									minFreq = lowest.getRank();
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			LOG.debug(e);
			// the terms read so far are returned, marked with status -1
			result.setStatus(-1);
		}

		// now we export al results into resulting array and change ordering (desc)
		TermStat[] res = new TermStat[tsq.size()];
		// Each poll takes the current head, and filling res from its end reverses the queue order.
		for (int i = 0; i < res.length; i++) {
			TermStat termStat = tsq.poll();
			// make conversion of byteref to real numeric value
			String field = termStat.getFieldName();
			// These four fields hold prefix-coded numeric terms, decoded here to their int or long
			// value; terms of other fields keep their UTF-8 text.
			if ("__logdate".equals(field) || "__logtime".equals(field)) {
				String text = String.valueOf(NumericUtils.prefixCodedToInt(new BytesRef(termStat.getText())));
				termStat.setText(text);
			} else if ("__logdatetime".equals(field) || "_loadtimestamp".equals(field)) {
				String text = String.valueOf(NumericUtils.prefixCodedToLong(new BytesRef(termStat.getText())));
				termStat.setText(text);
			}
			
			res[res.length - i - 1] = termStat;
		}

		// ... and copy to result object
		for (int i = 0; i < res.length; i++) {
			result.getTermStatList().getTermStat().add(res[i]);
		}
	}



	public ToptermStatResult getResult() {
		return result;
	}



}
