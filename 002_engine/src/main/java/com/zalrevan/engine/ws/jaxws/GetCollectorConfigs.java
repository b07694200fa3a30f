/*
 * Empty request wrapper bound to the getCollectorConfigs root element; the call needs no
 * arguments, so it is sent as an empty element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getCollectorConfigs", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCollectorConfigs", namespace = "http://ws.engine.zalrevan.com/")
public class GetCollectorConfigs {
}
