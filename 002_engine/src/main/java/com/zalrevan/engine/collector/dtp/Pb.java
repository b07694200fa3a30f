/*
 * Constant holder for the raw type label and the field names used for protobuf-based entries. The
 * private constructor stops instances from being created.
 */
package com.zalrevan.engine.collector.dtp;

public final class Pb {
	public static final String PBRAWTYPE    = "protobuf";
	
	public static final String PBVERSION    = "pbversion";
	public static final String PBMSGTYPE    = "pbmsgtype";
	public static final String PBGENTIME    = "pbgentime";
	public static final String PBTRANSTIME  = "pbtranstime";
	public static final String PBHOSTNAME   = "pbhostname";
	public static final String PBAPPNAME    = "program";
	public static final String PBMESSAGE    = "message";
	public static final String PBXMLMESSAGE = "xmlmessage";
	
	private Pb() { }

}
