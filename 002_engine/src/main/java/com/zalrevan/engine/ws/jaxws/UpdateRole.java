/*
 * JAXB request wrapper for updateRole. The qualified root element updateRole holds a single Role,
 * and field access means binding reads the field directly, not the getter or setter.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.common.Role;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateRole", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateRole", namespace = "http://ws.engine.zalrevan.com/")
public class UpdateRole {

	/**
	 * The role child element is written without a namespace.
	 */
	@XmlElement(name = "role", namespace = "")
	private Role role;

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}
}
