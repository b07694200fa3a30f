/*
 * Loose email check: null or blank input is rejected; otherwise the whole string must hold at
 * least one character, an @, and later a dot.
 */
package com.zalrevan.engine.util;

import java.util.regex.Pattern;

public final class EmailValidator {

    private static final String REGEXP = ".+@.*\\..*";
    private static final Pattern VALIDATOR = Pattern.compile(REGEXP);

    public static boolean validate(String email) {
        if (email == null || "".equals(email.trim())) {
            return false;
        }
        synchronized (EmailValidator.class) {
            return VALIDATOR.matcher(email).matches();
        }
    }

    private EmailValidator() {
    }
}
