/*
 * Carries the hosts value of a save request as one string, which JAXB binds from the request root
 * element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB uses the private field directly, so the accessors play no part in the XML mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "saveHosts", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "saveHosts", namespace = "http://ws.engine.zalrevan.com/")
public class SaveHosts {

    /**
     * The string is taken as raw text and nothing here parses it; a missing element leaves it
     * null.
     */
    @XmlElement(name = "hosts", namespace = "")
    private String hosts;

    /**
     * @return the hosts
     */
    public String getHosts() {
        return hosts;
    }

    /**
     * @param hosts the hosts to set
     */
    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

}
