/*
 * JAXB binds the root element getReportDefinitions to this bean; having no fields, it always
 * marshals to that element with no children.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getReportDefinitions", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportDefinitions", namespace = "http://ws.engine.zalrevan.com/")
public class GetReportDefinitions {


}
