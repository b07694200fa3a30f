/*
 * Binds the createEventDefinition request, which wraps one EventDefinitionIn under an unqualified
 * element. CreateEventDefinitionResponse carries the reply.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.EventDefinitionIn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "createEventDefinition",
        namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "createEventDefinition",
        namespace = "http://ws.engine.zalrevan.com/")

public class CreateEventDefinition
{
    /**
     * The wire name is the all-lowercase eventdefinition, taken from this annotation. It does not
     * follow the camel-case setter parameter, so clients must send exactly this spelling.
     */
    @XmlElement(name = "eventdefinition", namespace = "")
    private EventDefinitionIn eventdefinition;

    public EventDefinitionIn getEventdefinition()
    {
        return eventdefinition;
    }

    public void setEventdefinition(EventDefinitionIn eventDefinition)
    {
        this.eventdefinition = eventDefinition;
    }
}
