/*
 * JAXB binds the root element getSearchResultResponse to this bean, wrapping one
 * SearchResultResult under an unqualified response child.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SearchResultResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getSearchResultResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSearchResultResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetSearchResultResponse {

    /**
     * The setter keeps the given reference rather than a copy, so later changes to that object
     * appear in the marshalled output.
     */
    @XmlElement(name = "response", namespace = "")
    private SearchResultResult response;

    public SearchResultResult getResponse() {
        return this.response;
    }

    public void setResponse(SearchResultResult response) {
        this.response = response;
    }

}
