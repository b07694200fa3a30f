/*
 * Declares the getIndexFieldStat root element as a JAXB type without fields, so instances hold no
 * state and marshal as an empty element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getIndexFieldStat",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getIndexFieldStat", namespace = "http://ws.engine.zalrevan.com/")

public class GetIndexFieldStat {

}
