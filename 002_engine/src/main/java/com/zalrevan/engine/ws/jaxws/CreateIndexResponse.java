/*
 * Binds createIndexResponse, the reply to createIndex, which wraps one Result.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.Result;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "createIndexResponse",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "createIndexResponse",
    namespace = "http://ws.engine.zalrevan.com/")
public class CreateIndexResponse
{

    /**
     * FIELD access means JAXB binds this private field without going through the accessors below.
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
