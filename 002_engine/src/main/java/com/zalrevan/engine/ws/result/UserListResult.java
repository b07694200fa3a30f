package com.zalrevan.engine.ws.result;

/**
 * The result of a list of users. This DO is sent back as the result of the web service call.
 *
 */
public class UserListResult extends Result {

	/**
	 * Created in the constructor, so the data is never null unless replaced.
	 */
	private UserList userList;

	public UserListResult() {
		userList = new UserList();
	}

	public UserList getData() {
		return this.userList;
	}

	public void setData(UserList userList) {
		this.userList = userList;
	}
}
