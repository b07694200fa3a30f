/*
 * Callback that receives a name and a list of long values with a ts.
 */
package com.zalrevan.engine.db;

import java.util.List;

public interface StatDataCollector {
	void collect(long ts, String name, List<Long> values);
}
