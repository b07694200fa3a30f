package com.zalrevan.engine.ws.common;

/**
 * A named measure of a statistic; function is a spec such as "cnt", "sum:bytes", "min:x" or
 * "max:x", read by statistic.Quantitative.
 */
public class StatisticDefinitionQuantitative {
    private String name;
    /**
     * Kept as plain text; this bean does not parse or check the spec.
     */
    private String function;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getFunction() {
        return function;
    }
    public void setFunction(String function) {
        this.function = function;
    }
}
