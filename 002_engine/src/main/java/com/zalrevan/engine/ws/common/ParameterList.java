package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

/**
 * Positional parser parameters, kept as written; serialises as repeated "parameter" elements.
 */
public class ParameterList {
    private List<String> parameters = new LinkedList<String>();
    public List<String> getParameter() {
        return parameters;
    }
    public void setParameter(List<String> parameters) {
        this.parameters = parameters;
    }
    /**
     * Appends at the end, keeping the positional order; throws if setParameter was given null.
     */
    public void add(String parameter) {
        this.parameters.add(parameter);
    }
}
