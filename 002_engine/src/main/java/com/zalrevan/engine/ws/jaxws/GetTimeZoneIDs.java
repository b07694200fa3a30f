/*
 * Binds the empty getTimeZoneIDs root element in the ws namespace; the element carries no content.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTimeZoneIDs", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getTimeZoneIDs", namespace = "http://ws.engine.zalrevan.com/")
public class GetTimeZoneIDs {

    /**
     * The no-argument constructor lets JAXB create the object while reading XML.
     */
    public GetTimeZoneIDs() {

    }

}
