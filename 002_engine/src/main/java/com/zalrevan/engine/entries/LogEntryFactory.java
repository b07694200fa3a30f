/*
 * Creates log entries from a raw string, from raw bytes with a charset, or from raw bytes alone.
 */
package com.zalrevan.engine.entries;

import java.nio.charset.Charset;

public interface LogEntryFactory {

  LogEntry createStringBasedLogEntry(String rawString);
                                                              
  LogEntry createByteArrayBasedLogEntry(byte[] rawBytes, Charset charset);

  LogEntry createPbBasedLogEntry(byte[] rawBytes);

}
