/*
 * Represents one index as a directory whose subdirectories are its LIndexDir parts, keyed by
 * subdirectory name. Each part's info file sits next to it as name plus LIndexDir.INFO_EXT. Parts
 * are found once at construction and can be added later through getOrCreateIndexDir. calcInfo adds
 * up the parts' event counts and time bounds.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.util.IOUtils;
import com.zalrevan.engine.ws.result.IndexInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LIndex {
	
	private final File dir;
	private final Map<String, LIndexDir> indexDirs = new ConcurrentHashMap<String, LIndexDir>();
	
	public LIndex(File dir) throws IOException {
		
		// The canonical form is kept, so dir() and dirName() give a resolved path. The index name
		// passed to every part is this directory's name.
		this.dir = dir.getCanonicalFile();
		IOUtils.checkDir(dir);
		
		loadIndexDirs();
	}
	
	private void loadIndexDirs() {
		for (File item : this.dir.listFiles()) {
			
			// Only directories become parts. The info files are plain files in the same directory,
			// so they are skipped here.
			if (item.isDirectory()) {
				
				File iiFile = new File(this.dir, item.getName() + LIndexDir.INFO_EXT);

				LIndexDir indexDir = new LIndexDir(item, this.dir.getName(), iiFile);
				this.indexDirs.put(item.getName(), indexDir);
			}
		}
	}
	
	public File dir() {
		return this.dir;
	}
	
	public String dirName() {
		return this.dir.getName();
	}
	
	public Collection<LIndexDir> getIndexDirs() {
		return this.indexDirs.values();
	}
	
	/**
	 * synchronized so that two calls for the same new name share one LIndexDir rather than each
	 * putting its own in the map.
	 */
	public synchronized LIndexDir getOrCreateIndexDir(String indexDirName) {
		
		LIndexDir indexDir = this.indexDirs.get(indexDirName);
		if (indexDir == null) {
			
			File file = new File(this.dir, indexDirName);
			File iiFile = new File(this.dir, indexDirName + LIndexDir.INFO_EXT);
			indexDir = new LIndexDir(file, this.dir.getName(), iiFile);
			this.indexDirs.put(indexDirName, indexDir);
		}
		
		return indexDir;
	}
	
	public LIndexDir getIndexDir(String indexDirName) {
		return this.indexDirs.get(indexDirName);
	}
	
	public IndexInfo calcInfo() {
		
		IndexInfo indexInfo = new IndexInfo();
		indexInfo.setName(this.dir.getName());
		
		long eventCount = 0;
		// firstED starts at Long.MAX_VALUE and ignores parts whose minTime is 0. For example,
		// parts with minTime 0 and 500 give 500, and if no part has a positive minTime the result
		// is 0.
		long firstED = Long.MAX_VALUE;
		long lastED = 0;
		
		for (LIndexDir id : this.indexDirs.values()) {
			
			eventCount += id.numDocs();
			
			if (id.minTime() > 0 && id.minTime() < firstED) {
				firstED = id.minTime();
			}
			if (id.maxTime() > lastED) {
				lastED = id.maxTime();
			}
		}
		
		indexInfo.setEventCount(eventCount);
		indexInfo.setFirstEventDate(firstED == Long.MAX_VALUE ? 0 : firstED);
		indexInfo.setLastEventDate(lastED);
		
		return indexInfo;
	}
}
