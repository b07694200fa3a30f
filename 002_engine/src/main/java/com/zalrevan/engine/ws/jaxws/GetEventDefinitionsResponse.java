/*
 * Carries a collection of EventDefinitionOut objects as the content of the
 * getEventDefinitionsResponse element. Each item is written as its own eventdefinition child, with
 * no wrapping list element.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.EventDefinitionOut;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getEventDefinitionsResponse",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getEventDefinitionsResponse", namespace = "http://ws.engine.zalrevan.com/")

public class GetEventDefinitionsResponse {

    /**
     * Typed as the Collection interface, so any implementation may be set; an empty collection
     * writes no eventdefinition children and a null one writes none either, so the two look the
     * same on the wire.
     */
    @XmlElement(name = "eventdefinition", namespace = "")
    private Collection<EventDefinitionOut> eventdefinition;

    /**
     * 
     * @return
     *     returns Collection<EventDefinitionOut>
     */
    public Collection<EventDefinitionOut> getEventdefinition() {
        return this.eventdefinition;
    }

    /**
     * 
     * @param eventdefinition
     *     the value for the eventdefinition property
     */
    public void setEventdefinition(Collection<EventDefinitionOut> eventdefinition) {
        this.eventdefinition = eventdefinition;
    }

}
