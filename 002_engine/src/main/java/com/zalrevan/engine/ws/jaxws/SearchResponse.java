/*
 * Wraps the search result returned for a search request so that JAXB can marshal it under a
 * dedicated root element.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SearchResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Under field access, JAXB reads the private field directly, so the accessors do not affect the
 * XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "searchResponse", namespace = "http://ws.engine.zalrevan.com/")
public class SearchResponse {

    /**
     * Unqualified response child element; if no result is set, the field is null and the element
     * is omitted.
     */
    @XmlElement(name = "response", namespace = "")
    private SearchResult response;

    /**
     * @return the response
     */
    public SearchResult getResponse() {
        return response;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(SearchResult response) {
        this.response = response;
    }
}
