package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

/**
 * Settings of a collector's dtp: its type name and its parameters, in order.
 */
public class DtpConfig {
    private String type;
    private List<Parameter> parameters = new LinkedList<Parameter>();
    public DtpConfig() {}
    public DtpConfig(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    /**
     * Returns the held list itself, so edits through it change this config; it starts empty and is
     * null only after setParameter(null).
     */
    public List<Parameter> getParameter() {
        return parameters;
    }
    public void setParameter(List<Parameter> parameters) {
        this.parameters = parameters;
    }
    @Override
    public String toString() {
        // Parameters are left out: they may hold passwords.
        return "DtpConfig(type:" + type + ")";
    }
}
