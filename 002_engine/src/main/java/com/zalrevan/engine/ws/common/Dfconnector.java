/*
 * Pairs a df string with a matchingcriteria tree and an ordered list of FieldParser entries.
 * getParser returns the live list, which starts empty, so parsers added through it change this
 * object.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

public class Dfconnector {
    private String df;
    private Criteria matchingcriteria;
    private List<FieldParser> parsers = new LinkedList<FieldParser>();
    public String getDf() {
        return df;
    }
    public void setDf(String df) {
        this.df = df;
    }
    public Criteria getMatchingcriteria() {
        return matchingcriteria;
    }
    public void setMatchingcriteria(Criteria matchingcriteria) {
        this.matchingcriteria = matchingcriteria;
    }
    public List<FieldParser> getParser() {
        return parsers;
    }
    public void setParser(List<FieldParser> parsers) {
        this.parsers = parsers;
    }
}
