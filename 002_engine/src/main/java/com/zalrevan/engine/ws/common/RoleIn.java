/*
 * A mutable bean holding a role's name, description and permission bits as supplied when the role
 * is created.
 */
package com.zalrevan.engine.ws.common;

/**
 * A role as given for creation; permissions is the bit set of wsm.Permissions.
 */
public class RoleIn {
    private String name;
    private String description;
    /**
     * A primitive long, so a role created without setting it has 0, meaning no bits set; any
     * 64-bit value is stored unchecked.
     */
    private long permissions;
    public RoleIn() {}
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public long getPermissions() {
        return permissions;
    }
    public void setPermissions(long permissions) {
        this.permissions = permissions;
    }
}
