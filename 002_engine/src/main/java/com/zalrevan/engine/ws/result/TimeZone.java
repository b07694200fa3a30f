package com.zalrevan.engine.ws.result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One time zone ID as sent to clients.
 */
public class TimeZone {

	/**
	 * Shares its simple name with java.util.TimeZone, so code that uses both must qualify one of
	 * them.
	 */
	private String id;

	public TimeZone() {
	}

	public TimeZone(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Wraps each ID, keeping the order of the given collection.
	 */
	public static Collection<TimeZone> from(Collection<String> ids) {
		// Sized to the input so that the list never grows; a null collection throws at ids.size().
		List<TimeZone> tzs = new ArrayList<TimeZone>(ids.size());
		for (String id : ids) {
			// Null IDs are wrapped as they are, not skipped.
			tzs.add(new TimeZone(id));
		}
		return tzs;
	}
}
