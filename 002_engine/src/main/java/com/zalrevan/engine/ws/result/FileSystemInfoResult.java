/*
 * Result that holds FileSystemInfo entries in a LinkedList that starts empty. Entries can be
 * replaced wholesale or appended one at a time.
 */
package com.zalrevan.engine.ws.result;

import com.zalrevan.engine.ws.common.FileSystemInfo;

import java.util.LinkedList;
import java.util.List;

public class FileSystemInfoResult extends Result {
	private List<FileSystemInfo> fsInfo = new LinkedList<FileSystemInfo>();

	public void setFsInfo(List<FileSystemInfo> fsInfo) {
		this.fsInfo = fsInfo;
	}
	
	public List<FileSystemInfo> getFsInfo() {
		return this.fsInfo;
	}

	/**
	 * Appends to whatever list setFsInfo last installed.
	 */
	public void addFsInfo(FileSystemInfo fsInfo) {
		this.fsInfo.add(fsInfo);
	}

}
