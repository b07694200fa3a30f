/*
 * JAXB binds the root element getReportHistoryByReportDefUUID to this bean, carrying one string
 * from an unqualified uuid child.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getReportHistoryByReportDefUUID", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportHistoryByReportDefUUID", namespace = "http://ws.engine.zalrevan.com/")
public class GetReportHistoryByReportDefUUID {

    /**
     * Only the field is bound, because access type is FIELD; the getter and setter are plain
     * accessors for Java callers and play no part in the XML mapping.
     */
    @XmlElement(name = "uuid", namespace = "")
    private String uuid;

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
