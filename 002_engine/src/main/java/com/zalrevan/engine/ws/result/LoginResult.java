package com.zalrevan.engine.ws.result;

/**
 * Reply to a login. On success it holds the new session ID and the permissions of the user's
 * role; a failed login has status -1, no session ID and permissions 0.
 */
public class LoginResult extends Result {

	private String sessionId;
	/**
	 * Same bit set as RoleIn.permissions; a long, so it reads 0 until set.
	 */
	private long permissions;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getPermissions() {
		return permissions;
	}

	public void setPermissions(long permissions) {
		this.permissions = permissions;
	}
}
