package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

/**
 * Names a log field with include and exclude value lists, both empty by default.
 */
public class StatisticDefinitionDimension {
    private String logfield;
    private List<String> includes = new LinkedList<String>();
    private List<String> excludes = new LinkedList<String>();
    /**
     * @return the logfield
     */
    public String getLogfield() {
        return logfield;
    }
    /**
     * @param logfield the logfield to set
     */
    public void setLogfield(String logfield) {
        this.logfield = logfield;
    }
    /**
     * @return the includes
     */
    public List<String> getInclude() {
        return includes;
    }
    /**
     * @param includes the includes to set
     */
    public void setInclude(List<String> includes) {
        this.includes = includes;
    }
    public List<String> getExclude() {
        return excludes;
    }
    public void setExclude(List<String> excludes) {
        this.excludes = excludes;
    }
    
}
