/*
 * JAXB binds the root element getReportFile to this bean, which carries one int read from an
 * unqualified id child.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getReportFile", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportFile", namespace = "http://ws.engine.zalrevan.com/")
public class GetReportFile {

    /**
     * As a primitive int this field cannot be null: when the id element is missing it keeps its
     * default of 0.
     */
    @XmlElement(name = "id", namespace = "")
    private int id;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
