/*
 * Binds activateEventDefResponse, the reply to activateEventDef, which wraps one Result under an
 * unqualified response element.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.Result;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "activateEventDefResponse",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "activateEventDefResponse",
    namespace = "http://ws.engine.zalrevan.com/")
public class ActivateEventDefResponse
{

    /**
     * With FIELD access, JAXB reads and writes this field directly, so the getter and setter below
     * play no part in the XML mapping and can change without altering the wire format.
     */
    @XmlElement(name = "response", namespace = "")
    private Result response;

    public Result getResponse()
    {
        return response;
    }

    public void setResponse(Result response)
    {
        this.response = response;
    }

}
