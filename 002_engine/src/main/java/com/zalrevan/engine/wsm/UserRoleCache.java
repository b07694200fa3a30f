/*
 * Read-through caches of users by name and roles by id. Each lookup checks its map under that
 * map's lock; on a miss it loads through a new UserPService and caches only non-null results. The
 * remove methods drop one entry so the next lookup reloads it from storage.
 */
package com.zalrevan.engine.wsm;

import com.zalrevan.engine.db.UserPService;
import com.zalrevan.engine.db.UserWithId;
import com.zalrevan.engine.ws.common.Role;

import java.util.Map;
import java.util.WeakHashMap;

public class UserRoleCache {
	
	/**
	 * WeakHashMap is not thread-safe, hence every access is inside a synchronized block on that
	 * map.
	 */
	private final Map<String, UserWithId> userCache =
			new WeakHashMap<String, UserWithId>();
	
	private final Map<Integer, Role> roleCache =
			new WeakHashMap<Integer, Role>();
	
	public UserWithId getUser(String username) {
		
		UserWithId user = null;
		
		synchronized (userCache) {
			user = userCache.get(username);
			if (user == null) {
				UserPService ups = new UserPService();
				user = ups.getUser(username);
				if (user != null) {
					userCache.put(username, user);
				}
			}
		}
		return user;
	}
	
	public Role getRole(int roleId) {
		
		Role role = null;
		
		synchronized (roleCache) {
			role = roleCache.get(roleId);
			if (role == null) {
				UserPService ups = new UserPService();
				role = ups.getRole(roleId);
				if (role != null) {
					roleCache.put(roleId, role);
				}
			}
		}
		return role;
	}
	
	public void removeUser(String username) {
		synchronized (userCache) {
			userCache.remove(username);
		}
	}
	
	public void removeRole(int roleId) {
		synchronized (roleCache) {
			roleCache.remove(roleId);
		}
	}
}
