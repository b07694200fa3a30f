package com.zalrevan.engine.ws.common;

/**
 * One leaf test of a Criteria tree: a field, an operator and an optional value.
 */
public class Criterion {
    private String field;
    private String operator;
    /**
     * May stay null for an operator that takes no value.
     */
    private String value;
    public Criterion() {}
    public String getField() {
        return field;
    }
    public void setField(String field) {
        this.field = field;
    }
    public String getOperator() {
        return operator;
    }
    public void setOperator(String operator) {
        this.operator = operator;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
}
