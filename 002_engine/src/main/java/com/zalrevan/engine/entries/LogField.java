package com.zalrevan.engine.entries;

import org.apache.lucene.index.IndexableField;

/**
 * Base of all field values; subclasses decide how the value is turned into a Lucene field.
 */
public abstract class LogField {

  /** Determines, if the field value has to be stored or not. */
  protected final boolean store;
  
  public LogField(boolean store) {
    this.store = store;
  }
  
  public abstract String stringValue();
  
  public abstract Datatype getDatatype();
  
  /**
   * Implementations may return null when there is nothing to add to the document.
   */
  public abstract IndexableField createLuceneField(String fieldName);
  
  @Override
  public String toString() {
    return stringValue();
  }
  
  
}
