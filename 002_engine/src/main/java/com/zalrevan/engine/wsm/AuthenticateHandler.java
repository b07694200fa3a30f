/*
 * Checks authentication on inbound SOAP messages and strips PermException details from outgoing
 * faults. Inbound messages go to AuthManager.checkAndInjectSession; an AuthenticationException
 * turns the body into a fault carrying its message and halts the handler chain. Faults lose their
 * whole detail when any entry names PermException.
 */
package com.zalrevan.engine.wsm;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public class AuthenticateHandler implements SOAPHandler<SOAPMessageContext> {

	private final AuthManager authMgr;
	public AuthenticateHandler(AuthManager authMgr) {
		this.authMgr = authMgr;
	}

	/**
	 * Claims no header QNames, so this handler marks no headers as understood.
	 */
	public Set<QName> getHeaders() {
		// Return an empty set not to disturb
		// other handler
		return new HashSet<QName>();
	}
	
	public boolean handleMessage(SOAPMessageContext context) {
		Boolean out = (Boolean)context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
		// Only inbound messages are checked; outbound ones pass unchanged.
		if (!out) {
			try {
				authMgr.checkAndInjectSession(context);
			} catch (AuthenticationException e) {
				addAuthFault(context, e.getMessage());
				// Returning false on a request halts the chain, and the modified message goes back
				// as the response.
				return false; // Stop processing
			}
		}
		return true;
	} // handleMessage()
		
	
	private void addAuthFault(SOAPMessageContext context, String faultStr) {
		try {
			SOAPBody body = context.getMessage().getSOAPBody();
			// Clearing the request payload leaves the fault as the body's only content.
			body.removeContents();
			SOAPFault fault = body.addFault();
			fault.setFaultString(faultStr);
		} catch (SOAPException e) {}
	}

	public boolean handleFault(SOAPMessageContext messageContext) {
		// remove PE exceptions from message to client
		removePeDetail(messageContext);
		// Returning true lets the remaining handlers process the fault.
		return true;
	}

	private void removePeDetail(SOAPMessageContext context) {
		try {			
			SOAPFault fault = context.getMessage().getSOAPBody().getFault();			
			if (fault.hasDetail()) {
				Detail detail = fault.getDetail();
				boolean foundPeDe = false; // found a PE DetailEntry?
				for (Iterator<?> i = detail.getDetailEntries(); i.hasNext();) {
					DetailEntry de = (DetailEntry)i.next();
					String localName = de.getLocalName();
					if ("exception".equals(localName)) {
						String classAttr = de.getAttribute("class");
						if (PermException.class.getName().equals(classAttr)) {
							foundPeDe = true;
						}
					}
				}
				if (foundPeDe) {
					// Detaching the whole detail also drops any non-PermException entries
					// alongside it.
					detail.detachNode(); // remove whole detail if some PE DetailEntry is found
				}
			}
		} catch (SOAPException e) {}
	}

	@Override
	public void close(MessageContext context) {} // nop

} // class
