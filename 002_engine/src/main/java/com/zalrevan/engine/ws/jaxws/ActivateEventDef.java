/*
 * Binds the activateEventDef request element, which carries a single event definition id and pairs
 * with ActivateEventDefResponse for the reply.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "activateEventDef",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "activateEventDef",
    namespace = "http://ws.engine.zalrevan.com/")
public class ActivateEventDef
{

    /**
     * The child element has an empty namespace, so it is unqualified even though the root sits in
     * the service namespace. A null id is left out on output, and a missing element unmarshals as
     * null.
     */
    @XmlElement(name = "eventDefId", namespace = "")
    private String eventDefId;

    public String getEventDefId()
    {
        return eventDefId;
    }

    public void setEventDefId(String eventDefId)
    {
        this.eventDefId = eventDefId;
    }

}
