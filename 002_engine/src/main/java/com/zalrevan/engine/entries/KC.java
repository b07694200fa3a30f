package com.zalrevan.engine.entries;

/**
 * Known field keys.
 */
public final class KC {

  /** Date and time of the entry in GMT, as yyyyMMddHHmmss. */
  public static final String __logdatetime = "__logdatetime";
  /**
   * Holds a DateField, derived from the timestamp.
   */
  public static final String __logdate = "__logdate";  // date of the entry in GMT, as yyyyMMdd
  /**
   * Holds a TimeField, derived from the timestamp.
   */
  public static final String __logtime = "__logtime";  // time of the entry in GMT, as HHmmss
  public static final String __timestamp = "__timestamp";
  public static final String __file = "__file";
  public static final String __offset = "__offset";
  public static final String __length = "__length";
  public static final String __rawtype = "__rawtype";
  public static final String _eventtype = "_eventtype";
  public static final String _source = "_source";
  public static final String _dtp = "_dtp";
  public static final String _df = "_df";
  public static final String loghostname = "loghostname";  // log event host name: the target machine where log event happened
  public static final String loghostip = "loghostip";  // log event host ip: the target machine where log event happened
  public static final String loghostfqdn = "loghostfqdn";  // log event host fqdn: the target machine where log event happened
  /**
   * Holds a DatetimeField in yyyyMMddHHmmss form, not epoch millis.
   */
  public static final String _loadtimestamp = "_loadtimestamp";  // long date+time, not a timestamp
  public static final String _tag = "_tag";

  public static final String _logdef = "_logdef";
  public static final String _eventdef = "_eventdef";
  
  public static final String _priority = "_priority";
  public static final String hostname = "hostname";
  public static final String facility = "facility";
  public static final String severity = "severity";
  public static final String program = "program";
  public static final String message = "message";
  public static final String _timestamp = "_timestamp";
  public static final String _raw = "_raw";

  /**
   * Holds only constants; never instantiated.
   */
  private KC() {}
  
}
