package com.zalrevan.engine.entries;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntField;
import org.apache.lucene.index.IndexableField;

/**
 * An int field, indexed as a Lucene numeric field so it can be searched by range.
 */
public class Int32Field extends LogField {

  private final int value;

  public Int32Field(int value, boolean store) {
    super(store);
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public String stringValue() {
    return String.valueOf(value);
  }

  public Datatype getDatatype() {
    return Datatype.Int32;
  }

  public IndexableField createLuceneField(String fieldName) {
    return new IntField(fieldName, value, store ? Field.Store.YES : Field.Store.NO);
  }

}
