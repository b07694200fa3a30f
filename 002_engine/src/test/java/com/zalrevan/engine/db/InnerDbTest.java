/*
 * Checks the inner database of the shared TestEngine.get() engine and the PService classes that
 * read and write it. It covers the schema and release version made at start, the first admin
 * login, users, roles and user config, audit log entries, event definition data and actions,
 * reports and their history, and statistic tables. The query helper and several checks open their
 * own connection through new EDerby() and close it after use. Test rows carry cfgdb names and ids
 * so they stand apart from the engine's data, and most tests delete the rows they add. The
 * statistic test first makes the engine flush its own uncommitted statistic table, because until
 * then other connections wait on any STAT_ table.
 */
package com.zalrevan.engine.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrevan.engine.TestEngine;
import com.zalrevan.engine.config.StatisticDefinition10;
import com.zalrevan.engine.statistic.Dimension;
import com.zalrevan.engine.statistic.Quantitative;
import com.zalrevan.engine.statistic.Statistic;
import com.zalrevan.engine.statmem.StatPersister.DimValues;
import com.zalrevan.engine.statmem.StatPersister.QuantValues;
import com.zalrevan.engine.util.DepChecker;
import com.zalrevan.engine.util.Md5;
import com.zalrevan.engine.ws.common.Auditlog;
import com.zalrevan.engine.ws.common.EventAction2;
import com.zalrevan.engine.ws.common.EventActionProp;
import com.zalrevan.engine.ws.common.Report;
import com.zalrevan.engine.ws.common.ReportHistory;
import com.zalrevan.engine.ws.common.Role;
import com.zalrevan.engine.ws.common.RoleIn;
import com.zalrevan.engine.ws.common.User;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The inner database of the shared test engine (EDerby.init and DbMaintainer.check ran on the empty
 * db dir of its config copy; EDerby is static, so no second one is opened here) and the PServices on it.
 */
public class InnerDbTest {

    /**
     * The engine is set once per class and shared by all tests, so rows one test leaves behind are
     * visible to the others.
     */
    private static TestEngine te;

    @BeforeClass
    public static void engine() throws Exception {
        te = TestEngine.get();
    }

    private static String query(String sql) throws SQLException {
        // Try-with-resources closes the result set, the statement and the connection even when the
        // query fails.
        try (Connection conn = new EDerby().createConnection(); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            // Only the first column of the first row is read, and null comes back for an empty
            // result.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void createdOnEmptyDirAndFoundUpToDate() throws Exception {
        // The service.properties file under data/db/zalrevanDb shows the database was created
        // inside the config copy.
        assertTrue(new File(te.cfgDir, "data/db/zalrevanDb/service.properties").isFile());
        // The CONFIG table stores the schema release under db_release_version, and "1" is expected
        // after the first script.
        assertEquals("1", query("SELECT \"VALUE\" FROM \"CONFIG\" WHERE \"KEY\" = 'db_release_version'"));
        try (Connection conn = new EDerby().createConnection()) {
            DepChecker.checkDb(conn);
            for (String table : new String[] {"CONFIG", "AUDITLOG", "EVENTDEF_DATA", "EVENTACTION", "EVENTACTION_PROP",
                    "REPORT", "REPORT_HISTORY", "USER", "ROLE", "USERCONFIG"}) {
                assertTrue(table, SqlUtils.checkTable(conn, table));
            }
        }
        // the first login: a role with every permission and the admin user in it
        assertEquals(String.valueOf((1L << 17) - 1), query("SELECT \"PERMISSIONS\" FROM \"ROLE\" WHERE \"ID\" = 1"));
        // The role check above expects (1L << 17) - 1 = 131071, the lowest 17 bits set.
        UserWithId admin = new UserPService().getUser("admin");
        // Passwords are stored as Md5.digest of the plain text, never as given.
        assertEquals(Md5.digest("admin"), admin.getPassword());
        assertEquals(Integer.valueOf(1), admin.getRoleId());

        // a second run finds it up to date: script 1 would fail on the tables that exist
        DbMaintainer.check();
        // The version is still "1" and only one admin row exists, so the second check neither
        // reran the script nor added the user again.
        assertEquals("1", query("SELECT \"VALUE\" FROM \"CONFIG\" WHERE \"KEY\" = 'db_release_version'"));
        assertEquals("1", query("SELECT COUNT(*) FROM \"USER\" WHERE \"USERNAME\" = 'admin'"));
    }

    @Test
    public void usersAndRoles() {
        UserPService ups = new UserPService();
        RoleIn roleIn = new RoleIn();
        roleIn.setName("cfgdb_role");
        roleIn.setDescription("db test role");
        roleIn.setPermissions(5);
        ups.storeRole(roleIn);
        Role role = null;
        // Roles are looked up by name because storeRole returns nothing, and the id comes from the
        // stored row.
        for (Role r : ups.getRoles()) {
            if ("cfgdb_role".equals(r.getName())) {
                role = r;
            }
        }
        // A role made through storeRole is not builtin, and its permissions read back unchanged.
        assertEquals("5 false", role.getPermissions() + " " + role.isBuiltin());
        role.setName("cfgdb_role2");
        role.setDescription(null);
        role.setPermissions(7);
        // updateRole returns the number of rows changed, here exactly one.
        assertEquals(1, ups.updateRole(role));
        Role read = ups.getRole(role.getId());
        // A description set to null is stored as NULL and reads back as null.
        assertEquals("cfgdb_role2 null 7", read.getName() + " " + read.getDescription() + " " + read.getPermissions());

        User user = new User();
        user.setUsername("cfgdb_user");
        user.setPassword("secret1");
        user.setRealname("Db Tester");
        user.setEmail("cfgdb@example.com");
        user.setActive(true);
        user.setRoleId(role.getId());
        ups.storeUser(user);
        // getUser returns the stored row with its id, and the password is already the digest.
        UserWithId stored = ups.getUser("cfgdb_user");
        assertEquals(Md5.digest("secret1") + " Db Tester cfgdb@example.com true " + role.getId(), stored.getPassword() + " "
                + stored.getRealname() + " " + stored.getEmail() + " " + stored.getActive() + " " + stored.getRoleId());
        // A role is in use while any user points at its id.
        assertTrue(ups.isRoleInUse(role.getId()));
        String listed = null;
        // The loop keeps the last match, and the expected "null" shows getUsers leaves the
        // password out.
        for (User u : ups.getUsers()) {
            listed = "cfgdb_user".equals(u.getUsername()) ? u.getPassword() + " " + u.getRealname() : listed;
        }
        assertEquals("null Db Tester", listed);

        user.setRealname(null);
        user.setEmail("cfgdb2@example.com");
        user.setActive(false);
        user.setRoleId(null);
        assertEquals(1, ups.updateUserDetails(user));
        user.setPassword("secret2");
        assertEquals(1, ups.updateUserPassword(user));
        stored = ups.getUser("cfgdb_user");
        assertEquals(Md5.digest("secret2") + " null cfgdb2@example.com false null", stored.getPassword() + " "
                + stored.getRealname() + " " + stored.getEmail() + " " + stored.getActive() + " " + stored.getRoleId());
        // With the user's role id set to null, the role is no longer in use.
        assertFalse(ups.isRoleInUse(role.getId()));

        UserConfig uc = new UserConfig();
        uc.setUserid(stored.getId());
        uc.setKey("cfgdb.key");
        uc.setValue("v1");
        ups.storeUserConfig(uc);
        // User config is keyed by user id and key, and a key never stored reads as null.
        assertEquals("v1", ups.getUserConfig(stored.getId(), "cfgdb.key").getValue());
        uc.setValue("v2");
        ups.updateUserConfig(uc);
        assertEquals("v2", ups.getUserConfig(stored.getId(), "cfgdb.key").getValue());
        assertNull(ups.getUserConfig(stored.getId(), "cfgdb.other"));

        // the user's config goes with the user
        assertEquals(1, ups.deleteUser("cfgdb_user"));
        assertNull(ups.getUser("cfgdb_user"));
        // The user's config row must be gone after deleteUser, even though it was never deleted
        // directly.
        assertNull(ups.getUserConfig(stored.getId(), "cfgdb.key"));
        assertEquals(1, ups.deleteRole(role.getId()));
        assertNull(ups.getRole(role.getId()));
        // A second delete of the same user changes no row and returns 0.
        assertEquals(0, ups.deleteUser("cfgdb_user"));
    }

    @Test
    public void auditEntryWrittenAndReadBack() {
        AuditlogPService aps = new AuditlogPService();
        Auditlog entry = new Auditlog();
        // An hour ahead, this entry is newer than every other audit entry, including the one
        // stored next with the current time, which the newest-first check relies on.
        Date logtime = new Date(System.currentTimeMillis() + 3600000L);
        entry.setLogtime(logtime);
        entry.setUsername("cfgdb_auditor");
        entry.setEventid(4242);
        entry.setMessage("cfgdb audit message");
        aps.storeAuditlog(entry);
        Auditlog noUser = new Auditlog();
        noUser.setEventid(4243);
        noUser.setMessage("cfgdb no user");
        // This entry sets neither log time nor username, to check the stored defaults.
        aps.storeAuditlog(noUser);

        Auditlog read = null;
        Auditlog readNoUser = null;
        for (Auditlog a : aps.getAuditLogs()) {
            if (a.getEventid() == 4242) {
                read = a;
            } else if (a.getEventid() == 4243) {
                readNoUser = a;
            }
        }
        assertEquals(logtime.getTime() + " cfgdb_auditor cfgdb audit message",
                read.getLogtime().getTime() + " " + read.getUsername() + " " + read.getMessage());
        assertTrue(read.getId() > 0);
        // no log time: now; no user: NULL
        assertNull(readNoUser.getUsername());
        // The default log time must be within one minute of now.
        assertTrue(Math.abs(readNoUser.getLogtime().getTime() - System.currentTimeMillis()) < 60000);
        // newest first
        assertEquals(4242, aps.getAuditLogs().get(0).getEventid());
    }

    private static EventActionProp prop(String key, String value) {
        EventActionProp p = new EventActionProp();
        p.setKey(key);
        p.setValue(value);
        return p;
    }

    @Test
    public void eventDefDataAndActions() {
        EventPService eps = new EventPService();
        // The returned id is the generated key of the new row, which the later calls use.
        Integer eddId = eps.storeEventDefDataAsActive("cfgdb_eventdef");
        assertNotNull(eddId);
        assertEquals(Boolean.TRUE, eddActive(eps, eddId));
        // Passing false sets the stored active flag to false.
        eps.modifyEventDefData(eddId, false);
        assertEquals(Boolean.FALSE, eddActive(eps, eddId));

        eps.storeEventAction(eddId, "actions", "mail",
                Arrays.asList(prop("to", "cfgdb@example.com"), prop("subject", "Alert on ${host}")));
        // A property value may be null and is stored as NULL.
        eps.storeEventAction(eddId, "init", "alert", Arrays.asList(prop("field:user", null)));
        List<EventAction2> actions = eps.loadEventActions(eddId, "actions");
        EventAction2 mail = actions.get(0);
        // A TreeMap orders the keys, so its toString is stable: subject before to.
        Map<String, String> props = new TreeMap<String, String>();
        for (EventActionProp p : mail.getProp()) {
            props.put(p.getKey(), p.getValue());
        }
        assertEquals("1 mail {subject=Alert on ${host}, to=cfgdb@example.com}", actions.size() + " " + mail.getType() + " " + props);
        EventActionProp userProp = eps.loadEventActions(eddId, "init").get(0).getProp().get(0);
        assertEquals("field:user null", userProp.getKey() + " " + userProp.getValue());
        // A group with no actions gives null, not an empty list.
        assertNull(eps.loadEventActions(eddId, "end"));

        eps.removeEventAction(mail.getId());
        // Removing the only action in a group makes that group read as null again, while the init
        // group keeps its one action.
        assertNull(eps.loadEventActions(eddId, "actions"));
        assertEquals(1, eps.loadEventActions(eddId, "init").size());
    }

    /**
     * Returns null when the id is not listed, and also checks that the row kept its event
     * definition id.
     */
    private static Boolean eddActive(EventPService eps, int id) {
        for (EventDefData edd : eps.getEventDefDatas()) {
            if (edd.getId() == id) {
                assertEquals("cfgdb_eventdef", edd.getEventDefId());
                return edd.isActive();
            }
        }
        return null;
    }

    @Test
    public void reportAndHistory() {
        ReportPService rps = new ReportPService();
        // One day is 86400000 ms, and t0 is a fixed epoch time in milliseconds, so the custom
        // range runs from one day before t0 up to t0.
        long day = 86400000L;
        long t0 = 1426155630000L;
        Integer repId = rps.storeReport("cfgdb_reportdef", "schedule", t0, "daily", "last24h", "Europe/Budapest",
                t0 - day, t0, "pdf", "cfgdb@example.com");
        // A report run now stores NULL for every schedule and range field it leaves out.
        Integer bareId = rps.storeReport("cfgdb_reportdef", "now", null, null, null, null, null, null, "csv", null);
        assertNotNull(repId);
        assertNotNull(bareId);

        List<Report> reports = rps.getReports("cfgdb_reportdef");
        assertEquals(2, reports.size());
        // getReports gives no order the test relies on, so each report is picked by its id.
        Report rep = reports.get(0).getId() == repId ? reports.get(0) : reports.get(1);
        Report bare = reports.get(0).getId() == repId ? reports.get(1) : reports.get(0);
        // The report definition id passed to storeReport reads back as the uuid, and a new report
        // is active.
        assertEquals("cfgdb_reportdef schedule " + t0 + " daily last24h Europe/Budapest " + (t0 - day) + " " + t0
                + " pdf cfgdb@example.com true", rep.getUuid() + " " + rep.getRunOption() + " " + rep.getScheduledTime() + " "
                + rep.getRepeat() + " " + rep.getDateRange() + " " + rep.getTimeZone() + " " + rep.getCustomFrom() + " "
                + rep.getCustomTo() + " " + rep.getContentType() + " " + rep.getEmail() + " " + rep.isActive());
        assertEquals("null null null csv", bare.getScheduledTime() + " " + bare.getCustomFrom() + " " + bare.getCustomTo()
                + " " + bare.getContentType());
        // A null report definition lists all reports, so at least these two appear.
        assertTrue(rps.getReports(null).size() >= 2);

        // h1 starts without end time, status or path, and updateReportHistory then sets the first
        // two.
        Integer h1 = rps.storeReportHistory(repId, "cfgdb_reportdef", t0 + 5000, null, null, t0 - day, t0, null);
        Integer h2 = rps.storeReportHistory(repId, "cfgdb_reportdef", t0 + 9000, t0 + 9500, 2, t0 - day, t0, "/tmp/cfgdb.pdf");
        rps.updateReportHistory(h1, t0 + 7000, 1);
        ReportHistory rh = rps.getReportHistory(h1);
        // For h1 the expected start is t0 + 5000 and the end, set by the update, is t0 + 7000,
        // with status 1 and no path.
        assertEquals(h1 + " " + repId + " " + (t0 + 5000) + " " + (t0 + 7000) + " 1 " + (t0 - day) + " " + t0 + " null",
                rh.getId() + " " + rh.getReportId() + " " + rh.getStartTime() + " " + rh.getEndTime() + " " + rh.getStatus()
                + " " + rh.getFromTime() + " " + rh.getToTime() + " " + rh.getReportPath());
        assertEquals("/tmp/cfgdb.pdf", rps.getReportHistory(h2).getReportPath());
        assertEquals(2, rps.getReportHistories("cfgdb_reportdef").size());
        // The history can also be listed by report id, and each entry carries its report
        // definition id.
        assertEquals("cfgdb_reportdef", rps.getReportHistories(repId.intValue()).get(0).getReportDefUuid());

        // A status of 0 means the delete succeeded.
        assertEquals(0, rps.deleteReportHistoryById(String.valueOf(h2)).getStatus());
        assertNull(rps.getReportHistory(h2));
        // h1 still exists at this point, so the empty history list below holds only if deleting
        // with true also removed the report's history.
        assertEquals(0, rps.deleteReportById(String.valueOf(repId), true).getStatus());
        assertEquals(0, rps.deleteReportById(String.valueOf(bareId), false).getStatus());
        assertTrue(rps.getReports("cfgdb_reportdef").isEmpty());
        assertTrue(rps.getReportHistories(repId.intValue()).isEmpty());
    }

    /**
     * The engine's own StatisticPService created the sample statistic's table at start and keeps it
     * uncommitted until its first flush; until then a look-up of any STAT_ table from another
     * connection waits on it. A syslog line and a read of the statistic, as a user makes them, flush
     * it into that table.
     */
    private static void engineFillsSampleStatisticTable() throws Exception {
        // <13> is the syslog PRI for facility 1 and severity 5 (1 * 8 + 5), followed by a
        // BSD-style timestamp in US month names.
        te.syslog("<13>" + new java.text.SimpleDateFormat("MMM dd HH:mm:ss", java.util.Locale.US).format(new Date())
                + " cfgdb-stathost sshd[42]: cfgdb statistic line");
        // The line must be searchable by its host before the statistic is read.
        assertTrue(te.hits("host:cfgdb-stathost", 1) >= 1);
        String res = te.main("getStatDataDimValueSet", "<statDefId>syslog_by_host</statDefId><dimension>host</dimension>");
        assertTrue(res, TestEngine.values(res, "value").contains("cfgdb-stathost"));
        // The sample table stores the host dimension in the column Dhost, and exactly one row
        // exists for this host.
        assertEquals("1", query("SELECT COUNT(*) FROM \"STAT_syslog_by_host\" WHERE \"Dhost\" = 'cfgdb-stathost'"));
    }

    @Test
    public void statisticStoreTableCreatedAndFilled() throws Exception {
        // This must run first, or the look-ups of STAT_cfgdb_stat below would wait on the engine's
        // uncommitted table.
        engineFillsSampleStatisticTable();
        // The statistic has 60-second slices, two dimensions and one counting quantitative, so its
        // table name is STAT_cfgdb_stat.
        String xml = "<statdef id=\"cfgdb_stat\"><name>Db test</name><timeslice>60</timeslice>"
                + "<dimension logfield=\"host\"/><dimension logfield=\"program\"/>"
                + "<quantitative name=\"count\" function=\"cnt\"/></statdef>";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Statistic stat = new Statistic(StatisticDefinition10.parse(
                dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement()));
        Dimension host = stat.getDimensions().get("host");
        Dimension program = stat.getDimensions().get("program");
        Quantitative count = stat.getQuantitatives().get("count");

        StatisticPService sps = new StatisticPService();
        // The first check creates the table and its index in the service's own transaction.
        sps.checkStatTable(stat);
        // the table is made in the service's own transaction, seen by others once committed
        sps.commit();
        try (Connection conn = new EDerby().createConnection()) {
            assertTrue(SqlUtils.checkTable(conn, "STAT_cfgdb_stat"));
            // The index is named ISTAT_ followed by the statistic id.
            assertTrue(SqlUtils.hasTableIndexWithName(conn, "STAT_cfgdb_stat", "ISTAT_cfgdb_stat"));
        }
        // the existing table passes the check
        sps.checkStatTable(stat);

        // 1426155600000 is 23769260 * 60000, so from lies on a 60-second slice boundary, and from
        // + 60000 is the next slice.
        long from = 1426155600000L;
        DimValues dims = new DimValues();
        dims.put(host, "cfgdb-h1");
        dims.put(program, "sshd");
        // The same quantitative map is reused for the second row with a count of 1 after the first
        // row has been inserted.
        Map<Quantitative, Long> quants = stat.newQuantValues();
        quants.put(count, 3L);
        sps.insertRow(stat, from, dims, quants);
        DimValues noProgram = new DimValues();
        noProgram.put(host, "cfgdb-h2");
        // A null dimension value is stored as NULL.
        noProgram.put(program, null);
        quants.put(count, 1L);
        sps.insertRow(stat, from, noProgram, quants);
        sps.commit();

        // getQuantValues finds the row by slice start and every dimension value, and its dbId is
        // the key updateRow needs.
        QuantValues qv = sps.getQuantValues(stat, from, dims);
        assertEquals(Long.valueOf(3), qv.quantValues.get(count));
        quants.put(count, 4L);
        sps.updateRow(stat, qv.dbId, quants);
        sps.commit();
        assertEquals(Long.valueOf(4), sps.getQuantValues(stat, from, dims).quantValues.get(count));
        // a null dimension is found through IS NULL
        assertEquals(Long.valueOf(1), sps.getQuantValues(stat, from, noProgram).quantValues.get(count));
        // No row exists for the next slice, so the look-up returns null, not empty values.
        assertNull(sps.getQuantValues(stat, from + 60000, dims));
        assertEquals(new TreeSet<String>(Arrays.asList("cfgdb-h1", "cfgdb-h2")),
                sps.getStatDataDimValueSet(stat, "host", from, from));
        // A range starting at the empty next slice with a null end finds no host.
        assertTrue(sps.getStatDataDimValueSet(stat, "host", from + 60000, null).isEmpty());
        // Two rows in total show that updateRow changed the row in place instead of adding one.
        assertEquals("2", query("SELECT COUNT(*) FROM \"STAT_cfgdb_stat\""));
    }
}
