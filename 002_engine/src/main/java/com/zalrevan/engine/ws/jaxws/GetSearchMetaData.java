/*
 * JAXB binds the root element getSearchMetaData to this bean, carrying one string from an
 * unqualified searchId child.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getSearchMetaData", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSearchMetaData", namespace = "http://ws.engine.zalrevan.com/")
public class GetSearchMetaData {

    /**
     * The string is stored as given, with no trimming or check, and is null when the searchId
     * element is absent.
     */
    @XmlElement(name = "searchId", namespace = "")
    private String searchId;

    public String getSearchId() {
        return this.searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

}
