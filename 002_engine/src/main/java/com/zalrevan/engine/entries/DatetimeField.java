/*
 * Int64 field reporting the Datetime datatype; LogEntry fills it as yyyyMMddHHmmss.
 */
package com.zalrevan.engine.entries;

public class DatetimeField extends Int64Field {

  public DatetimeField(long value, boolean store) {
    super(value, store);
  }
  
  public Datatype getDatatype() {
    return Datatype.Datetime;
  }
  
}
