/*
 * JAXB binds the root element getSearchTimelineResponse to this bean, wrapping one
 * SearchTimelineResult under an unqualified response child.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SearchTimelineResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getSearchTimelineResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSearchTimelineResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetSearchTimelineResponse {

    /**
     * Because access is by field, JAXB sets this field directly during unmarshalling and bypasses
     * setResponse, so logic added to the setter would not run for parsed documents.
     */
    @XmlElement(name = "response", namespace = "")
    private SearchTimelineResult response;

    public SearchTimelineResult getResponse() {
        return this.response;
    }

    public void setResponse(SearchTimelineResult response) {
        this.response = response;
    }

}
