/*
 * Checks the condition tree that CondFactory builds from Criteria, the variable filling done by
 * VarTools.evalVars, and the context checks kept by ContextManager. Each check runs directly on
 * in-memory log entries, so no engine is started. The entry and leaves helpers turn flat argument
 * lists into the objects under test. Because the Criteria built by leaves puts every leaf at one
 * level, it must be wrapped in an and, or or not group whenever it holds more than one leaf.
 */
package com.zalrevan.engine.eventer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.StringBasedLogEntry;
import com.zalrevan.engine.logdefgear.cond.Cond;
import com.zalrevan.engine.logdefgear.cond.CondFactory;
import com.zalrevan.engine.ws.common.Criteria;
import com.zalrevan.engine.ws.common.Criterion;

import org.junit.Test;

/**
 * What the rules rest on: event criteria as CondFactory builds them, variables in descriptions and
 * the context checks of definitions.
 */
public class EventCriteriaTest {

    /**
     * Builds an entry from name/value pairs. A trailing unpaired name is skipped because the loop
     * needs i + 1 inside the array.
     */
    private static LogEntry entry(String... fields) {
        LogEntry e = new StringBasedLogEntry("raw");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            e.addStringField(fields[i], fields[i + 1], true, true, false);
        }
        return e;
    }

    /**
     * Builds one Criteria level from field/operator/value triples. fov.length / 3 rounds down, so
     * one or two leftover strings are dropped. With more than one triple, the result is only
     * accepted inside a group; malformedCriteriaAreRejected shows a root with two leaves is
     * refused.
     */
    private static Criteria leaves(String... fov) {
        Criterion[] cs = new Criterion[fov.length / 3];
        for (int i = 0; i < cs.length; i++) {
            cs[i] = new Criterion();
            cs[i].setField(fov[3 * i]);
            cs[i].setOperator(fov[3 * i + 1]);
            cs[i].setValue(fov[3 * i + 2]);
        }
        Criteria c = new Criteria();
        c.setCriterion(cs);
        return c;
    }

    @Test
    public void criteriaCombineAndOrNot() throws Exception {
        // program = sshd AND (message ~ .*fail.* OR host endswith .lan) AND NOT (user = root OR user = admin)
        Criteria and = leaves("program", "equals", "sshd");
        and.setOr(new Criteria[] {leaves("message", "regexp", ".*fail.*", "host", "endswith", ".lan")});
        and.setNot(new Criteria[] {leaves("user", "=", "root", "user", "=", "admin")});
        Criteria root = new Criteria();
        root.setAnd(new Criteria[] {and});
        // The root holds a single and group, whose own level has the program leaf plus the or and
        // not groups.
        Cond cond = CondFactory.fromCriteria(root);

        // sshd matches, the message matches .*fail.* and bob is neither root nor admin, so all
        // three parts hold.
        assertTrue(cond.check(entry("program", "sshd", "message", "auth failed", "host", "a", "user", "bob")));
        // Only the host part of the or holds. There is no user field, and a missing field never
        // matches, so the not group still passes.
        assertTrue(cond.check(entry("program", "sshd", "message", "ok", "host", "b.lan")));
        // Neither or branch matches: the message has no "fail" and b.com does not end with .lan.
        assertFalse(cond.check(entry("program", "sshd", "message", "ok", "host", "b.com", "user", "bob")));
        // user = admin makes the not group false, even though the program and the message match.
        assertFalse(cond.check(entry("program", "sshd", "message", "failed", "user", "admin")));
        // equals compares case-sensitively, so SSHD fails the first leaf.
        assertFalse(cond.check(entry("program", "SSHD", "message", "failed")));
        // regexp must match the whole value
        assertFalse(CondFactory.fromCriteria(leaves("message", "regexp", "fail")).check(entry("message", "failed")));
    }

    @Test
    public void malformedCriteriaAreRejected() {
        // Each case must throw ConfigException: two leaves at the root, an empty Criteria, an and
        // holding an empty Criteria, the unknown operator like, and a regexp that does not
        // compile.
        Criteria twoRoots = leaves("a", "=", "1", "b", "=", "2");
        Criteria emptyAnd = new Criteria();
        emptyAnd.setAnd(new Criteria[] {new Criteria()});
        for (Criteria c : new Criteria[] {twoRoots, new Criteria(), emptyAnd, leaves("a", "like", "1"), leaves("a", "regexp", "(")}) {
            try {
                CondFactory.fromCriteria(c);
                fail("accepted " + c);
            } catch (ConfigException expected) {
                // rejected as the definition's activation would be
            }
        }
    }

    @Test
    public void variablesAreFilledFromTheEntry() {
        LogEntry e = entry("host", "h1", "user", "bob");
        // Each ${name} is replaced by that field of the entry.
        assertEquals("login of bob on h1", VarTools.evalVars("login of ${user} on ${host}", e));
        // The expected text shows the rules: $$ gives a single $, braces without a dollar stay as
        // written, an unknown field gives the text null, and an unclosed ${open is dropped.
        assertEquals("cost $5, {x}, null, ", VarTools.evalVars("cost $$5, {x}, ${none}, ${open", e));
        // A lone $ not followed by a brace is dropped and the next character is kept.
        assertEquals("ab", VarTools.evalVars("a$b", e));
    }

    @Test
    public void contextChecksFollowCreateAliasAndDeletePerGroup() {
        ContextManager cm = new ContextManager();
        LogEntry e = entry("host", "h1");
        // A blank context expression passes, as does the negation of a context that does not exist
        // yet.
        assertTrue(cm.check(" ", "g", e));
        assertTrue(cm.check("!c_${host}", "g", e));
        // Context and alias names have their ${host} filled from the entry, so later checks may
        // use either the literal c_h1 or the pattern.
        cm.create("c_${host}", "g", e, null, "d", null, null);
        cm.alias("c_${host}", "g", "a_${host}", e);
        assertTrue(cm.check("c_h1", "g", e));
        assertTrue(cm.check("a_${host}", "g", e));
        assertFalse(cm.check("!a_${host}", "g", e));
        // Contexts belong to a group: the same name checked under another group is not found.
        assertFalse(cm.check("c_h1", "other", e));
        // After unalias the alias no longer answers, and after delete neither does the context.
        cm.unalias("c_h1", "g", "a_h1", e);
        assertFalse(cm.check("a_h1", "g", e));
        cm.delete("c_${host}", "g", e);
        assertFalse(cm.check("c_h1", "g", e));
    }
}
