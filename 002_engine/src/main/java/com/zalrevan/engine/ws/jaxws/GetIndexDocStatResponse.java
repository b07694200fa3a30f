/*
 * Holds a single IndexDocStatResult that JAXB binds, through field access, to the response child
 * of the getIndexDocStatResponse root element.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.IndexDocStatResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getIndexDocStatResponse",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getIndexDocStatResponse", namespace = "http://ws.engine.zalrevan.com/")

public class GetIndexDocStatResponse {

    /**
     * The child sits in no namespace, although the root is namespaced; when the field is null the
     * child is omitted, and a missing child unmarshals back to null.
     */
    @XmlElement(name = "response", namespace = "")
    private IndexDocStatResult response;

    /**
     * 
     * @return
     *     returns IndexDocStatResult
     */
    public IndexDocStatResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(IndexDocStatResult response) {
        this.response = response;
    }

}
