/*
 * Keeps logged-in sessions in a map keyed by random hex ids. login checks the user from
 * UserRoleCache and the MD5 digest of the password, then stores a new Session and returns its id
 * with the role's permission bits. logout and checkAndInjectSession find the session through the
 * first value of the LSID request header. A background thread removes sessions that have been idle
 * longer than their timeout.
 */
package com.zalrevan.engine.wsm;

import com.zalrevan.engine.db.UserWithId;
import com.zalrevan.engine.util.Audit;
import com.zalrevan.engine.util.Md5;
import com.zalrevan.engine.ws.common.Role;
import com.zalrevan.engine.ws.result.LoginResult;

import java.security.SecureRandom;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.xml.ws.handler.MessageContext;

public class AuthManager {
	/**
	 * LSID names the HTTP request header carrying the session id; SKEY is the message-context key
	 * the Session is stored under.
	 */
	public static final String LSID = "Zalrevan-sessionid";
	public static final String SKEY = "com.zalrevan.engine.ws.auth.session";
	
	private final UserRoleCache urCache;
	/**
	 * Concurrent because the expirer thread iterates and removes entries while request threads
	 * read, add and remove them.
	 */
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	/**
	 * A single daemon thread, so the expirer does not keep the JVM running.
	 */
	private final ScheduledThreadPoolExecutor sessionExpirer =
			new ScheduledThreadPoolExecutor(1, new ThreadFactory() {

		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "SessionExpirer");
			thread.setDaemon(true);
			return thread;
		}
	});
	
	public AuthManager(UserRoleCache urCache) {
		this.urCache = urCache;
		
		// First runs 5 s after construction, then every 5 s. A timeout of -1 never expires; with
		// the default 1800000 ms and last access at 0, the session is dropped on the first run
		// after 1800000 ms. It is marked invalid before removal so code still holding it sees it
		// as dead.
		sessionExpirer.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {

				long currentTime = System.currentTimeMillis();
				
				Iterator<Map.Entry<String, Session>> iterator =  sessions.entrySet().iterator();
				while (iterator.hasNext()) {
					Session ses = iterator.next().getValue();
					if (ses.getSessionTimeout() != -1
							&& currentTime - ses.getLastAccess() > ses.getSessionTimeout()) {
						ses.setIsValid(false);
						iterator.remove();
					}
				}
			}
		}, 5, 5, TimeUnit.SECONDS);
	}
	
	/**
	 * Synchronized with logout. A null argument returns -1 without an audit entry. An unknown
	 * user, an inactive user and a wrong password all give the same -1 and the same audit message,
	 * so the caller cannot tell which check failed.
	 */
	public synchronized LoginResult login(String username, String password) {
		
		LoginResult res = new LoginResult();
		
		if (username == null || password == null) {
			res.setStatus(-1);
			return res;
		}
		
		UserWithId user = urCache.getUser(username);
		if (user == null || !user.getActive()) {
			res.setStatus(-1);
			String msg = "Failed login";
			Audit.log(1151, username, msg);
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("user_name", username);
			fields.put("event_id", "1151");
			fields.put("message", msg);
			Audit.event(msg, "login", fields);
			return res;
		}
		
		// The stored password must use the same format as Md5.digest's output, since the
		// comparison is exact string equality.
		String md5pwd = Md5.digest(password);
		if (!md5pwd.equals(user.getPassword())) {
			res.setStatus(-1);
			String msg = "Failed login";
			Audit.log(1151, username, msg);
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("user_name", username);
			fields.put("event_id", "1151");
			fields.put("message", msg);
			Audit.event(msg, "login", fields);
			return res;
		}
		
		String sid = generate();
		res.setSessionId(sid);
		res.setPermissions(getPermissions(user.getRoleId()));
		
		Session ses = new Session(user.getUsername());
		sessions.put(sid, ses);
		
		String msg = "Successful login";
		Audit.log(1150, username, msg);
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("user_name", username);
		fields.put("event_id", "1150");
		fields.put("message", msg);
		Audit.event(msg, "login", fields);
		
		return res;
	}

	/**
	 * A null roleId or an unknown role gives 0, and Permissions.checkOne rejects every check
	 * against 0.
	 */
	private long getPermissions(Integer roleId) {
		if (roleId != null) {
			Role role = urCache.getRole(roleId);
			if (role != null) {
				return role.getPermissions();
			}
		}
		
		return 0;
	}
	
	/**
	 * Only an id that maps to a stored session is invalidated and audited; a missing or unknown id
	 * is ignored silently.
	 */
	public synchronized void logout(MessageContext mcxt) {
		
		String sid = getSessionIdFromHttpRequestHeaders(mcxt);
		if (sid != null) {
			Session ses = sessions.get(sid);
			if (ses != null) {
				ses.setIsValid(false);
				sessions.remove(sid);
				String msg = "User logged out";
				Audit.log(1152, ses.getUsername(), msg);
				Map<String, String> fields = new HashMap<String, String>();
				fields.put("user_name", ses.getUsername());
				fields.put("event_id", "1152");
				fields.put("message", msg);
				Audit.event(msg, "login", fields);
			}
		}
	}
	
	/**
	 * Not synchronized; it relies on the concurrent map. Throws "1000001" when the header is
	 * absent and "1000002" when the id is unknown or invalid. Each successful call resets the idle
	 * clock. APPLICATION scope lets the service endpoint read the session, not just the handlers.
	 */
	public void checkAndInjectSession(MessageContext mcxt)
			throws AuthenticationException {
		
		String sid = getSessionIdFromHttpRequestHeaders(mcxt);
		if (sid == null) {
			throw new AuthenticationException("1000001");
		}
		
		Session ses = sessions.get(sid);
		if (ses == null || !ses.isValid()) {
			throw new AuthenticationException("1000002");
		}
		
		ses.access();
		mcxt.put(SKEY, ses);
		mcxt.setScope(SKEY, MessageContext.Scope.APPLICATION);
	}

	/**
	 * 32 SecureRandom bytes, each written as two lowercase hex digits, give a 64-character id; a
	 * byte of -1 prints as "ff" because %x treats a negative byte as unsigned.
	 */
	private String generate() {
		
		SecureRandom random = new SecureRandom();
		byte[] bytes = new byte[32];
		random.nextBytes(bytes);
		Formatter formatter = new Formatter();
		
		try {
			for (byte b : bytes) {
				formatter.format("%02x", b);
			}
			return formatter.toString();
		} finally {
			formatter.close();
		}
	}
	
	/**
	 * Returns null when the header is absent or has no values; only the first value is used.
	 */
	private String getSessionIdFromHttpRequestHeaders(MessageContext context) {
		Map<String, List<String>> requestHeaders = getRequestHeaders(context);
		List<String> values = requestHeaders.get(LSID);
		if (values != null && !values.isEmpty()) {
			return values.get(0);
		}
		return null;
	}
	

	@SuppressWarnings("unchecked")
	private Map<String, List<String>> getRequestHeaders(MessageContext context) {
		return (Map<String, List<String>>) context.get(MessageContext.HTTP_REQUEST_HEADERS);
	}
	
}
