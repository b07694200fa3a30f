/*
 * Carries one report definition as the body of a modify request, bound by JAXB from the request's
 * root element.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.ReportDefinition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access lets JAXB fill the private field during unmarshalling without calling the setter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modifyReportDefinition", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "modifyReportDefinition", namespace = "http://ws.engine.zalrevan.com/")
public class ModifyReportDefinition {

    /**
     * Unqualified child element; a request that omits it leaves the report definition null, and
     * the getter returns it as is.
     */
    @XmlElement(name = "reportdefinition", namespace = "")
    private ReportDefinition reportdefinition;

    /**
     * @return the reportdefinition
     */
    public ReportDefinition getReportdefinition() {
        return reportdefinition;
    }

    /**
     * @param reportdefinition the reportdefinition to set
     */
    public void setReportdefinition(ReportDefinition reportdefinition) {
        this.reportdefinition = reportdefinition;
    }

}
