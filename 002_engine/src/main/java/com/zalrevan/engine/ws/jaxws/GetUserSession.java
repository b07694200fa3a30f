/*
 * Binds the empty getUserSession root element in the ws namespace; no fields travel with it.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUserSession", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getUserSession", namespace = "http://ws.engine.zalrevan.com/")
public class GetUserSession {

    /**
     * The no-argument constructor lets JAXB create instances when reading XML.
     */
    public GetUserSession() {

    }

}
