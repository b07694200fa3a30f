/*
 * JAXB binds the root element getRoleList to this bean; with no fields, every instance marshals to
 * the same empty element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getRoleList", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getRoleList", namespace = "http://ws.engine.zalrevan.com/")
public class GetRoleList {


}
