/*
 * Reads a config copy from TestEngine.config() with EngineConfigParser.parse and checks what ends
 * up in EngineConfig: the definitions, the collector settings, the data directories, the defaults
 * and the web service endpoint. The rejection tests rewrite engine.xml or querydefinitions.xml as
 * text and expect a ConfigException with an exact message. The round-trip test changes definitions
 * through the config's EngineConfigController, parses the written files again, and compares every
 * definition as JAXB XML with the in-memory config. The helpers find definitions by id through
 * reflection, and they deep-copy beans by marshalling them and unmarshalling the result.
 */
package com.zalrevan.engine.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalrevan.engine.TestEngine;
import com.zalrevan.engine.ais.RollingCfg;
import com.zalrevan.engine.ais.RollingFreqImpls;
import com.zalrevan.engine.statistic.StatisticService;
import com.zalrevan.engine.ws.common.CollectorConfig;
import com.zalrevan.engine.ws.common.EventDefinitionIn;
import com.zalrevan.engine.ws.common.LogDefinition;
import com.zalrevan.engine.ws.common.Parameter;
import com.zalrevan.engine.ws.common.QueryDefinition;
import com.zalrevan.engine.ws.common.ReportDefinition;
import com.zalrevan.engine.ws.common.StatisticDefinition;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

/**
 * The shipped sample config read by EngineConfigParser, its root and version checks, and
 * definitions written back by EngineConfigController.
 */
public class EngineConfigParserTest {

    @Test
    public void parsesShippedSampleIntoFullConfig() throws Exception {
        TestEngine te = TestEngine.config();
        File cfgFile = new File(te.cfgDir, "engine.xml");
        EngineConfig cfg = EngineConfigParser.parse(cfgFile);

        assertEquals(cfgFile, cfg.getFile());
        // the five definitions files, missing in the copy, came from their .sample copies
        for (String name : new String[] {"logdefinitions.xml", "statdefinitions.xml", "querydefinitions.xml",
                "reportdefinitions.xml", "eventdefinitions.xml", "collectors.xml"}) {
            assertTrue(name, new File(te.cfgDir, name).isFile());
        }
        assertEquals("Syslog", only(cfg.getLogDefinitions(), "syslog").getName());
        // The statistic look-up by id returns a collection, so the first element is taken.
        assertEquals(3600, cfg.getStatisticDefinitions("syslog_by_host").iterator().next().getTimeslice());
        assertEquals("_logdef:syslog", only(cfg.getQueryDefinitions(), "all_syslog").getQuery());
        assertEquals("query", cfg.getReportDefinition("syslog_messages").getReportsection().get(0).getType());
        assertEquals("mail", cfg.getEventDef("ssh_failed_password").getActions().getAction().get(0).getType());

        CollectorConfig cc = cfg.getCollectorConfigById("syslog-udp");
        // Both types go into one string so a single assert checks the data transport and the data
        // format config together.
        assertEquals("syslog syslog", cc.getDtpConfig().getType() + " " + cc.getDfConfig().getType());
        // param() reads only the data transport's parameters, and the port it finds must be the
        // one TestEngine wrote for syslog.
        assertEquals(String.valueOf(te.syslogPort), param(cc, "port"));

        // the directories, made under the config dir
        File[] dirs = {cfg.getIndexDir(), cfg.getLogstoreDir(), cfg.getDbDir(), cfg.getReportsDir(), cfg.getCollectorDir(), cfg.getHostsDir()};
        String[] names = {"index", "logstore", "db", "reports", "collector", "hosts"};
        for (int i = 0; i < dirs.length; i++) {
            // Each getter must give exactly cfgDir/data/<name>, and isDirectory then shows the
            // directory also exists on disk.
            assertEquals(new File(te.cfgDir, "data/" + names[i]), dirs[i]);
            assertTrue(names[i], dirs[i].isDirectory());
        }
        // no rollingconfig and no db element: the defaults
        RollingCfg rc = cfg.getRollingCfg();
        assertTrue(rc.getIndexRollingFreq() instanceof RollingFreqImpls.Daily);
        assertEquals("10000000 0 0", rc.getIndexDocNumLimit() + " " + rc.getRawEntryNumLimit() + " " + rc.getRawFileSizeThreshold());
        // Joining the four values with spaces checks every db and thread default in one
        // comparison.
        assertEquals("zalrevanDb zalrevan zalrevan 2", cfg.getDbName() + " " + cfg.getDbUser() + " " + cfg.getDbPassword()
                + " " + cfg.getNumOfProcThreads());

        // The URI is built from te.wsPort and must keep its trailing slash to compare equal.
        assertEquals(new URI("http://127.0.0.1:" + te.wsPort + "/zalrevan/"), cfg.getEndpointURI());
        assertEquals(te.authKey, cfg.getAuthKey());
        assertNotNull(cfg.getMailer());
    }

    @Test
    public void rejectsWrongRootAndVersion() throws Exception {
        TestEngine te = TestEngine.config();
        File cfgFile = new File(te.cfgDir, "engine.xml");
        String text = new String(Files.readAllBytes(cfgFile.toPath()), StandardCharsets.UTF_8);

        // Both the opening and the closing tag are renamed, so the XML stays well-formed and the
        // root check fails, not the XML parse.
        write(cfgFile, text.replace("<engine-config version=\"2.0\">", "<engine version=\"2.0\">")
                .replace("</engine-config>", "</engine>"));
        assertRejected(cfgFile, "Root tag is not 'engine-config'.");

        // Only the attribute value changes, so the root check passes and the version check raises
        // the error.
        write(cfgFile, text.replace("version=\"2.0\"", "version=\"1.0\""));
        assertRejected(cfgFile, "Wrong engine config version:1.0 (expected 2.0) in engine config.");

        // a missing version reads as an empty one
        write(cfgFile, text.replace(" version=\"2.0\"", ""));
        assertRejected(cfgFile, "Wrong engine config version: (expected 2.0) in engine config.");
    }

    /** A query definition in the user's file may leave out its description, not its vendor. */
    @Test
    public void queryDefinitionWithoutDescription() throws Exception {
        TestEngine te = TestEngine.config();
        File cfgFile = new File(te.cfgDir, "engine.xml");
        File qdFile = new File(te.cfgDir, "querydefinitions.xml");
        String qd = "<definitions><querydef id=\"cfg_nodesc\"><name>no description</name><vendor>ZalreVan</vendor>"
                + "<query>host:cfg</query></querydef></definitions>";
        // This replaces the whole user querydefinitions.xml, so cfg_nodesc is the only user query
        // definition in this parse.
        write(qdFile, qd);
        QueryDefinition parsed = only(EngineConfigParser.parse(cfgFile).getQueryDefinitions(), "cfg_nodesc");
        // A missing description reads back as null, which string concatenation prints as "null".
        assertEquals("no description host:cfg null", parsed.getName() + " " + parsed.getQuery() + " " + parsed.getDescription());

        // The same file without the vendor element must fail validation with the element named in
        // the message.
        write(qdFile, qd.replace("<vendor>ZalreVan</vendor>", ""));
        assertRejected(cfgFile, "Element 'querydef' missing required element 'vendor'.");
    }

    /** Create and modify calls as ZalreVanSoap makes them; the files written parse again to the same content. */
    @Test
    public void definitionsWrittenBackParseAgain() throws Exception {
        TestEngine te = TestEngine.config();
        File cfgFile = new File(te.cfgDir, "engine.xml");
        EngineConfig cfg = EngineConfigParser.parse(cfgFile);
        // The controller both updates this cfg and writes the definitions files, which the reparse
        // at the end compares.
        EngineConfigController ctl = cfg.getController();

        // The JAXB copy is a separate object, so setting its id and fields leaves the shipped
        // syslog definition unchanged.
        LogDefinition ld = copy(LogDefinition.class, only(cfg.getLogDefinitions(), "syslog"));
        ld.setId("cfgdb_ld");
        ld.setDescription("written back");
        ld.getFields().getField().get(0).setFormatstring("%s!");
        ctl.addLogDefinition(ld);

        StatisticDefinition sd = copy(StatisticDefinition.class, cfg.getStatisticDefinitions("syslog_by_host").iterator().next());
        sd.setId("cfgdb_sd");
        // the statistic's table is no part of the config files
        ctl.addStatisticDefinition(sd, new StatisticService(null, null) {
            @Override
            public void initStat(StatisticDefinition statDef) {
            }
        });

        QueryDefinition qd = copy(QueryDefinition.class, only(cfg.getQueryDefinitions(), "all_syslog"));
        qd.setId("cfgdb_qd");
        ctl.addQueryDefinition(qd);
        // The change goes through a fresh copy rather than the object just passed to
        // addQueryDefinition.
        qd = copy(QueryDefinition.class, qd);
        qd.setQuery("_logdef:syslog AND host:cfgdb");
        ctl.changeQueryDefinition(qd);

        ReportDefinition rd = copy(ReportDefinition.class, cfg.getReportDefinition("syslog_messages"));
        rd.setId("cfgdb_rd");
        ctl.addReportDefinition(rd);
        rd = copy(ReportDefinition.class, rd);
        rd.getReportsection().get(0).getParameters().getParameter().get(0).setValue("host:cfgdb");
        // changeReportDefinition reports success as a boolean, and the test requires true.
        assertTrue(ctl.changeReportDefinition(rd));

        EventDefinitionIn ed = copy(EventDefinitionIn.class, cfg.getEventDef("ssh_failed_password"));
        ed.setId("cfgdb_ed");
        ctl.addEventDefinition(ed);
        ed = copy(EventDefinitionIn.class, ed);
        // The id is padded with spaces, yet the change must still land on cfgdb_ed, as the count
        // of ten written definitions shows.
        ed.setId(" cfgdb_ed ");
        ed.setDesc("changed ${host}");
        // a second threshold of 0 is allowed, and must read back on the next start
        ed.setRule("SingleWith2Thresholds");
        ed.setWindow(10);
        ed.setThresh(2);
        ed.setWindow2(3);
        ed.setThresh2(0);
        // changeEventDefinition returns an object on success, so a null result fails here.
        assertNotNull(ctl.changeEventDefinition(ed));

        String written = all(EngineConfigParser.parse(cfgFile));
        // The in-memory config after the controller calls must equal a fresh parse of the files,
        // which proves nothing was lost or added in writing.
        assertEquals(all(cfg), written);
        // Ten definitions mean the five adds each made one new entry and every change replaced its
        // entry instead of adding another.
        assertEquals(10, written.split("\n").length);
        for (String changed : new String[] {"<id>cfgdb_ld</id>", "<id>cfgdb_sd</id>", "<query>_logdef:syslog AND host:cfgdb</query>",
                "<value>host:cfgdb</value>", "<desc>changed ${host}</desc>", "<formatstring>%s!</formatstring>"}) {
            assertTrue(changed, written.contains(changed));
        }
    }

    /** Every definition as JAXB writes it (every property, nested ones too), in a stable order. */
    private static String all(EngineConfig c) throws Exception {
        List<String> defs = new ArrayList<String>();
        for (LogDefinition d : c.getLogDefinitions()) {
            defs.add(xml(LogDefinition.class, d));
        }
        for (StatisticDefinition d : c.getStatisticDefinitions()) {
            defs.add(xml(StatisticDefinition.class, d));
        }
        for (QueryDefinition d : c.getQueryDefinitions()) {
            defs.add(xml(QueryDefinition.class, d));
        }
        for (ReportDefinition d : c.getReportDefinitions()) {
            defs.add(xml(ReportDefinition.class, d));
        }
        for (EventDefinitionIn d : c.getEventDefinitions()) {
            defs.add(xml(EventDefinitionIn.class, d));
        }
        // Sorting makes the comparison independent of the order of each getter's collection.
        Collections.sort(defs);
        return String.join("\n", defs);
    }

    static void write(File file, String text) throws Exception {
        // This overwrites the whole file as UTF-8, replacing any earlier edit.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void assertRejected(File cfgFile, String message) {
        try {
            EngineConfigParser.parse(cfgFile);
            // fail throws an AssertionError, which is not a ConfigException, so an accepted file
            // fails the test instead of being caught.
            fail("accepted: " + message);
        } catch (ConfigException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private static String param(CollectorConfig cc, String key) {
        // Only the data transport parameters are searched, and null comes back when the key is
        // absent.
        for (Parameter p : cc.getDtpConfig().getParameter()) {
            if (key.equals(p.getKey())) {
                return p.getValue();
            }
        }
        return null;
    }

    private static <T> T only(Collection<T> defs, String id) throws Exception {
        T found = null;
        for (T def : defs) {
            // getId is called through reflection so one helper serves every definition type, and a
            // null id never equals the string.
            if (id.equals(def.getClass().getMethod("getId").invoke(def))) {
                // A second match with the same id fails, so the helper also proves the id is
                // unique.
                assertEquals("one definition " + id, null, found);
                found = def;
            }
        }
        assertNotNull(id, found);
        return found;
    }

    private static <T> String xml(Class<T> type, T bean) throws Exception {
        StringWriter out = new StringWriter();
        // Wrapping the bean in a JAXBElement named d lets the marshaller write it whether or not
        // its class declares a root element, and without formatted output each definition is one
        // line, which the line count in the round-trip test needs.
        JAXBContext.newInstance(type).createMarshaller().marshal(new JAXBElement<T>(new QName("d"), type, bean), out);
        return out.toString();
    }

    private static <T> T copy(Class<T> type, T bean) throws Exception {
        // Marshalling and then unmarshalling as the declared type gives a deep copy that shares no
        // nested objects with the source.
        return JAXBContext.newInstance(type).createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml(type, bean))), type).getValue();
    }
}
