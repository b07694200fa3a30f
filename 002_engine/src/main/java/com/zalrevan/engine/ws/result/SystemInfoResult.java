/*
 * A plain data holder for a system info reply about the engine, its operating system and its JVM.
 * Every field has one getter that returns it and one setter that replaces it, with no checks,
 * conversion or derived values, so a reader gets back exactly what was last set.
 */
package com.zalrevan.engine.ws.result;

import java.util.Date;

/**
 * Engine and JVM facts for the admin screen. Memory sizes are readable strings; everything is null
 * (the processor count 0) until set.
 */
public class SystemInfoResult extends Result {

	/**
	 * Both engine fields are kept exactly as given; nothing here checks the version's format or
	 * whether the config file exists.
	 */
	private String engineVersion;
	private String engineConfigFile;
	/**
	 * The operating system and Java fields below are independent strings, so a caller may set any
	 * subset of them and the rest stay null.
	 */
	private String osName;
	private String osArch;
	private String osVersion;
	private String javaVmName;
	private String javaVmVendor;
	private String javaVmVersion;
	private String javaVendor;
	private String javaVersion;
	private String javaRuntimeName;
	private String javaRuntimeVersion;
	/**
	 * This is the only primitive field, so it reads as 0 when unset rather than null, and the
	 * setter accepts any int.
	 */
	private int availableProcessors;
	private String defaultTimezone;
	private String defaultLocale;
	private String defaultCharset;
	/**
	 * The arguments and both class paths are each held as a single string; whoever sets them
	 * decides how a list was joined into it.
	 */
	private String inputArguments;
	private String bootClassPath;
	private String classPath;
	/**
	 * The start time and the current time are Date objects, while the uptime just below is a
	 * ready-made string; this class relates none of them, so a reader who wants a duration has to
	 * subtract the two dates itself.
	 */
	private Date jvmStartTime;
	private String jvmUptime;
	private Date jvmTime;
	/**
	 * The four memory figures are separate strings, and nothing here ties used memory to total
	 * minus free.
	 */
	private String maxMem;
	private String totalMem;
	private String freeMem;
	private String usedMem;

	public String getEngineVersion() {
		return engineVersion;
	}

	public void setEngineVersion(String engineVersion) {
		this.engineVersion = engineVersion;
	}

	public String getEngineConfigFile() {
		return engineConfigFile;
	}

	public void setEngineConfigFile(String engineConfigFile) {
		this.engineConfigFile = engineConfigFile;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsArch() {
		return osArch;
	}

	public void setOsArch(String osArch) {
		this.osArch = osArch;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getJavaVmName() {
		return javaVmName;
	}

	public void setJavaVmName(String javaVmName) {
		this.javaVmName = javaVmName;
	}

	public String getJavaVmVendor() {
		return javaVmVendor;
	}

	public void setJavaVmVendor(String javaVmVendor) {
		this.javaVmVendor = javaVmVendor;
	}

	public String getJavaVmVersion() {
		return javaVmVersion;
	}

	public void setJavaVmVersion(String javaVmVersion) {
		this.javaVmVersion = javaVmVersion;
	}

	public String getJavaVendor() {
		return javaVendor;
	}

	public void setJavaVendor(String javaVendor) {
		this.javaVendor = javaVendor;
	}

	public String getJavaVersion() {
		return javaVersion;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	public String getJavaRuntimeName() {
		return javaRuntimeName;
	}

	public void setJavaRuntimeName(String javaRuntimeName) {
		this.javaRuntimeName = javaRuntimeName;
	}

	public String getJavaRuntimeVersion() {
		return javaRuntimeVersion;
	}

	public void setJavaRuntimeVersion(String javaRuntimeVersion) {
		this.javaRuntimeVersion = javaRuntimeVersion;
	}

	public int getAvailableProcessors() {
		return availableProcessors;
	}

	public void setAvailableProcessors(int availableProcessors) {
		this.availableProcessors = availableProcessors;
	}

	public String getDefaultTimezone() {
		return defaultTimezone;
	}

	public void setDefaultTimezone(String defaultTimezone) {
		this.defaultTimezone = defaultTimezone;
	}

	public String getDefaultLocale() {
		return defaultLocale;
	}

	public void setDefaultLocale(String defaultLocale) {
		this.defaultLocale = defaultLocale;
	}

	public String getDefaultCharset() {
		return defaultCharset;
	}

	public void setDefaultCharset(String defaultCharset) {
		this.defaultCharset = defaultCharset;
	}

	public String getInputArguments() {
		return inputArguments;
	}

	public void setInputArguments(String inputArguments) {
		this.inputArguments = inputArguments;
	}

	public String getBootClassPath() {
		return bootClassPath;
	}

	public void setBootClassPath(String bootClassPath) {
		this.bootClassPath = bootClassPath;
	}

	public String getClassPath() {
		return classPath;
	}

	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}

	public Date getJvmStartTime() {
		return jvmStartTime;
	}

	/**
	 * This stores the Date object it receives, and the getter hands that same object back; the
	 * current time field works the same way.
	 */
	public void setJvmStartTime(Date jvmStartTime) {
		this.jvmStartTime = jvmStartTime;
	}

	public String getJvmUptime() {
		return jvmUptime;
	}

	public void setJvmUptime(String jvmUptime) {
		this.jvmUptime = jvmUptime;
	}

	public Date getJvmTime() {
		return jvmTime;
	}

	public void setJvmTime(Date jvmTime) {
		this.jvmTime = jvmTime;
	}

	public String getMaxMem() {
		return maxMem;
	}

	public void setMaxMem(String maxMem) {
		this.maxMem = maxMem;
	}

	public String getTotalMem() {
		return totalMem;
	}

	public void setTotalMem(String totalMem) {
		this.totalMem = totalMem;
	}

	public String getFreeMem() {
		return freeMem;
	}

	public void setFreeMem(String freeMem) {
		this.freeMem = freeMem;
	}

	public String getUsedMem() {
		return usedMem;
	}

	public void setUsedMem(String usedMem) {
		this.usedMem = usedMem;
	}
}
