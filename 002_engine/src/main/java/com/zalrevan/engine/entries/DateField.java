/*
 * Int32 field reporting the Date datatype; LogEntry fills it as yyyyMMdd.
 */
package com.zalrevan.engine.entries;

public class DateField extends Int32Field {

  public DateField(int value, boolean store) {
    super(value, store);
  }
  
  public Datatype getDatatype() {
    return Datatype.Date;
  }
  
}
