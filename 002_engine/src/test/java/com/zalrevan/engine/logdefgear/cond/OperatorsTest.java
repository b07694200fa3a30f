/*
 * Checks how CondFactory turns Criteria into conditions for log definitions: what each operator
 * matches, how and, or and not groups combine, and which shapes it refuses with ConfigException.
 * Every case is checked against one fixed entry that has program sshd, uri /index.html and the tag
 * web. The helpers build a single-level Criteria and evaluate it directly.
 */
package com.zalrevan.engine.logdefgear.cond;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.StringBasedLogEntry;
import com.zalrevan.engine.ws.common.Criteria;
import com.zalrevan.engine.ws.common.Criterion;

import java.util.Arrays;

import org.junit.Test;

/** Matching criteria of log definitions: operators, groups and the checks on their shape. */
public class OperatorsTest {

    /**
     * One field/operator/value leaf; the value may be null, which badCriteriaAreConfigErrors
     * expects to be refused.
     */
    private static Criterion c(String field, String op, String value) {
        Criterion c = new Criterion();
        c.setField(field);
        c.setOperator(op);
        c.setValue(value);
        return c;
    }

    private static Criteria leaves(Criterion... cs) {
        Criteria cr = new Criteria();
        cr.setCriterion(cs);
        return cr;
    }

    /**
     * Builds a fresh condition for every call, so a ConfigException from a bad leaf surfaces here.
     */
    private static boolean check(Criterion crit, LogEntry e) throws ConfigException {
        return CondFactory.fromCriteria(leaves(crit)).check(e);
    }

    private static LogEntry entry() {
        LogEntry e = new StringBasedLogEntry("raw");
        e.addStringField("program", "sshd", true, true, false);
        e.addStringField("uri", "/index.html", true, true, false);
        // The tag is kept apart from the fields and is reached through the _tag name.
        e.addTag("web");
        return e;
    }

    @Test
    public void operators() throws Exception {
        LogEntry e = entry();
        assertTrue(check(c("program", "equals", "sshd"), e));
        assertTrue(check(c("program", "=", "sshd"), e));
        assertFalse(check(c("program", "equals", "SSHD"), e));
        assertTrue(check(c("uri", "endswith", ".html"), e));
        assertFalse(check(c("uri", "endswith", ".htm"), e));
        // regexp must match the whole value; the operator name itself ignores case
        assertTrue(check(c("program", "REGEXP", "ss.d"), e));
        assertFalse(check(c("program", "regexp", "ss"), e));
        // a missing field never matches
        assertFalse(check(c("nosuch", "regexp", ".*"), e));
        // _tag reads the tag set, unless tag support is off
        assertTrue(check(c("_tag", "equals", "web"), e));
        // The second argument false turns tag support off, and then _tag finds nothing.
        assertFalse(CondFactory.fromCriteria(leaves(c("_tag", "equals", "web")), false).check(e));
    }

    @Test
    public void andOrNotGroups() throws Exception {
        LogEntry e = entry();
        Criteria and = new Criteria();
        // Inside the and group both leaves hold: sshd equals, and /index.html ends with .html.
        and.setAnd(new Criteria[] {leaves(c("program", "equals", "sshd"), c("uri", "endswith", ".html"))});
        assertTrue(CondFactory.fromCriteria(and).check(e));
        // The leaf array is replaced in place after the first build, and the next fromCriteria
        // builds from the changed contents; .png fails, so the and fails.
        and.getAnd()[0].getCriterion()[1] = c("uri", "endswith", ".png");
        assertFalse(CondFactory.fromCriteria(and).check(e));
        Criteria or = new Criteria();
        // The or holds because its second leaf matches, although program x does not.
        or.setOr(new Criteria[] {leaves(c("program", "equals", "x"), c("uri", "endswith", ".html"))});
        assertTrue(CondFactory.fromCriteria(or).check(e));
        Criteria not = new Criteria();
        // program x is false, so its negation is true.
        not.setNot(new Criteria[] {leaves(c("program", "equals", "x"))});
        assertTrue(CondFactory.fromCriteria(not).check(e));
    }

    @Test
    public void badCriteriaAreConfigErrors() {
        // Each must throw: the unknown operator contains, a regexp that does not compile, an empty
        // Criteria, two leaves at the root, and a leaf with a null value.
        for (Criteria bad : Arrays.asList(leaves(c("a", "contains", "x")), leaves(c("a", "regexp", "(")), new Criteria(),
                leaves(c("a", "equals", "x"), c("b", "equals", "y")), leaves(c("a", "equals", null)))) {
            try {
                CondFactory.fromCriteria(bad);
                fail();
            } catch (ConfigException expected) {
            }
        }
        // An and group whose only member is empty is refused as well, not treated as true.
        Criteria emptyAnd = new Criteria();
        emptyAnd.setAnd(new Criteria[] {new Criteria()});
        try {
            CondFactory.fromCriteria(emptyAnd);
            fail();
        } catch (ConfigException expected) {
        }
    }
}
