/*
 * Log entry holding raw bytes only; its string form is always the empty string, never decoded.
 */
package com.zalrevan.engine.entries;

public class PbBasedLogEntry extends LogEntry {

  private final byte[] rawBytes;

  public PbBasedLogEntry(byte[] rawBytes) {
    this.rawBytes = rawBytes;
  }

  public byte[] getRawAsByteArray() {
    return rawBytes;
  }

  public String getRawAsString() {
    return "";
  }

}
