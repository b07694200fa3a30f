package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SearchMetaDataResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getSearchMetaDataResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSearchMetaDataResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetSearchMetaDataResponse {

    /**
     * Null when the reply has no "response" element.
     */
    @XmlElement(name = "response", namespace = "")
    private SearchMetaDataResult response;

    public SearchMetaDataResult getResponse() {
        return this.response;
    }

    public void setResponse(SearchMetaDataResult response) {
        this.response = response;
    }

}
