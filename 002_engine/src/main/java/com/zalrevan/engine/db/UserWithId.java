package com.zalrevan.engine.db;

import com.zalrevan.engine.ws.common.User;

/**
 * A user as stored in the inner database, with its row id.
 */
public class UserWithId extends User {

    /**
     * Row id in the inner database; stays 0 until set from a stored row.
     */
    private int id;

    public UserWithId() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
