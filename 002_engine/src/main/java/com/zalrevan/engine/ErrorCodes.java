package com.zalrevan.engine;

/**
 * Error codes.
 */
public final class ErrorCodes
{

    /**
     * Unable to get MD5 message digest implementation at start up.
     */
    public static final String EC1000001 = "1000001";
    /**
     * Unable to handle unicode string encoded by MD5 message digest.
     */
    public static final String EC1000002 = "1000002";
    /**
     * Unable to encode unicode string by MD5 message digest.
     */
    public static final String EC1000003 = "1000003";

    /**
     * Dummy constructor.
     */
    private ErrorCodes() { }

}
