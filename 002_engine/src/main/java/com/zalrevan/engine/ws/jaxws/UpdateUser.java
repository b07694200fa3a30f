/*
 * JAXB request wrapper for updateUser. The qualified root element updateUser holds a single User,
 * and binding goes through the field rather than the accessors.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.User;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateUser", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateUser", namespace = "http://ws.engine.zalrevan.com/")
public class UpdateUser {

	/**
	 * The user child element is written without a namespace.
	 */
	@XmlElement(name = "user", namespace = "")
	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
