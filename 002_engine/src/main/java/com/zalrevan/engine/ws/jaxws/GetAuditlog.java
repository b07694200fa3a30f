/*
 * Empty request wrapper bound to the getAuditlog root element; the call takes no arguments, so the
 * message is a bare element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getAuditlog", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getAuditlog", namespace = "http://ws.engine.zalrevan.com/")
public class GetAuditlog {
}
