/*
 * Holds a UserListResult as the only child of a getUserListResponse root element in the ws
 * namespace. Field access binds the value, and the accessors share the same reference with Java
 * code.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.UserListResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUserListResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getUserListResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetUserListResponse {

    /**
     * Because the namespace is empty, the response child is unqualified; a null field means no
     * child is written.
     */
    @XmlElement(name = "response", namespace = "")
    private UserListResult response;

    /**
     * 
     * @return
     *     returns UserListResult
     */
    public UserListResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(UserListResult response) {
        this.response = response;
    }

}
