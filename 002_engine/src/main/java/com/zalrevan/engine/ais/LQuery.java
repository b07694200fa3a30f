/*
 * Holds a parsed Lucene query, which may be null, plus the modifiers in query order, with flags
 * recording which kinds of modifier occurred.
 */
package com.zalrevan.engine.ais;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.Query;

public class LQuery {
	public final Query query;
	public final List<ResultModifier> mdfrs = new ArrayList<ResultModifier>();

	public boolean occurredPAMdfr = false;
	public boolean occurredTopMdfr = false;

	public LQuery(Query query) {
		this.query = query;
	}

	/**
	 * Links the modifiers through next in list order and ends the chain at closing: [A, B] gives
	 * A→B→closing and returns A, and an empty list returns closing itself.
	 */
	public ResultModifier createChain(ResultModifier closing) {
		ResultModifier prev = null;
		ResultModifier first = null;
		for (ResultModifier mdfr : mdfrs) {
			if (prev != null) {
				prev.next = mdfr;
			} else {
				first = mdfr;
			}
			prev = mdfr;
		}
		if (prev != null) {
			prev.next = closing;
		}
		
		if (first == null) {
			first = closing;
		}
		return first;
	}
}
