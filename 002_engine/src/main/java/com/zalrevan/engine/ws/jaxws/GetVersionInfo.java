/*
 * Binds the empty getVersionInfo root element in the ws namespace, which carries no content.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getVersionInfo", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getVersionInfo", namespace = "http://ws.engine.zalrevan.com/")
public class GetVersionInfo {

    /**
     * The no-argument constructor lets JAXB create this object while unmarshalling.
     */
    public GetVersionInfo() {

    }

}
