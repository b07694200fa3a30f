/*
 * A mutable bean for one stored report job. It ties a report definition uuid to how and when the
 * report runs, the date range it covers, the output content type and the recipient. Strings such
 * as runOption, repeat, dateRange and timeZone are kept as given; this class neither parses nor
 * checks them.
 */
package com.zalrevan.engine.ws.common;

/**
 * A stored report job of a report definition (uuid). Times are epoch millis and stay null when
 * not stored.
 */
public class Report {
    /**
     * A primitive int, so a job that was never stored reads as id 0.
     */
    private int id;
    private String uuid;
    private String runOption;
    /**
     * A Long so that null can mean no scheduled time, kept apart from 0, which is the epoch
     * itself.
     */
    private Long scheduledTime;
    private String repeat;
    private String dateRange;
    private String timeZone;
    /**
     * customFrom and customTo are both nullable and set independently; this class does not require
     * both together or check that from is before to.
     */
    private Long customFrom;
    private Long customTo;
    private String contentType;
    private String email;
    /**
     * A primitive boolean, so a new job is inactive until setActive(true) is called.
     */
    private boolean active;
    public Report() {}
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public String getRunOption() {
        return runOption;
    }
    public void setRunOption(String runOption) {
        this.runOption = runOption;
    }
    public Long getScheduledTime() {
        return scheduledTime;
    }
    public void setScheduledTime(Long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }
    public String getRepeat() {
        return repeat;
    }
    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }
    public String getDateRange() {
        return dateRange;
    }
    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }
    public String getTimeZone() {
        return timeZone;
    }
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
    public Long getCustomFrom() {
        return customFrom;
    }
    public void setCustomFrom(Long customFrom) {
        this.customFrom = customFrom;
    }
    public Long getCustomTo() {
        return customTo;
    }
    public void setCustomTo(Long customTo) {
        this.customTo = customTo;
    }
    public String getContentType() {
        return contentType;
    }
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
}
