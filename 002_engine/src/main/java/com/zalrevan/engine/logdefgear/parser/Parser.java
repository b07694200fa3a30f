/*
 * One parsing step that reads and adds fields on a log entry in place.
 */
package com.zalrevan.engine.logdefgear.parser;

import com.zalrevan.engine.entries.LogEntry;

public interface Parser {

	void parse(LogEntry logentry);

}
