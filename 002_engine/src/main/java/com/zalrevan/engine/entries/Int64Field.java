package com.zalrevan.engine.entries;

import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.LongField;
import org.apache.lucene.index.IndexableField;

/**
 * A long field, indexed as a Lucene numeric field so it can be searched by range.
 */
public class Int64Field extends LogField {

  /**
   * Only full precision terms (precision step 64), as the range queries and the date gathering
   * of the index read them.
   */
  public static final FieldType STORED = fullPrecision(LongField.TYPE_STORED);
  /**
   * Same full precision as STORED, so stored and not stored values match the same range queries.
   */
  public static final FieldType NOT_STORED = fullPrecision(LongField.TYPE_NOT_STORED);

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
    // Both types are shared, frozen instances; only the store flag chooses between them.
    return new LongField(fieldName, value, store ? STORED : NOT_STORED);
  }

  private static FieldType fullPrecision(FieldType base) {
    FieldType type = new FieldType(base);
    // A step equal to the 64-bit width gives exactly one term per value and no lower-precision
    // terms.
    type.setNumericPrecisionStep(64);
    type.freeze();
    return type;
  }

}
