/*
 * String error codes, with "0" standing for no error.
 */
package com.zalrevan.admin.web.shared;

public class ErrorCodes {

    public static final String ERROR_NOTERROR = "0";

    public static final String ERROR_NOT_LOGGED_IN = "1000001";
    public static final String ERROR_SESSION_TIMED_OUT = "1000002";

}
