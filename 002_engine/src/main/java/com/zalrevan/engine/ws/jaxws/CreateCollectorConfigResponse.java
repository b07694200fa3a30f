/*
 * Binds createCollectorConfigResponse, the reply to createCollectorConfig. Unlike the Result-based
 * replies here, it holds a plain string.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "createCollectorConfigResponse",
    namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "createCollectorConfigResponse",
    namespace = "http://ws.engine.zalrevan.com/")
public class CreateCollectorConfigResponse
{

    /**
     * The string is written as the text content of the response element, with XML special
     * characters escaped by JAXB. A null value drops the element, which differs from an empty
     * string, which still writes it.
     */
    @XmlElement(name = "response", namespace = "")
    private String response;

    public String getResponse()
    {
        return response;
    }

    public void setResponse(String response)
    {
        this.response = response;
    }

}
