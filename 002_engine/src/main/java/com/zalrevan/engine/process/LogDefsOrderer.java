package com.zalrevan.engine.process;

import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.logdefgear.LogDefGear;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Orders registered Logdef gears in a TreeMap keyed by weight, so that
 * frequently matching LogDefGears are tried first.
 * <br>
 * A LogDefGear that matches for the first time is moved from the cold list
 * into the ordered map with weight 1. Each further match raises its weight
 * by one, moving it towards the end of the ordered map, which is checked
 * first.
 */
public class LogDefsOrderer {

	// Matched LogDefGears, grouped into lists by weight;
	// a matching LogDefGear raises its weight by one.
	private final NavigableMap<Integer, List<LogDefGear>> ordered =
			new TreeMap<Integer, List<LogDefGear>>();

	// Logdef gears that have not matched yet go to the cold-list(s):
	private final List<LogDefGear> list1;
	/**
	 * Optional second cold list, tried only when nothing in list1 matched; null when not given.
	 */
	private final List<LogDefGear> list2;

	public LogDefsOrderer(List<LogDefGear> list) {
		this(list, null);
	}

	public LogDefsOrderer(List<LogDefGear> list1, List<LogDefGear> list2) {
		// Copy initial list, to prevent outside manipulation effects:
		this.list1 = new ArrayList<LogDefGear>(list1);

		if (list2 == null) {
			this.list2 = null;
		} else {
			this.list2 = new ArrayList<LogDefGear>(list2);
		}
	}

	/**
	 * Determines the LogDefGear of a log entry and parses it, storing the
	 * match in the entry's logdef (null if none matched).
	 * Goes through the loaded LogDefGear entries in order to match them with
	 * the logged line; synchronized on the whole method to keep the
	 * internal data consistent.
	 */
	public synchronized void determineAndParse(LogEntry logEntry) {

		// Check suited LogDefGear found previously on an ordered map:
		Integer key = checkOrdered(logEntry);
		if (key != null) {
			// logEntry.logdef was set by checkOrdered to the gear that matched at this weight.
			touchOrderedEntry(key, logEntry.logdef);
			return;
		}

		// No suited in the ordered map found,
		// try the cold-list(s):

		// At beginning ordered is empty, every line has to be tried with
		// each stored Logdef. On each match, Logdef will move
		// one step up with its weight in the ordered map:

		logEntry.logdef = checkList(list1, logEntry);

		// Check second list, if it has been defined:
		if (logEntry.logdef == null && list2 != null) {
			// Matches from list2 are inserted into ordered but never removed from list2.
			logEntry.logdef = checkList(list2, logEntry);
		}

		// The log got matched with a LogDefGear from a cold list.
		// It is saved now to the ordered tree map with the first weight:
		if (logEntry.logdef != null) {
			insertToOrdered(1, logEntry.logdef);

			// Remove the match from cold list:
			list1.remove(logEntry.logdef);
		}
	}

	/**
	 * Checks for a LogDefGear matching the logged entry in
	 * the ordered map, that contains all LogDefs that have
	 * already matched before.
	 *
	 * @return the weight of the matching LogDefGear, or null if none matched
	 */
	private Integer checkOrdered(LogEntry logEntry) {

		// Start from the end (highest weight) of ordered:
		for (Integer key : ordered.descendingKeySet()) {
			// Within one weight, gears are tried in list order; the first match wins.
			List<LogDefGear> lts = ordered.get(key);
			logEntry.logdef = checkList(lts, logEntry);
			if (logEntry.logdef != null) {
				return key;
			}
		}
		return null;
	}

	private LogDefGear checkList(List<LogDefGear> list, LogEntry logEntry) {
		for (LogDefGear ldg : list) {
			if (ldg.matchAndParse(logEntry)) {
				return ldg;
			}
		}
		return null;
	}

	private void touchOrderedEntry(Integer key, LogDefGear ldg) {
		// Weight stops growing at Integer.MAX_VALUE, so key + 1 cannot overflow.
		if (key < Integer.MAX_VALUE) {
			Integer nextKey = key + 1;
			List<LogDefGear> ldgs = ordered.get(key);

			// Optimize, if only one to be moved upwards into ordered:
			if (ldgs.size() == 1) {
				// The whole list is reused: with a single element it holds exactly ldg.
				ordered.remove(key);
				if (ordered.get(nextKey) == null) {
					ordered.put(nextKey, ldgs);
				} else {
					// nextKey already has gears, so ldg joins the end of that list; e.g. gears at
					// weights 2 and 3, the one at 2 matches: both then share weight 3.
					ordered.get(nextKey).add(ldg);
				}
			} else {
				// Removing ldg leaves the old weight with at least one gear, so no empty list
				// stays in the map.
				ldgs.remove(ldg);
				insertToOrdered(nextKey, ldg);
			}
		}
	}

	private void insertToOrdered(Integer key, LogDefGear ldg) {
		List<LogDefGear> lts = ordered.get(key);
		if (lts == null) {
			// LinkedList, since gears are removed from and appended to these lists while moving
			// between weights.
			lts = new LinkedList<LogDefGear>();
			ordered.put(key, lts);
		}
		lts.add(ldg);
	}
}
