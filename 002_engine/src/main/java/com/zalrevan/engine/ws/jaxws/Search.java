package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for the search operation; propOrder fixes the element sequence on the wire, so
 * adding a field means adding its name here too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "search", namespace = "http://ws.engine.zalrevan.com/", propOrder = {
    "requestedSearchId",
    "query",
    "sortBy",
    "fromDate",
    "toDate"
})
@XmlRootElement(name = "search", namespace = "http://ws.engine.zalrevan.com/")
public class Search {

    // Unqualified like every child here; a null value is left out of the message.
    @XmlElement(name = "requestedSearchId", namespace = "")
    private String requestedSearchId;
    @XmlElement(name = "query", namespace = "")
    private String query;
    @XmlElement(name = "sortBy", namespace = "")
    private String sortBy;
    // Boxed Long so that an absent fromDate stays null instead of becoming 0; this lets a missing
    // bound be told apart from a bound set to 0.
    @XmlElement(name = "fromDate", namespace = "")
    private Long fromDate;
    // Boxed for the same reason as fromDate: null means the element was absent.
    @XmlElement(name = "toDate", namespace = "")
    private Long toDate;

    /**
     * @return the requestedSearchId
     */
    public String getRequestedSearchId() {
        return requestedSearchId;
    }

    /**
     * @param requestedSearchId the requestedSearchId to set
     */
    public void setRequestedSearchId(String requestedSearchId) {
        this.requestedSearchId = requestedSearchId;
    }

    /**
     * @return the query
     */
    public String getQuery() {
        return query;
    }

    /**
     * @param query the query to set
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * @return the sortBy
     */
    public String getSortBy() {
        return sortBy;
    }

    /**
     * @param sortBy the sortBy to set
     */
    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * @return the fromDate
     */
    public Long getFromDate() {
        return fromDate;
    }

    /**
     * @param fromDate the fromDate to set
     */
    public void setFromDate(Long fromDate) {
        this.fromDate = fromDate;
    }

    /**
     * @return the toDate
     */
    public Long getToDate() {
        return toDate;
    }

    /**
     * @param toDate the toDate to set
     */
    public void setToDate(Long toDate) {
        this.toDate = toDate;
    }

}
