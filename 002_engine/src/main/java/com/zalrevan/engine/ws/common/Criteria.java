/*
 * Represents a matching expression as a tree of leaf criterion entries plus nested and, or and not
 * groups of further Criteria, each held as an array that may be null. The class only stores and
 * exposes these arrays. toString prints the shape of the tree, not its contents.
 */
package com.zalrevan.engine.ws.common;

public class Criteria {
    private Criterion[] criterion;
    private Criteria[] and;
    private Criteria[] or;
    private Criteria[] not;
    public Criteria() {}
    public Criterion[] getCriterion() {
        return criterion;
    }
    public void setCriterion(Criterion[] criterion) {
        this.criterion = criterion;
    }
    public Criteria[] getAnd() {
        return and;
    }
    public void setAnd(Criteria[] and) {
        this.and = and;
    }
    public Criteria[] getOr() {
        return or;
    }
    public void setOr(Criteria[] or) {
        this.or = or;
    }
    public Criteria[] getNot() {
        return not;
    }
    public void setNot(Criteria[] not) {
        this.not = not;
    }
    @Override
    public String toString() {
        StringBuilder sbf = new StringBuilder("Criteria(");
        // first is shared across all four arrays, so only the very first token overall is written
        // without a leading comma.
        boolean first = true;
        // Each array adds one bare word per element, in the order criterion, and, or, not; two
        // criteria and one or group give Criteria(criterion,criterion,or). Null arrays are
        // skipped, so a fresh instance prints Criteria().
        if(criterion != null) {
            for(int i=0;i<criterion.length;i++) {
                if(first) {
                    first = false;
                } else {
                    sbf.append(',');
                }
                sbf.append("criterion");
            }
        }
        if(and != null) {
            for(int i=0;i<and.length;i++) {
                if(first) {
                    first = false;
                } else {
                    sbf.append(',');
                }
                sbf.append("and");
            }
        }
        if(or != null) {
            for(int i=0;i<or.length;i++) {
                if(first) {
                    first = false;
                } else {
                    sbf.append(',');
                }
                sbf.append("or");
            }
        }
        if(not != null) {
            for(int i=0;i<not.length;i++) {
                if(first) {
                    first = false;
                } else {
                    sbf.append(',');
                }
                sbf.append("not");
            }
        }
        sbf.append(')');
        return sbf.toString();
    }
    
}
