package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for addEventDefCustomAction with four unqualified child elements.
 */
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

    // Left null when the element is missing from the request; no check is made here.
    @XmlElement(name = "eventDefId", namespace = "")
    private java.lang.String eventDefId;

    @XmlElement(name = "list", namespace = "")
    private java.lang.String list;

    @XmlElement(name = "action", namespace = "")
    private java.lang.String action;

    // Element name differs from none of the others, so reordering fields alone does not change the
    // wire order, only propOrder does.
    @XmlElement(name = "actionProps", namespace = "")
    private com.zalrevan.engine.ws.common.EventActionProps actionProps;

    public java.lang.String getEventDefId()
    {
        return this.eventDefId;
    }

    public void setEventDefId(java.lang.String newEventDefId)
    {
        this.eventDefId = newEventDefId;
    }

    public java.lang.String getList()
    {
        return this.list;
    }

    public void setList(java.lang.String newList)
    {
        this.list = newList;
    }

    public java.lang.String getAction()
    {
        return this.action;
    }

    public void setAction(java.lang.String newAction)
    {
        this.action = newAction;
    }

    public com.zalrevan.engine.ws.common.EventActionProps getActionProps()
    {
        return this.actionProps;
    }

    public void setActionProps(com.zalrevan.engine.ws.common.EventActionProps newActionProps)
    {
        this.actionProps = newActionProps;
    }

}
