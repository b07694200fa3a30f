/*
 * Maps the getInternalQueueSize root element to an object holding one authkey string for JAXB. Its
 * namespace differs from that of the ws elements above.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getInternalQueueSize",
    namespace = "http://authws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getInternalQueueSize", namespace = "http://authws.engine.zalrevan.com/")

public class GetInternalQueueSize {

    /**
     * Carried as a plain unqualified child, with no checks in this class; a null key drops the
     * element from the output.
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
