/*
 * Search result that adds a view name, a row window and the matching records to the inherited
 * search metadata. Search code fills it one Record at a time through addRecord, which the
 * SearchResultSetable interface requires.
 */
package com.zalrevan.engine.ws.result;

import com.zalrevan.engine.ais.SearchResultHolder;

/**
 * The result of a search. This DO is sent back as the result of the web service call.
 * 
 */
public class SearchResultResult extends SearchMetaDataResult implements SearchResultHolder.SearchResultSetable  {

	private String resultView;

	/**
	 * The row bounds are ints that read 0 until they are set, so an unfilled result reports an
	 * empty window.
	 */
	private int startRow;

	private int endRow;

	private RecordSet data;

	public SearchResultResult() {
		this.data = new RecordSet();
	}

	public String getResultView() {
		return resultView;
	}

	public void setResultView(String resultView) {
		this.resultView = resultView;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getEndRow() {
		return endRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public RecordSet getData() {
		return data;
	}

	public void setData(RecordSet data) {
		this.data = data;
	}

	/**
	 * Appends to the list inside the current RecordSet. If setData was given null, this call
	 * throws a NullPointerException.
	 */
	@Override
	public void addRecord(Record record) {
		this.data.getRecord().add(record);
	}

}
