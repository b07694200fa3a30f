/*
 * Maps the empty getDateRange element for JAXB; with no fields, it marshals to an element without
 * children and needs no input.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getDateRange",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDateRange", namespace = "http://ws.engine.zalrevan.com/")

public class GetDateRange {

}
