/*
 * Reads both hit limits once, at class load, from system properties through OptionUtils.toSize,
 * and clamps each to the range 100 to Integer.MAX_VALUE. The defaults are 50000 and 100000000.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.util.OptionUtils;

public final class SearchStaticCfg {
	
	public static int SEARCH_MAXHITS; //Hits stored for main search operation
	public static int SEARCH_MAXHITSCAT2; //Hits stored for modified search operation
	
	static {
		// For example, search.maxHits=10 is raised to 100.
		long smh = OptionUtils.toSize(System.getProperty("search.maxHits"), 50000L);
		if (smh < 100) {
			SEARCH_MAXHITS = 100;
		} else if (smh > Integer.MAX_VALUE) {
			SEARCH_MAXHITS = Integer.MAX_VALUE;
		} else {
			SEARCH_MAXHITS = (int)smh;
		}
		long smh2 = OptionUtils.toSize(System.getProperty("search.maxHitsCat2"), 100000000L);
		if (smh2 < 100) {
			SEARCH_MAXHITSCAT2 = 100;
		} else if (smh2 > Integer.MAX_VALUE) {
			SEARCH_MAXHITSCAT2 = Integer.MAX_VALUE;
		} else {
			SEARCH_MAXHITSCAT2 = (int)smh2;
		}
	}
	
	private SearchStaticCfg() {
	}

}
