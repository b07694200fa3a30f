package com.zalrevan.engine.entries;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.index.IndexableField;

/**
 * A long field, indexed as a Lucene numeric field so it can be searched by range.
 */
public class Int64Field extends LogField {

  private final long value;

  public Int64Field(long value, boolean store) {
    super(store);
    this.value = value;
  }

  public long getValue() {
    return value;
  }

  public String stringValue() {
    return String.valueOf(value);
  }

  public Datatype getDatatype() {
    return Datatype.Int64;
  }

  public IndexableField createLuceneField(String fieldName) {
    return new LongField(fieldName, value, store ? Field.Store.YES : Field.Store.NO);
  }

}
