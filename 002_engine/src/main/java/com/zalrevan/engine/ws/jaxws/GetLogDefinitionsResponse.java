/*
 * Carries a collection of LogDefinition objects as the content of the getLogDefinitionsResponse
 * element. Each item is marshalled as a separate logdefinition child, with no wrapper element
 * around them.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.LogDefinition;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getLogDefinitionsResponse",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getLogDefinitionsResponse", namespace = "http://ws.engine.zalrevan.com/")

public class GetLogDefinitionsResponse {

    /**
     * Declared as the Collection interface; the accessors store and return the caller's collection
     * itself, and both a null and an empty collection write zero logdefinition children.
     */
    @XmlElement(name = "logdefinition", namespace = "")
    private Collection<LogDefinition> logdefinition;

    /**
     * 
     * @return
     *     returns Collection<LogDefinition>
     */
    public Collection<LogDefinition> getLogdefinition() {
        return this.logdefinition;
    }

    /**
     * 
     * @param logdefinition
     *     the value for the logdefinition property
     */
    public void setLogdefinition(Collection<LogDefinition> logdefinition) {
        this.logdefinition = logdefinition;
    }

}
