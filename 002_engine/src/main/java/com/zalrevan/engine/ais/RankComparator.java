package com.zalrevan.engine.ais;

import com.zalrevan.engine.ws.result.TermStat;

import java.util.Comparator;

/**
 * Orders term stats by ascending rank, so a priority queue using it polls the lowest rank first.
 */
public class RankComparator implements Comparator<TermStat> {

	@Override
	public int compare(TermStat ts1, TermStat ts2) {
		// Integer.compare cannot overflow, unlike subtracting far-apart ranks.
		return Integer.compare(ts1.getRank(), ts2.getRank());
	}

}
