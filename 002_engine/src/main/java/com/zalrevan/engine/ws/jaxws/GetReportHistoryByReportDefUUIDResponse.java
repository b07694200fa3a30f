/*
 * JAXB binds the root element getReportHistoryByReportDefUUIDResponse to this bean, which wraps
 * one ReportHistoryListResult under an unqualified response child.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.ReportHistoryListResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getReportHistoryByReportDefUUIDResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportHistoryByReportDefUUIDResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetReportHistoryByReportDefUUIDResponse {

    /**
     * The child element has an empty namespace, so it is written unqualified even though the root
     * sits in the service namespace; a null response writes no child.
     */
    @XmlElement(name = "response", namespace = "")
    private ReportHistoryListResult response;

    public ReportHistoryListResult getResponse() {
        return this.response;
    }

    public void setResponse(ReportHistoryListResult response) {
        this.response = response;
    }

}
