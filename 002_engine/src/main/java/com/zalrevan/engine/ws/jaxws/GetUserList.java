/*
 * Binds the empty getUserList root element in the ws namespace, which carries no data.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUserList", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getUserList", namespace = "http://ws.engine.zalrevan.com/")
public class GetUserList {

    /**
     * JAXB needs this no-argument constructor to build the instance while unmarshalling.
     */
    public GetUserList() {

    }

}
