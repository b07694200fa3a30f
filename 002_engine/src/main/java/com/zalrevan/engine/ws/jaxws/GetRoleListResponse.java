package com.zalrevan.engine.ws.jaxws;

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
     * Null when the reply carries no "response" element.
     */
    @XmlElement(name = "response", namespace = "")
    private com.zalrevan.engine.ws.result.RoleListResult response;

    public com.zalrevan.engine.ws.result.RoleListResult getResponse() {
        return this.response;
    }

    public void setResponse(com.zalrevan.engine.ws.result.RoleListResult response) {
        this.response = response;
    }

}
