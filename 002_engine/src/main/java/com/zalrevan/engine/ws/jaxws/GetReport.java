/*
 * JAXB binds the root element getReport to this bean, which carries one string from an unqualified
 * uuid child; the value is kept as given, with no format check, and stays null when the element is
 * absent.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getReport", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReport", namespace = "http://ws.engine.zalrevan.com/")
public class GetReport {

    @XmlElement(name = "uuid", namespace = "")
    private String uuid;

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
