/*
 * Holds a UserResult as the single child of a getUserByUsernameResponse root in the ws namespace.
 * JAXB reads and writes the field directly, while the accessors share that same reference with
 * Java code.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.UserResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUserByUsernameResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getUserByUsernameResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetUserByUsernameResponse {

    /**
     * The response child is written without a namespace, and only when the field is not null.
     */
    @XmlElement(name = "response", namespace = "")
    private UserResult response;

    /**
     * 
     * @return
     *     returns UserResult
     */
    public UserResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(UserResult response) {
        this.response = response;
    }

}
