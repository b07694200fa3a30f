/*
 * Carries one collector's settings as a plain bean: id, name, a weight that defaults to 1, nested
 * startup, Dtp and Df configs, and lists of logdef and tag strings. The singular-named getLogdef
 * and getTag return the live lists, which start empty, so callers that add entries change this
 * object. toString renders every field except weight for logging.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

public class CollectorConfig {
    private String id;
	private String name;
    private int weight = 1;
	private StartupConfig startupConfig;
	private DtpConfig dtpConfig;
    private DfConfig dfConfig;
    private List<String> logdefs = new LinkedList<String>();
    private List<String> tags = new LinkedList<String>();
	public CollectorConfig() {}
	public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getWeight() {
        return weight;
    }
    public void setWeight(int weight) {
        this.weight = weight;
    }
	public StartupConfig getStartupConfig() {
		return startupConfig;
	}
	public void setStartupConfig(StartupConfig startupConfig) {
		this.startupConfig = startupConfig;
	}
	public DtpConfig getDtpConfig() {
        return dtpConfig;
    }
    public void setDtpConfig(DtpConfig dtpConfig) {
        this.dtpConfig = dtpConfig;
    }
    public DfConfig getDfConfig() {
        return dfConfig;
    }
    public void setDfConfig(DfConfig dfConfig) {
        this.dfConfig = dfConfig;
    }
    public List<String> getLogdef() {
        return logdefs;
    }
    public void setLogdef(List<String> logdefs) {
        this.logdefs = logdefs;
    }
    public List<String> getTag() {
        return tags;
    }
    public void setTag(List<String> tags) {
        this.tags = tags;
    }
    @Override
	public String toString() {
		// For id a, name n, tags t1 and t2, a default StartupConfig and no Dtp or Df config, this
		// yields
		// CollectorConfig(id:a,name:n,StartupConfig(mode:automatic),null,null,tag:t1,tag:t2);
		// unset nested configs print as null.
		StringBuilder sbd = new StringBuilder(100);
		sbd.append("CollectorConfig(id:").append(id);
		sbd.append(",name:").append(name);
		sbd.append(',').append(startupConfig);
		sbd.append(',').append(dtpConfig);
        sbd.append(',').append(dfConfig);
        for(String logdefinition : logdefs) {
            sbd.append(",logdef:").append(logdefinition);
        }
        for(String tag : tags) {
            sbd.append(",tag:").append(tag);
        }
		sbd.append(')');
		return sbd.toString();
	}
}
