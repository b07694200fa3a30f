/*
 * Maps the getProcessingThreadStates root element, in the same namespace as getInternalQueueSize,
 * to an object with one authkey string that JAXB binds by field.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getProcessingThreadStates",
    namespace = "http://authws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProcessingThreadStates", namespace = "http://authws.engine.zalrevan.com/")

public class GetProcessingThreadStates {

    /**
     * Sent as an unqualified authkey child; this class neither checks nor transforms it, and a
     * null value omits the element.
     */
    @XmlElement(name = "authkey", namespace = "")
    private String authkey;

    /**
     * 
     * @return
     *     returns String
     */
    public String getAuthkey() {
        return this.authkey;
    }

    /**
     * 
     * @param authkey
     *     the value for the authkey property
     */
    public void setAuthkey(String authkey) {
        this.authkey = authkey;
    }

}
