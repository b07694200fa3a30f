package com.zalrevan.engine.ws.common;

/**
 * A user account. The password travels in plain text on input only and is null in replies;
 * roleId is null for a user without a role.
 */
public class User {
    private String username;
    /**
     * Whoever builds a reply must leave this null; the bean itself does not clear it.
     */
    private String password;
    private String realname;
    private String email;
    /**
     * Primitive, so a new user is inactive until setActive(true).
     */
    private boolean active;
    /**
     * Boxed so null can mean no role; unboxing it then throws NullPointerException.
     */
    private Integer roleId;
    public User() {}
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getRealname() {
        return realname;
    }
    public void setRealname(String realname) {
        this.realname = realname;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public boolean getActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public Integer getRoleId() {
        return roleId;
    }
    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }
}
