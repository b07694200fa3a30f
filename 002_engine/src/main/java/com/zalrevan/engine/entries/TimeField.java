/*
 * Int32 field reporting the Time datatype; LogEntry fills it as HHmmss.
 */
package com.zalrevan.engine.entries;

public class TimeField extends Int32Field {

  public TimeField(int value, boolean store) {
    super(value, store);
  }
  
  public Datatype getDatatype() {
    return Datatype.Time;
  }
  
}
