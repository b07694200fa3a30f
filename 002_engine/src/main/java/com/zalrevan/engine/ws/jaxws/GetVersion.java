/*
 * Binds an empty getVersion root element that, unlike most of these types, lives in the authws
 * namespace.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The namespace decides which root element matches, so getVersion in authws and getVersionInfo in
 * ws stay distinct.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getVersion", namespace = "http://authws.engine.zalrevan.com/")
@XmlRootElement(name = "getVersion", namespace = "http://authws.engine.zalrevan.com/")
public class GetVersion {

    public GetVersion() {

    }

}
