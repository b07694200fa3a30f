package com.zalrevan.engine.entries;

/**
 * A field which can be converted to lucene index field.
 */
public abstract class LucFieldBasedLogField extends LogField {
  
  protected final Index index;
  
  /** Determines the kind of indexing to lucene. */
  public static enum Index {
    /** No index, this means the field is not searchable. */
    NO, 
    /** Tokenized index. In general good for free text. */
    ANALYZED, 
    /** Use a direct index, entry can be searched after by exact field value. */
    NOT_ANALYZED
  }

  public LucFieldBasedLogField(boolean store, Index index) {
    super(store);
    this.index = index;
  }

}
