package com.zalrevan.engine.ws.result;

import com.zalrevan.engine.ws.common.Role;

import java.util.LinkedList;
import java.util.List;

/**
 * Holder for roles; the list starts empty, never null, unless a setter replaces it.
 */
public class RoleList {
	/**
	 * Starts empty so callers can add roles without a null check; setRole can still replace it
	 * with null.
	 */
	private List<Role> role = new LinkedList<Role>();

	public List<Role> getRole() {
		return role;
	}

	public void setRole(List<Role> role) {
		this.role = role;
	}
}
