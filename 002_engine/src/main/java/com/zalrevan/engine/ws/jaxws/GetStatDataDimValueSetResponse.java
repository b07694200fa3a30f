/*
 * Wraps a StatDataDimValueSetResult as the only child of a getStatDataDimValueSetResponse root
 * element in the ws namespace, so JAXB can marshal and unmarshal it. Field access binds the
 * private field directly, so the getter and setter serve Java callers only and JAXB never goes
 * through them.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.StatDataDimValueSetResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getStatDataDimValueSetResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getStatDataDimValueSetResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetStatDataDimValueSetResponse {

    /**
     * The empty namespace leaves the child element unqualified even though the root is namespaced;
     * when the field is null, JAXB writes no child element at all.
     */
    @XmlElement(name = "response", namespace = "")
    private StatDataDimValueSetResult response;

    /**
     * 
     * @return
     *     returns StatDataDimValueSetResult
     */
    public StatDataDimValueSetResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(StatDataDimValueSetResult response) {
        this.response = response;
    }

}
