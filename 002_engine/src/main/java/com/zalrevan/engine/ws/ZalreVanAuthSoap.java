/*
 * Exposes a SOAP web service whose operations either pass credentials and the current message
 * context to the AuthManager held in am, or compare a caller-supplied key with the string in ak
 * before reading from ls or pm. The four setters are excluded from the service interface and must
 * all run before requests arrive, because every operation except getVersion dereferences one of
 * these fields. getVersion reads the implementation version from the package's manifest
 * attributes, which is null when none is recorded.
 */
package com.zalrevan.engine.ws;

import com.zalrevan.engine.process.LogSource;
import com.zalrevan.engine.process.ProcessManager;
import com.zalrevan.engine.ws.result.InternalQueueSizeResult;
import com.zalrevan.engine.ws.result.LoginResult;
import com.zalrevan.engine.ws.result.VersionResult;
import com.zalrevan.engine.wsm.AuthManager;

import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;

import org.json.simple.JSONObject;

@WebService(targetNamespace="http://authws.engine.zalrevan.com/")
public class ZalreVanAuthSoap {

    private LogSource ls;
    private String ak;
    private ProcessManager pm;
    private AuthManager am;
    
    /**
     * Injected by the JAX-WS runtime; logout hands its current message context to am so the call
     * can be tied to the request it arrived on.
     */
    @Resource
    private WebServiceContext wsc;
    
	@WebMethod(exclude=true)
	public void setLs(LogSource ls) {
		this.ls = ls;
	}
        
	@WebMethod(exclude=true)
	public void setAk(String ak) {
		this.ak = ak;
	}
        
    @WebMethod(exclude=true)
    public void setPm(ProcessManager pm) {
        this.pm = pm;
    }
    
    @WebMethod(exclude=true)
    public void setAm(AuthManager am) {
        this.am = am;
    }
    
    @WebMethod
    @WebResult(name="response")
    public LoginResult login(
       @WebParam(name="username") String username, 
       @WebParam(name="password") String password
    ) {
        return am.login(username, password);
    }
    
    @WebMethod
    public void logout() {
       am.logout(wsc.getMessageContext());
    }
	
	@WebMethod
	@WebResult(name="response")
	public InternalQueueSizeResult getInternalQueueSize(@WebParam(name="authkey") String authkey) {
		InternalQueueSizeResult iqsr = new InternalQueueSizeResult();
		// A key that does not equal ak produces status -1 with no size set, instead of an
		// exception, so callers must check the status field.
		if ( ak.equals(authkey) ) {
		    iqsr.setInternalQueueSize(ls.getSize());
		} else {
		    iqsr.setStatus(-1);
		}
		return iqsr;
	}
    
    @WebMethod
    @WebResult(name="response")
    public String getProcessingThreadStates(@WebParam(name="authkey") String authkey) {
        // Serializes the whole thread-state map as one JSON object whose keys and values are the
        // map's strings; a wrong key returns an empty string, so callers must check for it before
        // parsing.
        if ( ak.equals(authkey) ) {
            Map<String,String> threadStates = pm.getThreadStates();
            return JSONObject.toJSONString(threadStates);
        } 
        return "";
    }
	
	@WebMethod
	@WebResult(name="reponse")
	public VersionResult getVersion() {
	    VersionResult result = new VersionResult();
	    result.setVersion(ZalreVanAuthSoap.class.getPackage().getImplementationVersion());
	    return result;
	}
    
}
