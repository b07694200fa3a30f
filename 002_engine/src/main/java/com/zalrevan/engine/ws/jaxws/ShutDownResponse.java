/*
 * Empty JAXB response element for the shut-down operation; with no fields, the reply is only the
 * namespaced root element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "shutDownResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "shutDownResponse", namespace = "http://ws.engine.zalrevan.com/")
public class ShutDownResponse {
}
