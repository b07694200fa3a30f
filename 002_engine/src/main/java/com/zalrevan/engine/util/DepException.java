/*
 * Checked exception for a failed library or database version check, with an optional cause.
 */
package com.zalrevan.engine.util;

public class DepException extends Exception {
    
    private static final long serialVersionUID = -1053253480005042434L;

    public DepException(String message) {
        super(message);
    }

    public DepException(String message, Throwable cause) {
        super(message, cause);
    }

}
