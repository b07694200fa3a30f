package com.zalrevan.engine.ws.result;

/**
 * A file sent back inline: its name, content type and bytes. All stay null until set.
 */
public class FileResult extends Result {

	private String fileName;
	private String fileContentType;
	/**
	 * Held and returned as the same array, not a copy; the whole file sits in memory, unlike in
	 * ReportResult.
	 */
	private byte[] fileContent;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileContentType() {
		return fileContentType;
	}

	public void setFileContentType(String fileContentType) {
		this.fileContentType = fileContentType;
	}

	public byte[] getFileContent() {
		return fileContent;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}
}
