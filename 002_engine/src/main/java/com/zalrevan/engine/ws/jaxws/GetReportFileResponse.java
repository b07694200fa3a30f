/*
 * JAXB binds the root element getReportFileResponse to this bean, which wraps a single
 * ReportResult under an unqualified response child.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.ReportResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getReportFileResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportFileResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetReportFileResponse {

    /**
     * The field stays null until setResponse is called or an unmarshalled document supplies the
     * element; a null value writes no response child.
     */
    @XmlElement(name = "response", namespace = "")
    private ReportResult response;

    public ReportResult getResponse() {
        return this.response;
    }

    public void setResponse(ReportResult response) {
        this.response = response;
    }

}
