/*
 * Carries one IndexFieldStatResult as the response child of the getIndexFieldStatResponse root
 * element, bound by JAXB directly on the private field.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.IndexFieldStatResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getIndexFieldStatResponse",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getIndexFieldStatResponse", namespace = "http://ws.engine.zalrevan.com/")

public class GetIndexFieldStatResponse {

    /**
     * Because binding uses the field, the getter and setter are plain accessors that return and
     * store the same object; a null value writes no response element.
     */
    @XmlElement(name = "response", namespace = "")
    private IndexFieldStatResult response;

    /**
     * 
     * @return
     *     returns IndexFieldStatResult
     */
    public IndexFieldStatResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(IndexFieldStatResult response) {
        this.response = response;
    }

}
