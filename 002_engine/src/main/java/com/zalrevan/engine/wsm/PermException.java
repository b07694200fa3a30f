/*
 * Runtime protocol fault thrown by Permissions.checkOne whenever a check fails.
 */
package com.zalrevan.engine.wsm;

import javax.xml.ws.ProtocolException;

public class PermException extends ProtocolException {

	private static final long serialVersionUID = 1L;
	
	public PermException() {
		super("1000003");
	}

}
