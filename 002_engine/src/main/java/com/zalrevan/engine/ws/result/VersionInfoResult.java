/*
 * Result that carries the engine version string, which is null until it is set.
 */
package com.zalrevan.engine.ws.result;

public class VersionInfoResult extends Result {

	private String engineVersion;

	public String getEngineVersion() {
		return engineVersion;
	}

	public void setEngineVersion(String engineVersion) {
		this.engineVersion = engineVersion;
	}
}
