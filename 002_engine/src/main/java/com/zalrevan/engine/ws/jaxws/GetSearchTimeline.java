/*
 * JAXB binds the root element getSearchTimeline to this bean, which carries a searchId string
 * followed by an int ms element, both unqualified.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getSearchTimeline", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSearchTimeline", namespace = "http://ws.engine.zalrevan.com/", propOrder = {"searchId", "ms"})
public class GetSearchTimeline {

    @XmlElement(name = "searchId", namespace = "")
    private String searchId;
    // As a primitive int, ms reads as 0 when its element is missing.
    @XmlElement(name = "ms", namespace = "")
    private int ms;

    public String getSearchId() {
        return this.searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public int getMs() {
        return this.ms;
    }

    public void setMs(int ms) {
        this.ms = ms;
    }

}
