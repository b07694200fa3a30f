package com.zalrevan.engine.ws.result;

/**
 * Version reply of the auth endpoint; the version is null until set.
 */
public class VersionResult extends Result {

	/**
	 * Kept as text; EngineStartIT compares it as an exact string.
	 */
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
