/*
 * Maps the getFileSystemInfo root element for JAXB; having no fields, it always marshals to an
 * empty element and its instances hold no state.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getFileSystemInfo",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getFileSystemInfo", namespace = "http://ws.engine.zalrevan.com/")

public class GetFileSystemInfo {

}
