package com.zalrevan.engine.collector;

/**
 * Thrown when a collector part cannot be initialized from its parameters.
 */
public class InitException extends Exception {

    /**
     * Fixed so serialized instances stay compatible when the class changes.
     */
    private static final long serialVersionUID = -2917720446138417811L;

    public InitException(String message) {
        super(message);
    }

    public InitException(String message, Throwable cause) {
        super(message, cause);
    }

}
