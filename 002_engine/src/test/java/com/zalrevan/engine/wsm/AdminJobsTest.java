/*
 * Runs the user, role, session, audit and engine-admin SOAP operations against one shared
 * TestEngine, calling as two non-admin users whose roles each hold a single permission, so each
 * operation is seen both allowed and refused. Setup creates both roles and users through the admin
 * channel and keeps one session per user in static fields. Tests assert on a numeric status, or on
 * the faultstring when the call is refused: 1000003 for a missing permission, 1000002 for an
 * invalid session. Every test works on users and roles with its own admj-prefixed names, because
 * the database outlives each test and the tests run in no fixed order. Responses are read with
 * regex helpers instead of a parser.
 */
package com.zalrevan.engine.wsm;

import static com.zalrevan.engine.TestEngine.value;
import static com.zalrevan.engine.TestEngine.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrevan.engine.TestEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users, roles, sessions, audit log and engine administration over SOAP, as two users in two roles
 * call them: admj_ops (engine management only) and admj_usr (user management only).
 */
public class AdminJobsTest {

    /**
     * Shared by all tests and set once in setup; the two sessions stay open for the whole class,
     * so only the logout test logs out, and only a session it opened itself.
     */
    private static TestEngine te;
    private static int opsRole;
    private static int usrRole;
    private static String opsSid;
    private static String usrSid;

    @BeforeClass
    public static void twoUsersInTwoRoles() throws Exception {
        te = TestEngine.get();
        opsRole = createRole("admjOps", Permissions.MANAGE_ENGINE);
        usrRole = createRole("admjUsers", Permissions.MANAGE_USERS);
        // Both users are created through te.main, not through either test session, so setup does
        // not depend on the permissions being tested.
        assertEquals("0", status(te.main("createUser", user("admj_ops", "pwOps", "ops@example.com", true, opsRole))));
        assertEquals("0", status(te.main("createUser", user("admj_usr", "pwUsr", "usr@example.com", true, usrRole))));
        opsSid = te.login("admj_ops", "pwOps");
        usrSid = te.login("admj_usr", "pwUsr");
    }

    @Test
    public void login() throws Exception {
        String ok = te.auth("login", creds("admj_usr", "pwUsr"));
        assertEquals("0", status(ok));
        assertEquals(String.valueOf(Permissions.MANAGE_USERS), value(ok, "permissions"));
        // A session id is 64 characters long.
        assertEquals(64, value(ok, "sessionId").length());

        // A wrong password answers status -1 and leaves out the sessionId element entirely.
        String wrong = te.auth("login", creds("admj_usr", "pwOps"));
        assertEquals("-1", status(wrong));
        assertNull(value(wrong, "sessionId"));

        te.main("createUser", user("admj_off", "pwOff", "off@example.com", false, opsRole));
        // The inactive user's correct password is still refused with -1.
        assertEquals("-1", status(te.auth("login", creds("admj_off", "pwOff"))));
    }

    @Test
    public void logout() throws Exception {
        String sid = te.login("admj_ops", "pwOps");
        assertEquals("admj_ops", value(call(sid, "getUserSession", ""), "username"));
        te.call("Auth", TestEngine.AUTH_NS, "logout", "", sid);
        // Once logged out, the id is rejected as an invalid session, while the shared session of
        // the same user still works.
        assertEquals("1000002", fault(call(sid, "getUserSession", "")));
        assertEquals("admj_ops", value(call(opsSid, "getUserSession", ""), "username"));
    }

    @Test
    public void getUserList() throws Exception {
        String list = call(usrSid, "getUserList", "");
        assertTrue(values(list, "username").containsAll(List.of("admin", "admj_ops", "admj_usr")));
        // The user list never carries a password element.
        assertNull(value(list, "password"));
        assertEquals("1000003", fault(call(opsSid, "getUserList", "")));
    }

    @Test
    public void getUserByUsername() throws Exception {
        // Any user may read its own record without MANAGE_USERS; reading someone else's needs the
        // permission.
        String self = call(opsSid, "getUserByUsername", "<username>admj_ops</username>");
        assertEquals("ops@example.com", value(self, "email"));
        assertNull(value(self, "password"));
        assertEquals(String.valueOf(opsRole), value(call(usrSid, "getUserByUsername", "<username>admj_ops</username>"), "roleId"));
        assertEquals("1000003", fault(call(opsSid, "getUserByUsername", "<username>admj_usr</username>")));
    }

    @Test
    public void createUser() throws Exception {
        assertEquals("0", status(call(usrSid, "createUser", user("admj_new", "pwNew", "new@example.com", true, opsRole))));
        assertEquals("0", status(te.auth("login", creds("admj_new", "pwNew"))));
        // the checks of the input, in the order the code makes them
        assertEquals("2", status(call(usrSid, "createUser", user(" ", "pw", "x@example.com", true, opsRole))));
        assertEquals("3", status(call(usrSid, "createUser", user("admj_ops", "pw", "x@example.com", true, opsRole))));
        assertEquals("4", status(call(usrSid, "createUser", user("admj_nopw", " ", "x@example.com", true, opsRole))));
        assertEquals("5", status(call(usrSid, "createUser", user("admj_nomail", "pw", "", true, opsRole))));
        // a user the database refuses (no such role) is not reported as created
        assertEquals("6", status(call(usrSid, "createUser", user("admj_norole", "pw", "x@example.com", true, 999999))));
        assertEquals("1000003", fault(call(opsSid, "createUser", user("admj_x", "pw", "x@example.com", true, opsRole))));
    }

    @Test
    public void updateUser() throws Exception {
        te.main("createUser", user("admj_upd", "pwUpd", "upd@example.com", true, opsRole));
        String sid = te.login("admj_upd", "pwUpd");
        // a user may change its own password and details, but not its own role without MANAGE_USERS
        assertEquals("0", status(call(sid, "updateUser", "<user><username>admj_upd</username><password>pwUpd2</password></user>")));
        assertEquals("0", status(te.auth("login", creds("admj_upd", "pwUpd2"))));
        // Asking for another role on one's own record answers status 6, while touching another
        // user's record faults with 1000003.
        assertEquals("6", status(call(sid, "updateUser", user("admj_upd", null, "upd@example.com", true, usrRole))));
        assertEquals("1000003", fault(call(sid, "updateUser", user("admj_usr", null, "u@example.com", true, opsRole))));

        assertEquals("0", status(call(usrSid, "updateUser", user("admj_upd", null, "upd2@example.com", false, usrRole))));
        String upd = call(usrSid, "getUserByUsername", "<username>admj_upd</username>");
        assertEquals("upd2@example.com", value(upd, "email"));
        assertEquals(String.valueOf(usrRole), value(upd, "roleId"));
        // The update set active to false, so the new password no longer logs in.
        assertEquals("-1", status(te.auth("login", creds("admj_upd", "pwUpd2"))));

        // The admin user answers 4 when sent inactive and 5 when the roleId element is left out;
        // an unknown username answers 7.
        assertEquals("4", status(call(usrSid, "updateUser", user("admin", null, "a@example.com", false, 1))));
        assertEquals("5", status(call(usrSid, "updateUser", "<user><username>admin</username><email>a@example.com</email><active>true</active></user>")));
        assertEquals("7", status(call(usrSid, "updateUser", user("admj_none", null, "n@example.com", true, opsRole))));
    }

    @Test
    public void deleteUser() throws Exception {
        te.main("createUser", user("admj_del", "pwDel", "del@example.com", true, opsRole));
        assertEquals("1000003", fault(call(opsSid, "deleteUser", "<username>admj_del</username>")));
        assertEquals("0", status(call(usrSid, "deleteUser", "<username>admj_del</username>")));
        // A second delete of the same user answers 3, and the admin user cannot be deleted (2).
        assertEquals("3", status(call(usrSid, "deleteUser", "<username>admj_del</username>")));
        assertEquals("2", status(call(usrSid, "deleteUser", "<username>admin</username>")));
        assertEquals("-1", status(te.auth("login", creds("admj_del", "pwDel"))));
    }

    @Test
    public void getRoleList() throws Exception {
        // no permission needed: the ops role reads it
        String admin = role(call(opsSid, "getRoleList", ""), "Administrator");
        // 131071 sets the low 17 bits, one per permission; the builtin Administrator role has id
        // 1.
        assertEquals("131071", value(admin, "permissions"));
        assertEquals("true", value(admin, "builtin"));
        assertEquals("1", value(admin, "id"));
        // 8192 is the value admjOps was created with, MANAGE_ENGINE.
        assertEquals("8192", value(role(call(opsSid, "getRoleList", ""), "admjOps"), "permissions"));
    }

    @Test
    public void createRole() throws Exception {
        assertEquals("0", status(call(usrSid, "createRole", roleIn("admjNew", Permissions.SEARCH))));
        assertEquals("1024", value(role(te.main("getRoleList", ""), "admjNew"), "permissions"));
        // Codes 2 to 4 are a blank name, negative permissions and a 129-character name.
        assertEquals("2", status(call(usrSid, "createRole", roleIn(" ", Permissions.SEARCH))));
        assertEquals("3", status(call(usrSid, "createRole", roleIn("admjNeg", -1))));
        assertEquals("4", status(call(usrSid, "createRole", roleIn("r".repeat(129), Permissions.SEARCH))));
        assertEquals("1000003", fault(call(opsSid, "createRole", roleIn("admjX", 1))));
    }

    @Test
    public void updateRole() throws Exception {
        int id = createRole("admjUpd", Permissions.SEARCH);
        te.main("createUser", user("admj_role", "pwRole", "role@example.com", true, id));
        String sid = te.login("admj_role", "pwRole");
        // Before the update the role holds only SEARCH, so getSystemInfo is refused.
        assertEquals("1000003", fault(call(sid, "getSystemInfo", "")));
        String upd = "<role><name>admjUpd</name><permissions>" + (Permissions.SEARCH | Permissions.MANAGE_ENGINE)
                + "</permissions><id>" + id + "</id></role>";
        assertEquals("0", status(call(usrSid, "updateRole", upd)));
        // the open session gets the new permissions at once
        assertEquals("0", status(call(sid, "getSystemInfo", "")));
        // The builtin role (id 1) cannot be updated (3), and an unknown id answers 2.
        assertEquals("3", status(call(usrSid, "updateRole", "<role><name>x</name><permissions>1</permissions><id>1</id></role>")));
        assertEquals("2", status(call(usrSid, "updateRole", "<role><name>x</name><permissions>1</permissions><id>999999</id></role>")));
        assertEquals("1000003", fault(call(opsSid, "updateRole", upd)));
    }

    @Test
    public void deleteRole() throws Exception {
        int id = createRole("admjDel", Permissions.SEARCH);
        assertEquals("1000003", fault(call(opsSid, "deleteRole", "<id>" + id + "</id>")));
        assertEquals("0", status(call(usrSid, "deleteRole", "<id>" + id + "</id>")));
        assertNull(role(te.main("getRoleList", ""), "admjDel"));
        // Deleting a role that is already gone answers 1, the builtin role 2, and a role still
        // assigned to a user (admj_ops) 3.
        assertEquals("1", status(call(usrSid, "deleteRole", "<id>" + id + "</id>")));
        assertEquals("2", status(call(usrSid, "deleteRole", "<id>1</id>")));
        assertEquals("3", status(call(usrSid, "deleteRole", "<id>" + opsRole + "</id>")));
    }

    @Test
    public void userConfigValues() throws Exception {
        assertEquals("0", status(call(opsSid, "setUserConfigValue", "<key>admj.theme</key><value>dark</value>")));
        assertEquals("dark", value(call(opsSid, "getUserConfigValue", "<key>admj.theme</key>"), "value"));
        // Setting the same key again overwrites the stored value.
        assertEquals("0", status(call(opsSid, "setUserConfigValue", "<key>admj.theme</key><value>light</value>")));
        assertEquals("light", value(call(opsSid, "getUserConfigValue", "<key>admj.theme</key>"), "value"));
        // values are per user
        assertNull(value(call(usrSid, "getUserConfigValue", "<key>admj.theme</key>"), "value"));
        // A blank or empty key answers -1 for both get and set.
        assertEquals("-1", status(call(usrSid, "getUserConfigValue", "<key> </key>")));
        assertEquals("-1", status(call(usrSid, "setUserConfigValue", "<key></key><value>v</value>")));
    }

    @Test
    public void getUserSession() throws Exception {
        String ses = call(opsSid, "getUserSession", "");
        assertEquals("admj_ops", value(ses, "username"));
        assertEquals(String.valueOf(opsRole), value(ses, "roleId"));
        assertEquals(String.valueOf(Permissions.MANAGE_ENGINE), value(ses, "permissions"));
    }

    @Test
    public void getAuditlog() throws Exception {
        // Writes three audit events for admj_usr: a failed login, then a login whose session is
        // logged out at once.
        te.auth("login", creds("admj_usr", "bad"));
        te.call("Auth", TestEngine.AUTH_NS, "logout", "", te.login("admj_usr", "pwUsr"));
        List<String> entries = new ArrayList<String>();
        // Only admj_usr's entries are kept, so events from other tests do not matter.
        for (String e : blocks(call(opsSid, "getAuditlog", ""), "auditlog")) {
            if ("admj_usr".equals(value(e, "username"))) {
                entries.add(value(e, "eventid") + " " + value(e, "message"));
            }
        }
        // newest first (the three may share a millisecond)
        assertTrue(entries.toString(), entries.subList(0, 3).containsAll(
                List.of("1152 User logged out", "1150 Successful login", "1151 Failed login")));
        assertEquals("1000003", fault(call(usrSid, "getAuditlog", "")));
    }

    @Test
    public void engineInfo() throws Exception {
        assertTrue(values(call(usrSid, "getTimeZoneIDs", ""), "id").contains("Europe/Budapest"));
        // the version comes from the jar manifest: none when run from classes
        assertEquals("0", status(call(usrSid, "getVersionInfo", "")));

        String sys = call(opsSid, "getSystemInfo", "");
        // Both paths are made canonical so a relative or differently spelled config path still
        // compares equal.
        assertEquals(new File(te.cfgDir, "engine.xml").getCanonicalPath(), new File(value(sys, "engineConfigFile")).getCanonicalPath());
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), value(sys, "availableProcessors"));
        assertEquals("1000003", fault(call(usrSid, "getSystemInfo", "")));

        String fs = call(opsSid, "getFileSystemInfo", "");
        // The file-system entries come back in this fixed order.
        assertEquals(List.of("db", "index", "logstore", "reports"), values(fs, "name"));
        assertTrue(Long.parseLong(value(fs, "totalSpace")) > 0);
        assertEquals("1000003", fault(call(usrSid, "getFileSystemInfo", "")));
    }

    @Test
    public void forceGC() throws Exception {
        String gc = call(opsSid, "forceGC", "");
        assertTrue(gc.contains("forceGCResponse"));
        assertNull(fault(gc));
        assertEquals("1000003", fault(call(usrSid, "forceGC", "")));
        // shutDown is checked on its own engine process in EngineStartIT; here only its refusal
        assertEquals("1000003", fault(call(usrSid, "shutDown", "")));
    }

    /**
     * An empty service name with MAIN_NS reaches the main endpoint, which applies the session and
     * permission checks.
     */
    private static String call(String sid, String op, String params) throws Exception {
        return te.call("", TestEngine.MAIN_NS, op, params, sid);
    }

    /**
     * Fails the test with the whole response as its message when the call faulted, so a refusal is
     * never read as a missing status.
     */
    private static String status(String xml) {
        assertNull(xml, fault(xml));
        return value(xml, "status");
    }

    /**
     * Null when the response has no fault.
     */
    private static String fault(String xml) {
        return value(xml, "faultstring");
    }

    private static String creds(String username, String password) {
        return "<username>" + username + "</username><password>" + password + "</password>";
    }

    /**
     * A null password leaves out the password element, so updates can be sent without one.
     */
    private static String user(String username, String password, String email, boolean active, int roleId) {
        return "<user><username>" + username + "</username>" + (password == null ? "" : "<password>" + password + "</password>")
                + "<realname>" + username + "</realname><email>" + email + "</email><active>" + active
                + "</active><roleId>" + roleId + "</roleId></user>";
    }

    /**
     * Has no id element, so it only fits createRole; updateRole calls build their XML inline.
     */
    private static String roleIn(String name, long perms) {
        return "<role><name>" + name + "</name><description>" + name + " role</description><permissions>" + perms
                + "</permissions></role>";
    }

    /** Creates a role as admin and answers its id. */
    private static int createRole(String name, long perms) throws Exception {
        // Looks the role up by name afterwards, since its id is read from the role list.
        assertEquals("0", status(te.main("createRole", roleIn(name, perms))));
        String role = role(te.main("getRoleList", ""), name);
        assertNotNull(role);
        return Integer.parseInt(value(role, "id"));
    }

    /** The role element of this name in a role list, or null. */
    private static String role(String list, String name) {
        for (String r : blocks(list, "role")) {
            if (name.equals(value(r, "name"))) {
                return r;
            }
        }
        return null;
    }

    /**
     * The non-greedy group stops at the first closing tag, and without DOTALL a block spanning
     * lines does not match.
     */
    private static List<String> blocks(String xml, String name) {
        List<String> res = new ArrayList<String>();
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        while (m.find()) {
            res.add(m.group(1));
        }
        // An empty result from a faulted response fails the test, so a refusal is not taken for an
        // empty list.
        assertFalse(xml, res.isEmpty() && fault(xml) != null);
        return res;
    }
}
