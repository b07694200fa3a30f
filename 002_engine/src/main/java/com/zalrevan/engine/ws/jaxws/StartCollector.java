/*
 * Carries the uuid string that identifies which collector a start request targets, bound by JAXB
 * from the request root element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access lets JAXB set the private field directly, without calling the setter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startCollector", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "startCollector", namespace = "http://ws.engine.zalrevan.com/")
public class StartCollector {

    /**
     * The uuid is kept as plain text and not parsed here; an absent element leaves it null.
     */
    @XmlElement(name = "uuid", namespace = "")
    private String uuid;

    /**
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
