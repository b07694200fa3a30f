/*
 * Describes one parsing step: a function name, its parameters, and the named fields it reads and
 * writes. All four fields start null, so an instance has no parameter or field lists until they
 * are set.
 */
package com.zalrevan.engine.ws.common;

public class FieldParser {
    private String function;
    private ParameterList parameters;
    private FieldnameList inputfields;
    private FieldnameList outputfields;
    public String getFunction() {
        return function;
    }
    public void setFunction(String function) {
        this.function = function;
    }
    public ParameterList getParameters() {
        return parameters;
    }
    public void setParameters(ParameterList parameters) {
        this.parameters = parameters;
    }
    public FieldnameList getInputfields() {
        return inputfields;
    }
    public void setInputfields(FieldnameList inputfields) {
        this.inputfields = inputfields;
    }
    public FieldnameList getOutputfields() {
        return outputfields;
    }
    public void setOutputfields(FieldnameList outputfields) {
        this.outputfields = outputfields;
    }
}
