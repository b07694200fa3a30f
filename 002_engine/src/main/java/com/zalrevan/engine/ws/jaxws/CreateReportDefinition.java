/*
 * Binds the createReportDefinition request, which wraps one ReportDefinition under an unqualified
 * reportdefinition element. CreateReportDefinitionResponse carries the reply.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.ReportDefinition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "createReportDefinition",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "createReportDefinition",
    namespace = "http://ws.engine.zalrevan.com/")
public class CreateReportDefinition
{
    /**
     * The wire name is the lowercase reportdefinition set here, which differs from the camel-case
     * setter parameter. A null value drops the element from output.
     */
    @XmlElement(name = "reportdefinition", namespace = "")
    private ReportDefinition reportdefinition;

    public ReportDefinition getReportdefinition()
    {
        return reportdefinition;
    }

    public void setReportdefinition(ReportDefinition reportDefinition)
    {
        this.reportdefinition = reportDefinition;
    }
}
