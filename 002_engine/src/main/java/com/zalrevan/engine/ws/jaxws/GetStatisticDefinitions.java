/*
 * Binds a getStatisticDefinitions root element in the ws namespace whose only content is a list of
 * ids. Each array entry maps to one repeated ids element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getStatisticDefinitions", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getStatisticDefinitions", namespace = "http://ws.engine.zalrevan.com/")
public class GetStatisticDefinitions {

    /**
     * Because nillable is set, a null entry in the array is written as an ids element marked
     * xsi:nil instead of being dropped, so positions in the list survive the round trip.
     */
    @XmlElement(name = "ids", nillable = true, namespace = "")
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
