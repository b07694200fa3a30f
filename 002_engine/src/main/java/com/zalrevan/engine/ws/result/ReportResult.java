package com.zalrevan.engine.ws.result;

import javax.activation.DataHandler;

/**
 * A generated report file. The content is a DataHandler, so the file is read only when the reply
 * is written; all fields stay null for an unknown report.
 */
public class ReportResult extends Result {

	private String fileName;
	private String fileContentType;
	/**
	 * Because the file is read only when the reply is written, it must still be readable at that
	 * time.
	 */
	private DataHandler fileContent;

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

	public DataHandler getFileContent() {
		return fileContent;
	}

	public void setFileContent(DataHandler fileContent) {
		this.fileContent = fileContent;
	}
}
