/*
 * Describes one report section as a type string plus a parameter list. The list starts as an empty
 * ReportDefinitionSectionParameterList, so getParameters().addParameter works without setting it
 * first.
 */
package com.zalrevan.engine.ws.common;

public class ReportDefinitionSection {
    private String type;
    private ReportDefinitionSectionParameterList parameters = 
            new ReportDefinitionSectionParameterList();
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public ReportDefinitionSectionParameterList getParameters() {
        return parameters;
    }
    public void setParameters(ReportDefinitionSectionParameterList parameters) {
        this.parameters = parameters;
    }
}
