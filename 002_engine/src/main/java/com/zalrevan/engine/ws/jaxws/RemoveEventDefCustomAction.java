/*
 * Request wrapper that names an event definition by a string id and a custom action by an integer
 * id, so JAXB can bind both from one removal request element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the XML order, with eventDefId before actionId; any field added later must also
 * be listed here, or JAXB rejects the mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "removeEventDefCustomAction", namespace = "http://ws.engine.zalrevan.com/", propOrder = {
    "eventDefId",
    "actionId"
})
@XmlRootElement(name = "removeEventDefCustomAction", namespace = "http://ws.engine.zalrevan.com/")
public class RemoveEventDefCustomAction {

    @XmlElement(name = "eventDefId", namespace = "")
    private String eventDefId;
    // As a primitive int, an absent actionId element unmarshals as 0 rather than null, so a sent 0
    // cannot be told apart from a missing value.
    @XmlElement(name = "actionId", namespace = "")
    private int actionId;

    /**
     * @return the eventDefId
     */
    public String getEventDefId() {
        return eventDefId;
    }

    /**
     * @param eventDefId the eventDefId to set
     */
    public void setEventDefId(String eventDefId) {
        this.eventDefId = eventDefId;
    }

    /**
     * @return the actionId
     */
    public int getActionId() {
        return actionId;
    }

    /**
     * @param actionId the actionId to set
     */
    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

}
