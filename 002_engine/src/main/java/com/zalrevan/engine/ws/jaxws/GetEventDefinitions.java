/*
 * Binds the getEventDefinitions element to a string array, with one entry for each repeated ids
 * child.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getEventDefinitions",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getEventDefinitions", namespace = "http://ws.engine.zalrevan.com/")

public class GetEventDefinitions {

    /**
     * Nillable lets null values be written as ids elements marked with xsi:nil instead of being
     * dropped; the accessors store and hand out the array itself, so callers share it.
     */
    @XmlElement(name = "ids", namespace = "", nillable = true)
    private String[] ids;

    /**
     * 
     * @return
     *     returns String[]
     */
    public String[] getIds() {
        return this.ids;
    }

    /**
     * 
     * @param ids
     *     the value for the ids property
     */
    public void setIds(String[] ids) {
        this.ids = ids;
    }

}
