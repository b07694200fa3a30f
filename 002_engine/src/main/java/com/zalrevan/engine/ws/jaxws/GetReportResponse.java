/*
 * JAXB binds the root element getReportResponse to this bean, which wraps one ReportListResult
 * under an unqualified response child.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.ReportListResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getReportResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetReportResponse {

    /**
     * A null field, the default before setResponse runs, marshals as a root element with no
     * response child.
     */
    @XmlElement(name = "response", namespace = "")
    private ReportListResult response;

    public ReportListResult getResponse() {
        return this.response;
    }

    public void setResponse(ReportListResult response) {
        this.response = response;
    }

}
