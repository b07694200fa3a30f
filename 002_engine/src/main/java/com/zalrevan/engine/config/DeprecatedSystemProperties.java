/*
 * Checks JVM system properties for collector and rolling settings against the values from
 * engine.xml. For each property name, a missing or blank property is ignored, a trimmed value
 * equal to the engine.xml value only logs a warning, and any other value raises a ConfigException.
 */
package com.zalrevan.engine.config;

import org.apache.log4j.Logger;

public class DeprecatedSystemProperties {
	
	private static final Logger LOG = 
	    Logger.getLogger(DeprecatedSystemProperties.class);

    public static final String COLLECTOR_DIR = "collectorDir";
    public static final String RC_INDEXROLLINGFREQ = "rc.indexRollingFreq";
    public static final String RC_INDEXDOCNUMLIMIT = "rc.indexDocNumLimit";
    public static final String RC_RAWENTRYNUMLIMIT = "rc.rawEntryNumLimit";
    public static final String RC_RAWFILESIZETHRESHOLD = "rc.rawFileSizeThreshold";
    
    public static void checkCollectorDirProp(String collectorDirText) 
    throws ConfigException {
        checkDepSysPropValue(COLLECTOR_DIR, collectorDirText);
    }
    
    /**
     * Checks the four rolling properties in the order given and stops at the first mismatch.
     */
    public static void checkRollingCfgProps(String irf, String idnl, 
            String renl, String rfst) 
    throws ConfigException {
        checkDepSysPropValue(RC_INDEXROLLINGFREQ, irf);
        checkDepSysPropValue(RC_INDEXDOCNUMLIMIT, idnl);
        checkDepSysPropValue(RC_RAWENTRYNUMLIMIT, renl);
        checkDepSysPropValue(RC_RAWFILESIZETHRESHOLD, rfst);
    }

	private static void checkDepSysPropValue(String propName, String refValue) 
	throws ConfigException {
		String propStr = System.getProperty(propName);
		
		if (propStr == null || "".equals(propStr = propStr.trim())) {
			// Property not exists, there is nothing to do.
			return;
		}
		
		String messageHead = "Found adjusted system property '" + propName + "'";

		// System property value differs from that argument value.
		if (! propStr.equals(refValue)) {
			throw new ConfigException(messageHead + " and its value(" + propStr + ") is " +
					"different from value corresponding in the engine.xml(" + refValue + ")." +
					" Please determine the correct value in the engine.xml, and remove" +
					" the jvm system property.");
		}
		
		LOG.warn(messageHead + " witch is deprecated, ignoring it. Remove it, please.");
	}

}
