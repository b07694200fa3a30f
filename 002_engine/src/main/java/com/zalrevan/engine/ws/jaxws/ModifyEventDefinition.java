/*
 * Binds a modifyEventDefinition root element in the ws namespace that carries one
 * EventDefinitionIn. JAXB fills the field directly through field access, and Java code reads it
 * through the getter.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.EventDefinitionIn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modifyEventDefinition", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "modifyEventDefinition", namespace = "http://ws.engine.zalrevan.com/")
public class ModifyEventDefinition {

    /**
     * The eventdefinition child is unqualified; a missing element leaves the field null, so code
     * reading it must handle null.
     */
    @XmlElement(name = "eventdefinition", namespace = "")
    private EventDefinitionIn eventdefinition;

    /**
     * 
     * @return
     *     returns EventDefinitionIn
     */
    public EventDefinitionIn getEventdefinition() {
        return this.eventdefinition;
    }

    /**
     * 
     * @param eventdefinition
     *     the value for the eventdefinition property
     */
    public void setEventdefinition(EventDefinitionIn eventdefinition) {
        this.eventdefinition = eventdefinition;
    }

}
