/*
 * Unit tests for LQueryParser: how a query string splits at pipes, what Lucene query its first
 * part becomes, which modifier objects the later parts add, and which inputs make it throw
 * LQueryParseException.
 */
package com.zalrevan.engine.ais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/**
 * The query rules a search rests on: splitting off modifiers, the Lucene part, and each modifier.
 */
public class LQueryParserTest {

    @Test
    public void splitsOnSinglePipesOnly() {
        // An escaped pipe and a double pipe both stay inside the first part, and each part loses
        // the spaces around the pipe that split it.
        assertEquals(Arrays.asList("a\\|b || c", "top host"), LQueryParser.splitQueryStr("a\\|b || c | top host"));
        // two backslashes escape each other, so the pipe splits
        assertEquals(Arrays.asList("a\\\\", "b"), LQueryParser.splitQueryStr("a\\\\|b"));
        // A null query gives one empty part, and a blank first part is kept as an empty string.
        assertEquals(Arrays.asList(""), LQueryParser.splitQueryStr(null));
        assertEquals(Arrays.asList("", "ssh_accounting"), LQueryParser.splitQueryStr(" | ssh_accounting"));
    }

    @Test
    public void luceneQueryKeepsTermsWholeOnMessageByDefault() throws Exception {
        // Bare terms go to the message field, and their case stays as typed.
        assertEquals("message:Disk message:Full", LQueryParser.parse("Disk Full").query.toString());
        assertEquals("+host:Web-01 +program:sshd", LQueryParser.parse("+host:Web-01 +program:sshd").query.toString());
        assertEquals("host:*Web", LQueryParser.parse("host:*Web").query.toString());
        // An empty query, or one made only of modifiers, has no Lucene query at all.
        assertNull(LQueryParser.parse("").query);
        assertNull(LQueryParser.parse("| top host").query);
    }

    @Test
    public void modifiersAreAddedInOrderAndFlagged() throws Exception {
        LQuery q = LQueryParser.parse("program:sshd | ssh_accounting | top from_addr 3");
        assertEquals(2, q.mdfrs.size());
        assertTrue(q.mdfrs.get(0) instanceof SSHAccountingModifier);
        assertTrue(q.mdfrs.get(1) instanceof TopModifier);
        // Each flag is set by the matching modifier; with only top present, occurredPAMdfr stays
        // false.
        assertTrue(q.occurredPAMdfr);
        assertTrue(q.occurredTopMdfr);
        assertTrue(LQueryParser.parse("* | postfix_accounting").mdfrs.get(0) instanceof PostfixAccountingModifier);
        assertTrue(LQueryParser.parse("* | alf2_accounting").mdfrs.get(0) instanceof ALF2AccountingModifier);
        LQuery plain = LQueryParser.parse("* | top host");
        assertFalse(plain.occurredPAMdfr);
    }

    @Test
    public void rejectsBadQueriesAndModifiers() {
        // Each of these must throw: an unbalanced parenthesis, a dangling AND, an empty modifier,
        // top with no field, top with an extra argument, a dash in the field name, a non-numeric
        // count, and an unknown modifier.
        for (String bad : new String[] {"host:(a", "a AND", "x | ", "x | top", "x | top host 10 more",
                "x | top ho-st", "x | top host ten", "x | grep y"}) {
            try {
                LQueryParser.parse(bad);
                fail("parsed: " + bad);
            } catch (LQueryParseException e) {
                // expected
            }
        }
    }
}
