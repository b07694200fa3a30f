/*
 * Builds two SOAP endpoints that share one UserRoleCache and one AuthManager. The main service
 * sits at the given URI behind an AuthenticateHandler. The auth service sits at the same address
 * with "Auth" appended. The constructor only creates the endpoints; publishEps makes them serve
 * requests, and stopEps stops them.
 */
package com.zalrevan.engine.wsm;

import com.zalrevan.engine.ws.ZalreVanAuthSoap;
import com.zalrevan.engine.ws.ZalreVanSoap;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.Handler;

import org.apache.log4j.Logger;

public class WsManager {
	
	private static final Logger LOG = Logger.getLogger(WsManager.class);
	
	private final String address;
	private final String authAddress;
	
	private final Endpoint mainEp;
	private final Endpoint authEp;
	
	private boolean failed = false;
	private boolean authFailed = false;
	
	public WsManager(ZalreVanSoap zalrevanSoap, ZalreVanAuthSoap zalrevanAuthSoap, URI address) {
		
		this.address = address.toString();
		// A plain string suffix, so a base path "/ws/" becomes "/ws/Auth".
		this.authAddress = this.address + "Auth";
		
		UserRoleCache urCache = new UserRoleCache();
		AuthManager authMgr = new AuthManager(urCache);
		
		zalrevanSoap.setUr(urCache);
		mainEp = Endpoint.create(zalrevanSoap);
		
		AuthenticateHandler authHandler = new AuthenticateHandler(authMgr);
		
		// Only the main endpoint gets the handler, so the auth service's login can be called
		// without a session.
		setHandler(mainEp, authHandler);
		
		zalrevanAuthSoap.setAm(authMgr);
		authEp = Endpoint.create(zalrevanAuthSoap);
	}
	
	@SuppressWarnings("rawtypes")
	private void setHandler(Endpoint endpoint, Handler handler) {
		
		List<Handler> handlerChain = new LinkedList<Handler>();
		handlerChain.add(handler);
		// Replaces the binding's whole handler chain with this one-element list.
		endpoint.getBinding().setHandlerChain(handlerChain);
	}
	
	/**
	 * If either endpoint fails to publish, the error is logged and the JVM exits with -1. The
	 * failure flags let stopEps skip the endpoint that failed.
	 */
	public void publishEps() {
		
		try {
			mainEp.publish(address);
		} catch (WebServiceException e) {
			failed = true;
			LOG.error("Could not publish soap endpoint: " + address, e);
			System.exit(-1);
		}
		
		try {
			authEp.publish(authAddress);
		} catch (WebServiceException e) {
			authFailed = true;
			LOG.error("Could not publish soap endpoint: " + authAddress, e);
			System.exit(-1);
		}
		
	}
	
	public void stopEps() {
		LOG.info("Stopping WS Endpoints");
		
		if (!failed) {
			mainEp.stop();
		}
		if (!authFailed) {
			authEp.stop();
		}
		
		LOG.info("WS Endpoints stopped");
	}
}
