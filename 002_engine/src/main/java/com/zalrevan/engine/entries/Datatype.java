package com.zalrevan.engine.entries;

/**
 * Possible datatypes of log fields.
 */
public enum Datatype {
  /**
   * Each field class reports one of these through getDatatype.
   */
  Int32,
  Int64,
  Dec32,
  Dec64,
  String,
  Datetime,
  Date,
  Time
}
