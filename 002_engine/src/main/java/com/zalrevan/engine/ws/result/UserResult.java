package com.zalrevan.engine.ws.result;

import com.zalrevan.engine.ws.common.User;

/**
 * Reply carrying one user; the user is null when it was not found.
 */
public class UserResult extends Result {

	/**
	 * Null both before it is set and when no user matched, so the two cases look alike.
	 */
	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
