/*
 * Copies parameters whose keys start with map.<mapName>. into target without that prefix: for
 * mapName hdr, map.hdr.host becomes host. Null keys are skipped.
 */
package com.zalrevan.engine.collector;

import java.util.Map;

public final class ParamTools {

	public static void gatherMap(Map<String, String> source, String mapName,
			Map<String, String> target) {
		String key, mapKeyPrefix = "map." + mapName + ".";
		for (String sourceKey : source.keySet()) {
			if (sourceKey != null && sourceKey.startsWith(mapKeyPrefix)) {
				key = sourceKey.substring(mapKeyPrefix.length());
				target.put(key, source.get(sourceKey));
			}
		}
	}

	private ParamTools() {
	}
}
