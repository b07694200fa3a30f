/*
 * Holds the single uuid value of the getCollectorStatus XML element so that JAXB can convert
 * between that element and a Java object. JAXB reads and writes the uuid only through the field.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getCollectorStatus",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCollectorStatus", namespace = "http://ws.engine.zalrevan.com/")

public class GetCollectorStatus {

    /**
     * Written as an unqualified uuid child; a null value leaves the element out of the output.
     */
    @XmlElement(name = "uuid", namespace = "")
    private String uuid;

    /**
     * 
     * @return
     *     returns String
     */
    public String getUuid() {
        return this.uuid;
    }

    /**
     * 
     * @param uuid
     *     the value for the uuid property
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
