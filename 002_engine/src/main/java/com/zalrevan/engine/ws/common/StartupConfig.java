/*
 * Holds a startup mode and an optional schedule that starts null; toString shows only the mode.
 */
package com.zalrevan.engine.ws.common;

public class StartupConfig {
	private StartupConfigStartupMode mode;
	private StartupConfigSchedule schedule;
	public StartupConfig() {
		// Delegates with null so the no-arg form also ends up with mode automatic.
		this(null);
	}
	public StartupConfig(StartupConfigStartupMode mode) {
		// Only the constructor applies this default; setMode stores null as given.
		if(mode == null) {
			this.mode = StartupConfigStartupMode.automatic;
		} else {
			this.mode = mode;
		}
	}
	public StartupConfigStartupMode getMode() {
		return mode;
	}
	public void setMode(StartupConfigStartupMode mode) {
		this.mode = mode;
	}
	public StartupConfigSchedule getSchedule() {
		return schedule;
	}
	public void setSchedule(StartupConfigSchedule schedule) {
		this.schedule = schedule;
	}
	@Override
	public String toString() {
		return "StartupConfig(mode:"+mode+")";
	}
}
