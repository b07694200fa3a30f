package com.zalrevan.engine.ws.result;

import com.zalrevan.engine.ws.common.User;

import java.util.LinkedList;
import java.util.List;

/**
 * Holder for users; the list starts empty, never null, unless a setter replaces it.
 */
public class UserList {
	/**
	 * Starts empty so callers can add users without a null check; setUser can still replace it
	 * with null.
	 */
	private List<User> user = new LinkedList<User>();

	public List<User> getUser() {
		return user;
	}

	public void setUser(List<User> user) {
		this.user = user;
	}
}
