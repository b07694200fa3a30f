/*
 * Binds the createLogDefinition request, which wraps one LogDefinition under an unqualified
 * logdefinition element. CreateLogDefinitionResponse carries the reply.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.LogDefinition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "createLogDefinition",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "createLogDefinition",
    namespace = "http://ws.engine.zalrevan.com/")
public class CreateLogDefinition
{

    /**
     * The lowercase element name is fixed here, independent of the Java field, so callers must
     * send logdefinition in exactly that case.
     */
    @XmlElement(name = "logdefinition", namespace = "")
    private LogDefinition logdefinition;

    public LogDefinition getLogdefinition()
    {
        return this.logdefinition;
    }

    public void setLogdefinition(LogDefinition newLogdefinition)
    {
        this.logdefinition = newLogdefinition;
    }

}
