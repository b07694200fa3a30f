package com.zalrevan.engine.ws.result;

/**
 * A term of a field with its rank, the number of documents that hold it.
 */
public class TermStat {

	private String fieldName;
	private String text;
	/**
	 * An int rank cannot hold a document count above Integer.MAX_VALUE.
	 */
	private int rank;

	/**
	 * Leaves both strings null and the rank 0 until the setters run.
	 */
	public TermStat() {
	}

	public TermStat(String fieldName, String text, int rank) {
		this.fieldName = fieldName;
		this.text = text;
		this.rank = rank;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
