/*
 * Result that holds IndexDirInfo entries in an ArrayList that starts empty. The list is read and
 * replaced through getIndexDir and setIndexDir.
 */
package com.zalrevan.engine.ws.result;

import java.util.ArrayList;
import java.util.List;

public class IndexDirListResult extends Result {

	private List<IndexDirInfo> indexDirs = new ArrayList<IndexDirInfo>();
	
	public IndexDirListResult() {
	}

	public List<IndexDirInfo> getIndexDir() {
		return this.indexDirs;
	}

	public void setIndexDir(List<IndexDirInfo> indexDir) {
		this.indexDirs = indexDir;
	}

}
