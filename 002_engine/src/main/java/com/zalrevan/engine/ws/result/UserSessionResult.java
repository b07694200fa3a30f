/*
 * Extends UserResult with a single long permissions value, which reads 0 until it is set.
 */
package com.zalrevan.engine.ws.result;

/**
 * Container for userSession related information.
 * 
 */
public class UserSessionResult extends UserResult {
	private long permissions;

	public long getPermissions() {
		return permissions;
	}

	public void setPermissions(long permissions) {
		this.permissions = permissions;
	}

}
