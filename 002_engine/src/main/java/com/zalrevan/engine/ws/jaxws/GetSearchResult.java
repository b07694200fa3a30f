/*
 * JAXB binds the root element getSearchResult to this bean, which carries a searchId string and
 * two int values, startRow and endRow, as unqualified children.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getSearchResult", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSearchResult", namespace = "http://ws.engine.zalrevan.com/", propOrder = {"searchId", "startRow", "endRow"})
public class GetSearchResult {

    @XmlElement(name = "searchId", namespace = "")
    private String searchId;
    // Both row values are primitive ints, so a missing element leaves 0, and they are stored as
    // given with no range check between them.
    @XmlElement(name = "startRow", namespace = "")
    private int startRow;
    @XmlElement(name = "endRow", namespace = "")
    private int endRow;

    public String getSearchId() {
        return this.searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public int getStartRow() {
        return this.startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getEndRow() {
        return this.endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

}
