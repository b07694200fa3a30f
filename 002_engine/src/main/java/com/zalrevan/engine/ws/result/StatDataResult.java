package com.zalrevan.engine.ws.result;

/**
 * Statistic chart data for one dimension. The interval bounds are those of the slice type used
 * and read 0 until set; the chart data starts as an empty list.
 */
public class StatDataResult extends Result {

	private String dimension;
	/**
	 * Primitives, so an unset interval reads 0 rather than being absent.
	 */
	private long intervalStart;
	private long intervalEnd;
	private String sliceType;
	private ChartdataList chartdataList;

	/**
	 * Created here so that getData never returns null on a fresh result; setData can still put
	 * null here.
	 */
	public StatDataResult() {
		this.chartdataList = new ChartdataList();
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public long getIntervalStart() {
		return intervalStart;
	}

	public void setIntervalStart(long intervalStart) {
		this.intervalStart = intervalStart;
	}

	public long getIntervalEnd() {
		return intervalEnd;
	}

	public void setIntervalEnd(long intervalEnd) {
		this.intervalEnd = intervalEnd;
	}

	public String getSliceType() {
		return sliceType;
	}

	public void setSliceType(String sliceType) {
		this.sliceType = sliceType;
	}

	public ChartdataList getData() {
		return this.chartdataList;
	}

	public void setData(ChartdataList chartdataList) {
		this.chartdataList = chartdataList;
	}
}
