/*
 * JAXB binds the root element getRoleListResponse to this bean, wrapping one RoleListResult in an
 * unqualified response child.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.RoleListResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getRoleListResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getRoleListResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetRoleListResponse {

    /**
     * The declared RoleListResult type and its own mapping decide the child's content; a null
     * value leaves the child out.
     */
    @XmlElement(name = "response", namespace = "")
    private RoleListResult response;

    public RoleListResult getResponse() {
        return this.response;
    }

    public void setResponse(RoleListResult response) {
        this.response = response;
    }

}
