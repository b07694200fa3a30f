package com.zalrevan.engine.wsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalrevan.engine.TestEngine;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.handler.MessageContext;

import org.junit.Test;

/**
 * The rules the admin jobs rest on: permission sets, session expiry and the handler's refusals.
 */
public class AuthRulesTest {

    @Test
    public void permissionSets() {
        // any one of the asked bits is enough
        Permissions.checkOne(Permissions.ACCESS_INDEXES | Permissions.MANAGE_INDEXES, Permissions.ACCESS_INDEXES);
        // 131071 has all 17 bits set, so it holds any bit asked for.
        Permissions.checkOne(Permissions.MANAGE_USERS, 131071L);
        refused(Permissions.MANAGE_USERS, Permissions.MANAGE_ENGINE);
        refused(Permissions.MANAGE_ENGINE, 0L);
        // asking for nothing is always refused
        refused(0L, 131071L);

        // bit positions are numbered from 1; values out of 1..64 are skipped
        assertEquals(Permissions.ACCESS_LOG_DEFS | Permissions.MANAGE_USERS,
                Permissions.calc(Arrays.asList(1L, 15L, 0L, 65L, null)));
        // a permission named twice is still one bit
        assertEquals(Permissions.SEARCH, Permissions.calc(Arrays.asList(11L, 11L)));
        // The reverse turns a mask into its 1-based bit positions.
        assertEquals(Arrays.asList(1L, 15L), Permissions.calc(Permissions.ACCESS_LOG_DEFS | Permissions.MANAGE_USERS));
        // the builtin Administrator role holds every permission
        assertEquals(17, Permissions.calc(131071L).size());
        // Mask to positions and back gives the same mask.
        assertEquals(131071L, Permissions.calc(Permissions.calc(131071L)));
    }

    @Test
    public void sessionExpiry() throws Exception {
        TestEngine.get(); // the inner database of the users
        // Sessions are made here directly rather than over SOAP, so their timeouts can be set.
        AuthManager am = new AuthManager(new UserRoleCache());
        String expiringSid = am.login("admin", "admin").getSessionId();
        Session expiring = session(am, expiringSid);
        Session lasting = session(am, am.login("admin", "admin").getSessionId());
        expiring.setSessionTimeout(1);
        lasting.setSessionTimeout(-1); // never expires

        // the expirer runs every 5 s
        for (int i = 0; i < 120 && expiring.isValid(); i++) {
            Thread.sleep(100);
        }
        // 120 waits of 100 ms give 12 s, enough for two runs of the 5 s expirer.
        assertFalse(expiring.isValid());
        // A timeout of -1 keeps this session through the same runs.
        assertTrue(lasting.isValid());
        try {
            // Once expired, the id is refused with 1000002, like an unknown id in handlerRefusals.
            session(am, expiringSid);
            fail("expired session accepted");
        } catch (AuthenticationException e) {
            assertEquals("1000002", e.getMessage());
        }
    }

    @Test
    public void handlerRefusals() throws Exception {
        TestEngine te = TestEngine.get();
        // A call with no session id gives 1000001, and an unknown id gives 1000002.
        assertEquals("1000001", fault(te.call("", TestEngine.MAIN_NS, "getUserSession", "", null)));
        assertEquals("1000002", fault(te.call("", TestEngine.MAIN_NS, "getUserSession", "", "no-such-session")));
        // the auth endpoint has no handler
        assertEquals("0", TestEngine.value(te.auth("getInternalQueueSize", "<authkey>" + te.authKey + "</authkey>"), "status"));

        te.main("createRole", "<role><name>admrNone</name><permissions>0</permissions></role>");
        String roles = te.main("getRoleList", "");
        // The non-greedy .*? takes the first id after the name, which relies on id following name
        // within the role element.
        String id = roles.replaceAll(".*<name>admrNone</name>.*?<id>(\\d+)</id>.*", "$1");
        te.main("createUser", "<user><username>admr_none</username><password>pw</password><email>n@example.com</email>"
                + "<active>true</active><roleId>" + id + "</roleId></user>");
        String sid = te.login("admr_none", "pw");
        assertNotNull(sid);
        // a role without permissions: the PermException fault goes back without its detail
        String refused = te.call("", TestEngine.MAIN_NS, "getAuditlog", "", sid);
        assertEquals("1000003", fault(refused));
        // Topterm statistics are refused the same way.
        assertEquals("1000003", fault(te.call("", TestEngine.MAIN_NS, "getToptermStat", "<fieldName>host</fieldName>", sid)));
        assertFalse(refused, refused.contains("detail") || refused.contains(PermException.class.getName()));
    }

    /**
     * checkOne signals refusal only by PermException carrying message 1000003.
     */
    private static void refused(long asked, long held) {
        try {
            Permissions.checkOne(asked, held);
            fail("not refused: " + asked + " of " + held);
        } catch (PermException e) {
            assertEquals("1000003", e.getMessage());
        }
    }

    /** The session of this id, as the handler hands it to the endpoint. */
    private static Session session(AuthManager am, String sid) throws AuthenticationException {
        // Only the request headers go in, and checkAndInjectSession puts the session back under
        // SKEY.
        Ctx ctx = new Ctx();
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        headers.put(AuthManager.LSID, Arrays.asList(sid));
        // Header values are lists, the form HTTP_REQUEST_HEADERS holds in JAX-WS.
        ctx.put(MessageContext.HTTP_REQUEST_HEADERS, headers);
        am.checkAndInjectSession(ctx);
        return (Session) ctx.get(AuthManager.SKEY);
    }

    private static String fault(String xml) {
        return TestEngine.value(xml, "faultstring");
    }

    private static class Ctx extends HashMap<String, Object> implements MessageContext {
        private static final long serialVersionUID = 1L;

        /**
         * Scopes are ignored: setScope keeps nothing and every key answers APPLICATION.
         */
        @Override
        public void setScope(String name, Scope scope) {
        }

        @Override
        public Scope getScope(String name) {
            return Scope.APPLICATION;
        }
    }
}
