/*
 * Binds the empty logoutResponse root element in the authws namespace, paired with the logout
 * request.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "logoutResponse", namespace = "http://authws.engine.zalrevan.com/")
@XmlRootElement(name = "logoutResponse", namespace = "http://authws.engine.zalrevan.com/")
public class LogoutResponse {

    /**
     * The no-argument constructor lets JAXB build the object during unmarshalling.
     */
    public LogoutResponse() {

    }

}
