/*
 * Holds a single FileSystemInfoResult that JAXB writes as the response child of the
 * getFileSystemInfoResponse root element and reads back into the same field.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.FileSystemInfoResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getFileSystemInfoResponse",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getFileSystemInfoResponse", namespace = "http://ws.engine.zalrevan.com/")

public class GetFileSystemInfoResponse {

    /**
     * The explicit empty namespace keeps this child unqualified while its root is qualified; the
     * element is not nillable, so a null result simply produces no child.
     */
    @XmlElement(name = "response", namespace = "")
    private FileSystemInfoResult response;

    /**
     * 
     * @return
     *     returns FileSystemInfoResult
     */
    public FileSystemInfoResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(FileSystemInfoResult response) {
        this.response = response;
    }

}
