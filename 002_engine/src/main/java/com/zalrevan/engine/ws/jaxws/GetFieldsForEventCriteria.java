/*
 * Declares the getFieldsForEventCriteria root element as a JAXB type with no fields, so it carries
 * no values and marshals as an empty element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getFieldsForEventCriteria",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getFieldsForEventCriteria", namespace = "http://ws.engine.zalrevan.com/")

public class GetFieldsForEventCriteria {

}
