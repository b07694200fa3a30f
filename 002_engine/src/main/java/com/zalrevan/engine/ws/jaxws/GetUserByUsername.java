/*
 * Binds a getUserByUsername root element in the ws namespace that carries a single username
 * string.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUserByUsername", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getUserByUsername", namespace = "http://ws.engine.zalrevan.com/")
public class GetUserByUsername {

    /**
     * The child element is unqualified; when username is null, no child is written, so the
     * receiver sees it as missing.
     */
    @XmlElement(name = "username", namespace = "")
    private String username;

    /**
     * 
     * @return
     *     returns String
     */
    public String getUsername() {
        return this.username;
    }

    /**
     * 
     * @param username
     *     the value for the username property
     */
    public void setUsername(String username) {
        this.username = username;
    }

}
