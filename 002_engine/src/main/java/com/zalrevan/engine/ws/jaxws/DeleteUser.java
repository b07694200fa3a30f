/*
 * Request wrapper bound to the deleteUser root element, carrying a username string as an
 * unqualified child element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteUser", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteUser", namespace = "http://ws.engine.zalrevan.com/")
public class DeleteUser {

	/**
	 * JAXB binds this field directly because access is FIELD; a request without a username element
	 * leaves it null.
	 */
	@XmlElement(name = "username", namespace = "")
	private String username;

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
