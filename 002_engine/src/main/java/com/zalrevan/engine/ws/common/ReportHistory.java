/*
 * A mutable bean recording one report run: which definition and job it belongs to, when it started
 * and ended, its status, the time range it covered and where its output was written.
 */
package com.zalrevan.engine.ws.common;

/**
 * One run of a report. Times are epoch millis; endTime and status stay null while the run has
 * not finished.
 */
public class ReportHistory {
    private int id;
    private String reportDefUuid;
    /**
     * Holds the id of the stored report job; as a primitive int it reads 0 until set.
     */
    private int reportId;
    /**
     * A primitive long, so it reads 0 when never set, unlike endTime, which reads null.
     */
    private long startTime;
    private Long endTime;
    private Integer status;
    /**
     * fromTime and toTime are primitive longs, so both read 0 if never set; no order between them
     * is checked here.
     */
    private long fromTime;
    private long toTime;
    /**
     * Stored as given; nothing here checks that a file exists at this path.
     */
    private String reportPath;
    public ReportHistory() {}
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getReportDefUuid() {
        return reportDefUuid;
    }
    public void setReportDefUuid(String reportDefUuid) {
        this.reportDefUuid = reportDefUuid;
    }
    public int getReportId() {
        return reportId;
    }
    public void setReportId(int reportId) {
        this.reportId = reportId;
    }
    public long getStartTime() {
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public Long getEndTime() {
        return endTime;
    }
    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
    public Integer getStatus() {
        return status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public long getFromTime() {
        return fromTime;
    }
    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }
    public long getToTime() {
        return toTime;
    }
    public void setToTime(long toTime) {
        this.toTime = toTime;
    }
    public String getReportPath() {
        return reportPath;
    }
    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }
}
