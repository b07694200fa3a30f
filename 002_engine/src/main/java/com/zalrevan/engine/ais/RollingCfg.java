package com.zalrevan.engine.ais;

/**
 * When the archiver starts a new index dir and a new raw store file: at each period of the rolling
 * frequency, and also when a limit is reached; a limit of 0 is off.
 */
public class RollingCfg {

	/**
	 * Daily periods, named yyyyMMdd.
	 */
	public static RollingFreq createDefaultRollingFreq() {
		return new RollingFreqImpls.Daily();
	}

	private final RollingFreq indexRollingFreq;
	private final int indexDocNumLimit;
	private final int rawEntryNumLimit;
	/**
	 * A long, since a byte size can exceed the int range that the count limits use.
	 */
	private final long rawFileSizeThreshold;

	/**
	 * Values are not checked; any limit of 0 or less is off, as LogArchiver.limitReached treats
	 * it.
	 */
	public RollingCfg(RollingFreq indexRollingFreq, int indexDocNumLimit, int rawEntryNumLimit,
			long rawFileSizeThreshold) {
		this.indexRollingFreq = indexRollingFreq;
		this.indexDocNumLimit = indexDocNumLimit;
		this.rawEntryNumLimit = rawEntryNumLimit;
		this.rawFileSizeThreshold = rawFileSizeThreshold;
	}

	public RollingFreq getIndexRollingFreq() {
		return indexRollingFreq;
	}

	/**
	 * Documents in one index dir before a new one is started; 0 means no limit.
	 */
	public int getIndexDocNumLimit() {
		return indexDocNumLimit;
	}

	/**
	 * Entries in one raw store file before a new one is started; 0 means no limit.
	 */
	public int getRawEntryNumLimit() {
		return rawEntryNumLimit;
	}

	/**
	 * Size in bytes of one raw store file before a new one is started; 0 means no limit.
	 */
	public long getRawFileSizeThreshold() {
		return rawFileSizeThreshold;
	}
}
