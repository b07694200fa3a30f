package com.zalrevan.engine.ws.common;

/**
 * A stored role with its id; builtin roles can be neither changed nor deleted.
 */
public class Role extends RoleIn {
    private int id;
    /**
     * Primitive, so a role built here is not builtin unless setBuiltin(true) is called.
     */
    private boolean builtin;
    public Role() {}
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public boolean isBuiltin() {
        return builtin;
    }
    public void setBuiltin(boolean builtin) {
        this.builtin = builtin;
    }
}
