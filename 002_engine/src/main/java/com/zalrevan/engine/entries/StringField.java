/*
 * String-valued log field that turns itself into a Lucene field according to its store flag and
 * index mode. Four shared FieldTypes cover the indexed cases: tokenized or not, stored or not, and
 * all of them omit norms. createLuceneField returns a StoredField when the value is only stored, a
 * Field with one of the shared types when it is indexed, and null when there is nothing to write.
 */
package com.zalrevan.engine.entries;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.index.IndexableField;

public class StringField extends LucFieldBasedLogField {

  /**
   * These types are shared by every instance, so the static block freezes them against later
   * changes.
   */
  public static final FieldType ANALYZED_STORED_ON = new FieldType();
  public static final FieldType ANALYZED_NOTSTORED_ON = new FieldType();
  public static final FieldType NOTANALYZED_STORED_ON = new FieldType();
  public static final FieldType NOTANALYZED_NOTSTORED_ON = new FieldType();

  static {
    ANALYZED_STORED_ON.setStored(true);
    ANALYZED_STORED_ON.setIndexed(true);
    ANALYZED_STORED_ON.setTokenized(true);
    ANALYZED_STORED_ON.setOmitNorms(true);
    ANALYZED_STORED_ON.freeze();

    ANALYZED_NOTSTORED_ON.setStored(false);
    ANALYZED_NOTSTORED_ON.setIndexed(true);
    ANALYZED_NOTSTORED_ON.setTokenized(true);
    ANALYZED_NOTSTORED_ON.setOmitNorms(true);
    ANALYZED_NOTSTORED_ON.freeze();

    NOTANALYZED_STORED_ON.setStored(true);
    NOTANALYZED_STORED_ON.setIndexed(true);
    NOTANALYZED_STORED_ON.setTokenized(false);
    NOTANALYZED_STORED_ON.setOmitNorms(true);
    NOTANALYZED_STORED_ON.freeze();

    NOTANALYZED_NOTSTORED_ON.setStored(false);
    NOTANALYZED_NOTSTORED_ON.setIndexed(true);
    NOTANALYZED_NOTSTORED_ON.setTokenized(false);
    NOTANALYZED_NOTSTORED_ON.setOmitNorms(true);
    NOTANALYZED_NOTSTORED_ON.freeze();
  }

  private final String value;
  
  public StringField(String value, boolean store, Index index) {
    super(store, index);
    this.value = value;
  }

  public String stringValue() {
    return value;
  }
  
  public Datatype getDatatype() {
    return Datatype.String;
  }
  
  public IndexableField createLuceneField(String fieldName) {
    // A null value, or a field that is neither stored nor indexed, yields null, meaning no Lucene
    // field.
    if (value == null || (!store && index == Index.NO)) {
      return null;
    } else {
      // Stored but not indexed: a StoredField keeps the value retrievable without making it
      // searchable.
      if (index == Index.NO) {
        assert store;
        return new StoredField(fieldName, value);
      }
      // Analyzed values are tokenized for free-text search, while NOT_ANALYZED values match only
      // the exact whole value.
      if (index == Index.ANALYZED) {
        return new Field(fieldName, value, store ? ANALYZED_STORED_ON : ANALYZED_NOTSTORED_ON);
      } else {
        assert index == Index.NOT_ANALYZED;
        return new Field(fieldName, value, store ? NOTANALYZED_STORED_ON : NOTANALYZED_NOTSTORED_ON);
      }
    }
  }
  
}
