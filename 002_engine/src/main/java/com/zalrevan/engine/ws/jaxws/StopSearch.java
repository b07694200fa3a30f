/*
 * Carries the id of the search to stop as a single string, which JAXB binds from the stop-search
 * request element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB sets the private field directly instead of using the setter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stopSearch", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "stopSearch", namespace = "http://ws.engine.zalrevan.com/")
public class StopSearch {

    /**
     * Unqualified child element; a request without it leaves searchId null, and the getter returns
     * that null unchanged.
     */
    @XmlElement(name = "searchId", namespace = "")
    private String searchId;

    /**
     * @return the searchId
     */
    public String getSearchId() {
        return searchId;
    }

    /**
     * @param searchId the searchId to set
     */
    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

}
