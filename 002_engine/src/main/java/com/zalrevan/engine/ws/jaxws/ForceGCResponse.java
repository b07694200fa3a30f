/*
 * Empty response wrapper bound to the forceGCResponse root element; the reply carries no data,
 * only the empty element itself.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "forceGCResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "forceGCResponse", namespace = "http://ws.engine.zalrevan.com/")
public class ForceGCResponse {
}
