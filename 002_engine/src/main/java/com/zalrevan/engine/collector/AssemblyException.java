package com.zalrevan.engine.collector;

/**
 * Thrown when a collector part cannot be assembled from its config.
 */
public class AssemblyException extends Exception {

    /**
     * Fixed so serialized instances stay compatible when the class changes.
     */
    private static final long serialVersionUID = 4738921035561882716L;

    public AssemblyException(String message) {
        super(message);
    }

    public AssemblyException(String message, Throwable cause) {
        super(message, cause);
    }

}
