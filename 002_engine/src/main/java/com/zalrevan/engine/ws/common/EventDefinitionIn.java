/*
 * A mutable bean that carries an event definition as it arrives. It holds identity fields, a rule
 * name, and a group of criteria, context, desc, window, thresh and actions settings; fields ending
 * in 2 mirror that group. Callers fill it through setters or copy another instance with the copy
 * constructor. Getters hand back the stored references, so changing a returned list or action list
 * changes this object too.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

/**
 * Input form of an event definition; rule names its processing rule (Single, Pair, ...).
 * Optional parts stay null until set; tags start empty, not null.
 */
public class EventDefinitionIn {
    private String id;
    /**
     * A primitive int, so an unset version reads as 0, while the wrapped numbers further down read
     * as null.
     */
    private int version;
    private String name;
    private String description;
    private String vendor;
    private String group;
    private String rule;
    private String time;
    private Criteria criteria;
    private String context;
    private EventActionList init;
    private EventActionList end;
    private String desc;
    private EventActionList count;
    private EventActionList slide;
    /**
     * Boolean and Integer wrappers let null mean "not given", kept apart from false or 0; callers
     * must check for null before unboxing.
     */
    private Boolean multact;
    private Integer window;
    private Integer thresh;
    private EventActionList actions;
    private Criteria criteria2;
    private String context2;
    private String desc2;
    private Integer window2;
    private Integer thresh2;
    private EventActionList actions2;
    /**
     * getTag returns this same list, so callers add tags by mutating it in place.
     */
    private List<String> tags = new LinkedList<String>();

    public EventDefinitionIn() {}

    /**
     * Shallow copy: lists, criteria and action lists are shared with the source.
     */
    public EventDefinitionIn(EventDefinitionIn edIn) {
        this.id = edIn.id;
        this.version = edIn.version;
        this.name = edIn.name;
        this.description = edIn.description;
        this.vendor = edIn.vendor;
        this.group = edIn.group;
        this.rule = edIn.rule;
        this.time = edIn.time;
        this.criteria = edIn.criteria;
        this.context = edIn.context;
        this.init = edIn.init;
        this.end = edIn.end;
        this.desc = edIn.desc;
        this.count = edIn.count;
        this.slide = edIn.slide;
        this.multact = edIn.multact;
        this.window = edIn.window;
        this.thresh = edIn.thresh;
        this.actions = edIn.actions;
        this.criteria2 = edIn.criteria2;
        this.context2 = edIn.context2;
        this.desc2 = edIn.desc2;
        this.window2 = edIn.window2;
        this.thresh2 = edIn.thresh2;
        this.actions2 = edIn.actions2;
        // The list reference is shared, not copied: after copy = new EventDefinitionIn(src),
        // copy.getTag().add("x") also makes src.getTag() contain "x".
        this.tags = edIn.tags;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * No check links version to id; any int is stored.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public EventActionList getInit() {
        return init;
    }

    public void setInit(EventActionList init) {
        this.init = init;
    }

    public EventActionList getEnd() {
        return end;
    }

    public void setEnd(EventActionList end) {
        this.end = end;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public EventActionList getCount() {
        return count;
    }

    public void setCount(EventActionList count) {
        this.count = count;
    }

    public EventActionList getSlide() {
        return slide;
    }

    public void setSlide(EventActionList slide) {
        this.slide = slide;
    }

    public Boolean getMultact() {
        return multact;
    }

    public void setMultact(Boolean multact) {
        this.multact = multact;
    }

    public Integer getWindow() {
        return window;
    }

    /**
     * Any Integer is accepted here, including null, 0 or a negative value; no range is enforced by
     * this class.
     */
    public void setWindow(Integer window) {
        this.window = window;
    }

    public Integer getThresh() {
        return thresh;
    }

    public void setThresh(Integer thresh) {
        this.thresh = thresh;
    }

    public EventActionList getActions() {
        return actions;
    }

    public void setActions(EventActionList actions) {
        this.actions = actions;
    }

    public Criteria getCriteria2() {
        return criteria2;
    }

    public void setCriteria2(Criteria criteria2) {
        this.criteria2 = criteria2;
    }

    public String getContext2() {
        return context2;
    }

    public void setContext2(String context2) {
        this.context2 = context2;
    }

    public String getDesc2() {
        return desc2;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public Integer getWindow2() {
        return window2;
    }

    public void setWindow2(Integer window2) {
        this.window2 = window2;
    }

    public Integer getThresh2() {
        return thresh2;
    }

    public void setThresh2(Integer thresh2) {
        this.thresh2 = thresh2;
    }

    public EventActionList getActions2() {
        return actions2;
    }

    public void setActions2(EventActionList actions2) {
        this.actions2 = actions2;
    }

    /**
     * Returns the live list, not a copy; it is empty rather than null unless setTag stored null.
     */
    public List<String> getTag() {
        return tags;
    }

    /**
     * Stores the given reference as is, so a later change to the caller's list shows here, and
     * passing null makes getTag return null.
     */
    public void setTag(List<String> tags) {
        this.tags = tags;
    }
}
