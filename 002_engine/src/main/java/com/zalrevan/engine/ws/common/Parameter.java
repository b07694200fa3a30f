package com.zalrevan.engine.ws.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A key/value setting of a dtp or df; the providers read them as a map made by convert.
 */
public class Parameter {
    private String key;
    private String value;
    public Parameter() {}
    public Parameter(String key, String value) {
        this.key = key;
        this.value = value;
    }
    /**
     * @deprecated providers take their settings through {@link #convert(List)}.
     */
    @Deprecated
    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    /**
     * @deprecated providers take their settings through {@link #convert(List)}.
     */
    @Deprecated
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    /**
     * Turns the list into a key to value map in list order; of repeated keys the last one wins.
     */
    public static Map<String, String> convert(List<Parameter> params) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // A null list throws NullPointerException; an empty list gives an empty map.
        for (Parameter p : params) {
            // A repeated key keeps its first position but takes the last value: (a,1),(b,2),(a,3)
            // gives {a=3, b=2}. A null key is kept.
            map.put(p.key, p.value);
        }
        return map;
    }
}
