/*
 * JAXB binds the root element getReportHistoryByReportIDResponse to this bean; it wraps a
 * ReportHistoryListResult, the same type as the by-UUID history response, under an unqualified
 * response child.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.ReportHistoryListResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getReportHistoryByReportIDResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportHistoryByReportIDResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetReportHistoryByReportIDResponse {

    @XmlElement(name = "response", namespace = "")
    private ReportHistoryListResult response;

    /**
     * Returns the stored object itself, so a caller that changes it alters what this bean will
     * marshal.
     */
    public ReportHistoryListResult getResponse() {
        return this.response;
    }

    public void setResponse(ReportHistoryListResult response) {
        this.response = response;
    }

}
