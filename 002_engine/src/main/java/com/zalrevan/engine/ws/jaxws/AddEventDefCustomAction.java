/*
 * Binds the addEventDefCustomAction request, which carries an event definition id, a list name, an
 * action name and an EventActionProps object as four unqualified child elements.
 * AddEventDefCustomActionResponse carries the reply. The class declares no constructor, so the
 * implicit no-argument one is what JAXB uses to build instances during unmarshalling.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.EventActionProps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "addEventDefCustomAction",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "addEventDefCustomAction",
    namespace = "http://ws.engine.zalrevan.com/",
    propOrder = {"eventDefId", "list", "action", "actionProps"})
public class AddEventDefCustomAction
{

    @XmlElement(name = "eventDefId", namespace = "")
    private String eventDefId;

    @XmlElement(name = "list", namespace = "")
    private String list;

    @XmlElement(name = "action", namespace = "")
    private String action;

    // The nested object is marshalled through the JAXB mapping of EventActionProps. When it is
    // null the element is omitted, and when it is absent from the input the field stays null.
    @XmlElement(name = "actionProps", namespace = "")
    private EventActionProps actionProps;

    public String getEventDefId()
    {
        return this.eventDefId;
    }

    public void setEventDefId(String newEventDefId)
    {
        this.eventDefId = newEventDefId;
    }

    public String getList()
    {
        return this.list;
    }

    public void setList(String newList)
    {
        this.list = newList;
    }

    public String getAction()
    {
        return this.action;
    }

    public void setAction(String newAction)
    {
        this.action = newAction;
    }

    public EventActionProps getActionProps()
    {
        return this.actionProps;
    }

    public void setActionProps(EventActionProps newActionProps)
    {
        this.actionProps = newActionProps;
    }

}
