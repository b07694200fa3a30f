/*
 * JAXB binds the root element getReportDefinitionsResponse to this bean, whose single field holds
 * the ReportDefinition objects found under it.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.ReportDefinition;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getReportDefinitionsResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportDefinitionsResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetReportDefinitionsResponse {

    /**
     * Each entry becomes one unqualified reportdefinition element in the collection's iteration
     * order; the setter stores the caller's reference, so later changes to that collection show up
     * on marshalling.
     */
    @XmlElement(name = "reportdefinition", namespace = "")
    private Collection<ReportDefinition> reportdefinition;

    public Collection<ReportDefinition> getReportdefinition() {
        return this.reportdefinition;
    }

    public void setReportdefinition(Collection<ReportDefinition> reportdefinition) {
        this.reportdefinition = reportdefinition;
    }

}
