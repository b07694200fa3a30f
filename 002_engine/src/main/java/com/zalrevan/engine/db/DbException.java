package com.zalrevan.engine.db;

/**
 * Thrown when the inner database or a statistic store table is not in the expected state.
 */
public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    /**
     * Keeps the lower-level failure that left the database or table in this state.
     */
    public DbException(String message, Throwable cause) {
        super(message, cause);
    }

}
