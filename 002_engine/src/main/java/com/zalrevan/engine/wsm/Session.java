/*
 * Holds one logged-in user's name, idle timeout, last-access time and validity flag, plus a
 * concurrent attribute map.
 */
package com.zalrevan.engine.wsm;

import java.util.concurrent.ConcurrentHashMap;

public class Session {
	private final String username;
	
	private final ConcurrentHashMap<String, Object> attributes =
			new ConcurrentHashMap<String, Object>();
	
	/**
	 * Milliseconds, so 1800000 is 30 minutes; AuthManager's expirer treats -1 as never expiring.
	 */
	private long sessionTimeout = 1800000;
	private long lastAccess = System.currentTimeMillis();
	private boolean valid = true;
	
	public Session(String username) {
		this.username = username;
	}
	
	public String getUsername() {
		return username;
	}
	
	/**
	 * Also empties the attribute map.
	 */
	public void invalidate() {
		valid = false;
		attributes.clear();
	}

	public long getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(long sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public long getLastAccess() {
		return lastAccess;
	}

	public void access() {
		this.lastAccess = System.currentTimeMillis();
	}

	/**
	 * Package-private, so only wsm classes read or change validity.
	 */
	boolean isValid() {
		return valid;
	}

	void setIsValid(boolean valid) {
		this.valid = valid;
	}
	
}
