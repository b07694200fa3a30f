/*
 * Maps the getHosts root element, which takes no parameters, for JAXB; the class has no fields, so
 * every instance marshals to the same empty element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getHosts",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getHosts", namespace = "http://ws.engine.zalrevan.com/")

public class GetHosts {

}
