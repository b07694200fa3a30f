/*
 * Log entry built from a raw string; the byte form is encoded on first request and cached.
 */
package com.zalrevan.engine.entries;

import java.nio.charset.Charset;

public class StringBasedLogEntry extends LogEntry {

  private static final Charset UTF8 = Charset.forName("UTF-8");

  private final String rawString;
  private byte[] rawBytes;

  public StringBasedLogEntry(String rawString) {
    this.rawString = rawString;
  }

  public byte[] getRawAsByteArray() {
    // The bytes are always UTF-8, whatever charset the text originally came in.
    if (rawBytes == null) {
      rawBytes = rawString.getBytes(UTF8);
    }
    return rawBytes;
  }

  public String getRawAsString() {
    return rawString;
  }

}
