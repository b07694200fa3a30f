package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

/**
 * Plain field names of a parser step; serialises as repeated "field" elements.
 */
public class FieldnameList {
    private List<String> fields = new LinkedList<String>();
    /**
     * Returns the held list itself; edits through it change this object.
     */
    public List<String> getField() {
        return fields;
    }
    public void setField(List<String> fields) {
        this.fields = fields;
    }
}
