/*
 * JAXB binds the root element getReportHistoryByReportID to this bean, carrying one int from a
 * child element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getReportHistoryByReportID", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportHistoryByReportID", namespace = "http://ws.engine.zalrevan.com/")
public class GetReportHistoryByReportID {

    /**
     * The XML name report_id is set here apart from the Java name reportId, so renaming the field
     * leaves the element unchanged; an absent element leaves the int at 0.
     */
    @XmlElement(name = "report_id", namespace = "")
    private int reportId;

    public int getReportId() {
        return this.reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

}
