/*
 * Log entry whose raw form is bytes plus a charset; the string form is decoded on first request
 * and cached.
 */
package com.zalrevan.engine.entries;

import java.nio.charset.Charset;

public class ByteArrayBasedLogEntry extends LogEntry {

  private final byte[] rawBytes;
  private String rawString;
  private final Charset charset;

  public ByteArrayBasedLogEntry(byte[] rawBytes, Charset charset) {
    this.rawBytes = rawBytes;
    this.charset = charset;
  }

  public byte[] getRawAsByteArray() {
    return rawBytes;
  }

  public String getRawAsString() {
    // Later calls reuse the string cached by the first call.
    if (rawString == null) {
      rawString = new String(rawBytes, charset);
    }
    return rawString;
  }

}
