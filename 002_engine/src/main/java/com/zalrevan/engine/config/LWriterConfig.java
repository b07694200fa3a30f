/*
 * Holds a write-lock timeout and a RAM buffer size in megabytes, starting at the class defaults;
 * only getters exist, so subclasses or same-package code must change the protected fields.
 */
package com.zalrevan.engine.config;

public class LWriterConfig {

	public static final long DEFAULT_WRITE_LOCK_TIMEOUT = 1000;
	
	public static final double DEFAULT_RAM_BUFFER_SIZE_MB = 48.0;
	
	/**
	 * Default value is 1000. 
	 */
	protected long writeLockTimeout = DEFAULT_WRITE_LOCK_TIMEOUT;
	
	protected double ramBufferSizeMB = DEFAULT_RAM_BUFFER_SIZE_MB;

	public long getWriteLockTimeout() {
		return writeLockTimeout;
	}

	public double getRamBufferSizeMB() {
		return ramBufferSizeMB;
	}
}
