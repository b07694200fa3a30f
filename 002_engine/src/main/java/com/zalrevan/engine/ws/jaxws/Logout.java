/*
 * Binds the empty logout root element in the authws namespace; it carries no data.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "logout", namespace = "http://authws.engine.zalrevan.com/")
@XmlRootElement(name = "logout", namespace = "http://authws.engine.zalrevan.com/")
public class Logout {

    /**
     * JAXB needs this no-argument constructor to create the instance while reading.
     */
    public Logout() {

    }

}
