/*
 * Lists the startup modes; StartupConfig falls back to automatic when given null.
 */
package com.zalrevan.engine.ws.common;

public enum StartupConfigStartupMode {
    automatic,
    manual,
    scheduled,
    disabled
}
