/*
 * Computes MD5 digests of strings through one shared MessageDigest. init must create it before any
 * digest call. Calls are serialised on the class lock, because a MessageDigest keeps internal
 * state between updates. digest turns the 16 raw bytes into 32 lowercase hex characters.
 */
package com.zalrevan.engine.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Formatter;

import org.apache.log4j.Logger;

public final class Md5 {

    private static final Logger LOG = Logger.getLogger(Md5.class);
    /**
     * Remains null until init has run.
     */
    private static MessageDigest dig;

    public static void init() throws NoSuchAlgorithmException, NoSuchProviderException {
        dig = MessageDigest.getInstance("MD5");
        LOG.debug("MessageDigest provider: " + dig.getProvider().getName() + " (version:" + dig.getProvider().getVersion() + ')');
    }

    public static String digest(String input) {
        byte[] raw = digest0(input);
        Formatter formatter = new Formatter();
        try {
            for (byte b : raw) {
                // For a byte, %x formats negative values as unsigned, so -1 becomes "ff" and 10
                // becomes "0a".
                formatter.format("%02x", b);
            }
            return formatter.toString();
        } finally {
            formatter.close();
        }
    }

    public static byte[] digest0(String input) {
        synchronized (Md5.class) {
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on JVMs with different defaults.
            return dig.digest(input.getBytes());
        }
    }

    private Md5() {
    }

}
