/*
 * Maps the getSystemInfo root element in the ws namespace; it carries no fields, so the element is
 * always empty.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSystemInfo", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getSystemInfo", namespace = "http://ws.engine.zalrevan.com/")
public class GetSystemInfo {

    /**
     * JAXB needs a no-argument constructor to create the instance while unmarshalling.
     */
    public GetSystemInfo() {

    }

}
