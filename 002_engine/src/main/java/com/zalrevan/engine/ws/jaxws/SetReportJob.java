package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for setReportJob; propOrder lists all ten fields in their wire order and must
 * stay in step with the fields declared below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setReportJob", namespace = "http://ws.engine.zalrevan.com/", propOrder = {
    "reportDefId",
    "runOption",
    "scheduledTime",
    "repeat",
    "dateRange",
    "timeZone",
    "customFrom",
    "customTo",
    "contentType",
    "email"
})
@XmlRootElement(name = "setReportJob", namespace = "http://ws.engine.zalrevan.com/")
public class SetReportJob {

    // Every child element is unqualified, and any field left null is omitted from the message.
    @XmlElement(name = "reportDefId", namespace = "")
    private String reportDefId;
    @XmlElement(name = "runOption", namespace = "")
    private String runOption;
    // Boxed Long, so a missing scheduledTime arrives as null rather than 0.
    @XmlElement(name = "scheduledTime", namespace = "")
    private Long scheduledTime;
    @XmlElement(name = "repeat", namespace = "")
    private String repeat;
    @XmlElement(name = "dateRange", namespace = "")
    private String dateRange;
    @XmlElement(name = "timeZone", namespace = "")
    private String timeZone;
    // customFrom and customTo are boxed, so either bound may be absent and arrive as null rather
    // than 0.
    @XmlElement(name = "customFrom", namespace = "")
    private Long customFrom;
    @XmlElement(name = "customTo", namespace = "")
    private Long customTo;
    @XmlElement(name = "contentType", namespace = "")
    private String contentType;
    // The recipient is passed as a single string; it is not split into parts here.
    @XmlElement(name = "email", namespace = "")
    private String email;

    /**
     * @return the reportDefId
     */
    public String getReportDefId() {
        return reportDefId;
    }

    /**
     * @param reportDefId the reportDefId to set
     */
    public void setReportDefId(String reportDefId) {
        this.reportDefId = reportDefId;
    }

    /**
     * @return the runOption
     */
    public String getRunOption() {
        return runOption;
    }

    /**
     * @param runOption the runOption to set
     */
    public void setRunOption(String runOption) {
        this.runOption = runOption;
    }

    /**
     * @return the scheduledTime
     */
    public Long getScheduledTime() {
        return scheduledTime;
    }

    /**
     * @param scheduledTime the scheduledTime to set
     */
    public void setScheduledTime(Long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    /**
     * @return the repeat
     */
    public String getRepeat() {
        return repeat;
    }

    /**
     * @param repeat the repeat to set
     */
    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    /**
     * @return the dateRange
     */
    public String getDateRange() {
        return dateRange;
    }

    /**
     * @param dateRange the dateRange to set
     */
    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    /**
     * @return the timeZone
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * @param timeZone the timeZone to set
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @return the customFrom
     */
    public Long getCustomFrom() {
        return customFrom;
    }

    /**
     * @param customFrom the customFrom to set
     */
    public void setCustomFrom(Long customFrom) {
        this.customFrom = customFrom;
    }

    /**
     * @return the customTo
     */
    public Long getCustomTo() {
        return customTo;
    }

    /**
     * @param customTo the customTo to set
     */
    public void setCustomTo(Long customTo) {
        this.customTo = customTo;
    }

    /**
     * @return the contentType
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

}
