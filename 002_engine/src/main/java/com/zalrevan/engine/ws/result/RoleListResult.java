/*
 * Result that exposes a RoleList through getData, created empty by the constructor.
 */
package com.zalrevan.engine.ws.result;

public class RoleListResult extends Result {

	private RoleList roleList;

	public RoleListResult() {
		roleList = new RoleList();
	}

	public RoleList getData() {
		return this.roleList;
	}

	public void setData(RoleList roleList) {
		this.roleList = roleList;
	}

}
