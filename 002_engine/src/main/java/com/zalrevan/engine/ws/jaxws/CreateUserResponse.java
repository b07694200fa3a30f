/*
 * Binds createUserResponse, the reply to createUser, which wraps one Result.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.Result;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "createUserResponse",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "createUserResponse",
    namespace = "http://ws.engine.zalrevan.com/")
public class CreateUserResponse
{

    /**
     * The element name is fixed by this annotation, so changing it alters what clients must read,
     * while renaming the field does not.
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
