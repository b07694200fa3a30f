/*
 * Wraps a report section's parameters in a list that starts empty. addParameter and getParameter
 * both use the list currently held, so a list passed to setParameter is shared and later additions
 * appear in it.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

public class ReportDefinitionSectionParameterList {
    
    private List<ReportDefinitionSectionParameter> parameters = 
            new LinkedList<ReportDefinitionSectionParameter>();
    
    public List<ReportDefinitionSectionParameter> getParameter() {
        return parameters;
    }
    
    public void setParameter(List<ReportDefinitionSectionParameter> parameters) {
        this.parameters = parameters;
    }
    
    public void addParameter(ReportDefinitionSectionParameter parameter) {
        this.parameters.add(parameter);
    }
}
