package com.zalrevan.engine.config;

/**
 * Thrown for a missing, unreadable or invalid setting in the engine config or its definitions
 * files, and for an invalid definition given through the web service.
 */
public class ConfigException extends Exception {

    private static final long serialVersionUID = 6140921487514235370L;

    /**
     * Used where the setting or definition is invalid and no lower-level exception explains it.
     */
    public ConfigException(String message) {
        super(message);
    }

    /**
     * Keeps the parse, read or write failure as the cause.
     */
    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

}
