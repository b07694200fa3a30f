/*
 * Wraps a list of LogDefinitionField entries that starts empty. add appends to the list currently
 * held, so after setField the caller's own list is the one that grows.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

public class LogDefinitionFieldList {
    private List<LogDefinitionField> fields = new LinkedList<LogDefinitionField>();
    
    public List<LogDefinitionField> getField() {
        return fields;
    }
    
    public void setField(List<LogDefinitionField> fields) {
        this.fields = fields;
    }
    
    public void add(LogDefinitionField field) {
        this.fields.add(field);
    }
}
