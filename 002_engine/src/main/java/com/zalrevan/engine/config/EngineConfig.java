/*
 * Holds the engine's runtime settings and in-memory registries of log, statistic, query, report
 * and event definitions, each kept as a repository map and a user map keyed by definition id.
 * Package-private add methods fill the registries, and user additions are also indexed by the file
 * they came from. Public getters read the state: single-id lookups check the repository map before
 * the user map, and the list getters copy repository values and then user values into a new list.
 * Adding a log definition also builds and stores a LogDefGear under the same id, which getLdGear
 * and getAllLdGears expose.
 */
package com.zalrevan.engine.config;

import com.zalrevan.engine.ais.RollingCfg;
import com.zalrevan.engine.eventer.EventDef;
import com.zalrevan.engine.logdefgear.LogDefGear;
import com.zalrevan.engine.util.Mailer;
import com.zalrevan.engine.ws.common.CollectorConfig;
import com.zalrevan.engine.ws.common.EventDefinitionOut;
import com.zalrevan.engine.ws.common.LogDefinition;
import com.zalrevan.engine.ws.common.QueryDefinition;
import com.zalrevan.engine.ws.common.ReportDefinition;
import com.zalrevan.engine.ws.common.StatisticDefinition;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor assigns only the five defaulted settings; the other scalar fields stay null
 * until same-package code or a subclass assigns them, except writerConfig, which starts as a new
 * LWriterConfig.
 */
public class EngineConfig {
    public final static int DEFAULT_INTERNAL_QUEUE_CAPACITY = 10_000;
    public final static String DEFAULT_DB_NAME = "zalrevanDb";
    public final static String DEFAULT_DB_USER = "zalrevan";
    public final static String DEFAULT_DB_PASSWORD = "zalrevan";
    public final static int DEFAULT_NUM_OF_PROC_THREADS = 2;

    /**
     * One constant per definition kind; these are the keys of defaultFiles.
     */
    public enum DefType {
        logdef, statdef, querydef, reportdef, eventdef
    }

    private File file;
    protected int internalQueueCapacity;
    protected File indexDir;
    protected LWriterConfig writerConfig = new LWriterConfig();
    protected File logstoreDir;
    protected File dbDir;
    protected String dbName;
    protected String dbUser;
    protected String dbPassword;
    protected int numOfProcThreads;
    protected File reportsDir;
    protected File collectorDir;
    protected File hostsDir;
    protected RollingCfg rollingCfg;
    protected URI endpointURI;
    protected File collectorsFile;
    protected File repositoryDir;
    /**
     * Maps each definition kind to a file, so it holds at most one file per DefType constant.
     */
    protected final Map<DefType, File> defaultFiles = new HashMap<>();
    protected File firstDefsFile;
    /**
     * A LinkedHashMap keeps insertion order, so getCollectorConfigs returns collectors in the
     * order they were added.
     */
    protected final Map<String, CollectorConfig> collectorConfigs = new LinkedHashMap<>();

    // log defs
    protected final Map<String, LogDefinition> repoLogDefs = new HashMap<>();
    /**
     * Repository and user maps are separate, so the same id can sit in both; id lookups then
     * return the repository entry, while the list getters return both.
     */
    protected final Map<String, LogDefinition> userLogDefs = new HashMap<>();
    /**
     * Groups user log definitions by source file, then by id; it mirrors userLogDefs but keeps
     * entries per file.
     */
    protected final Map<File, Map<String, LogDefinition>> userLdFiles = new HashMap<>();
    /**
     * One gear per log definition id, for repository and user definitions alike; re-adding an id
     * replaces its gear.
     */
    protected final Map<String, LogDefGear> logDefGears = new HashMap<>();

    // statistic defs
    protected final Map<String, StatisticDefinition> repoStatDefs = new HashMap<>();
    protected final Map<String, StatisticDefinition> userStatDefs = new HashMap<>();
    protected final Map<File, Map<String, StatisticDefinition>> userSdFiles = new HashMap<>();

    // query defs
    protected final Map<String, QueryDefinition> repoQueryDefs = new HashMap<>();
    protected final Map<String, QueryDefinition> userQueryDefs = new HashMap<>();
    protected final Map<File, Map<String, QueryDefinition>> userQdFiles = new HashMap<>();

    // report defs
    protected final Map<String, ReportDefinition> repoReportDefs = new HashMap<>();
    protected final Map<String, ReportDefinition> userReportDefs = new HashMap<>();
    protected final Map<File, Map<String, ReportDefinition>> userRdFiles = new HashMap<>();

    // event defs
    protected final Map<String, EventDef> repoEventDefs = new HashMap<>();
    protected final Map<String, EventDef> userEventDefs = new HashMap<>();
    protected final Map<File, Map<String, EventDef>> userEdFiles = new HashMap<>();

    protected String authKey;
    protected Mailer mailer;

    /**
     * Built during field initialization, so the controller receives this instance before the
     * constructor body assigns the defaults.
     */
    protected final EngineConfigController controller = new EngineConfigController(this);

    /**
     * Fills the settings that have defaults; directories, endpoint, rolling settings, auth key and
     * mailer are left unset.
     */
    public EngineConfig() {
        internalQueueCapacity = DEFAULT_INTERNAL_QUEUE_CAPACITY;
        dbName = DEFAULT_DB_NAME;
        dbUser = DEFAULT_DB_USER;
        dbPassword = DEFAULT_DB_PASSWORD;
        numOfProcThreads = DEFAULT_NUM_OF_PROC_THREADS;
    }

    public File getFile() {
        return file;
    }

    /**
     * Sets config file of this configuration.
     *
     * @param file Config file.
     */
    public void setFile(final File file) {
        this.file = file;
    }

    public int getInternalQueueCapacity() {
        return internalQueueCapacity;
    }

    public File getIndexDir() {
        return indexDir;
    }

    public LWriterConfig getWriterConfig() {
        return writerConfig;
    }

    public File getLogstoreDir() {
        return logstoreDir;
    }

    public File getDbDir() {
        return dbDir;
    }

    public String getDbName() {
        return dbName;
    }

    public String getDbUser() {
        return dbUser;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public int getNumOfProcThreads() {
        return numOfProcThreads;
    }

    public File getReportsDir() {
        return reportsDir;
    }

    public File getCollectorDir() {
        return collectorDir;
    }

    public File getHostsDir() {
        return hostsDir;
    }

    public RollingCfg getRollingCfg() {
        return rollingCfg;
    }

    public URI getEndpointURI() {
        return endpointURI;
    }

    public String getAuthKey() {
        return authKey;
    }

    public Mailer getMailer() {
        return mailer;
    }

    /**
     * Gets collector configuration for ID.
     *
     * @param collCfgId The ID of collector configuration
     * @return The collector configuration or null.
     */
    public CollectorConfig getCollectorConfigById(final String collCfgId) {
        return collectorConfigs.get(collCfgId);
    }

    /**
     * Gets all configured collectors.
     *
     * @return The configured collectors.
     */
    public Collection<CollectorConfig> getCollectorConfigs() {
        // The wrapper is a read-only view of the live map values, so later additions show through,
        // and any attempt to modify it throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(collectorConfigs.values());
    }

    /**
     * Returns a new list with repository entries first, then user entries; order within each part
     * follows HashMap iteration and is unspecified, and an id present in both maps appears twice.
     */
    public Collection<LogDefinition> getLogDefinitions() {
        final List<LogDefinition> logDefs = new ArrayList<>();
        logDefs.addAll(repoLogDefs.values());
        logDefs.addAll(userLogDefs.values());
                
        return logDefs;
    }

    /**
     * With null or no ids, returns every definition, repository first then user; otherwise it
     * resolves each id in the given order, repository before user.
     */
    public Collection<StatisticDefinition> getStatisticDefinitions(
            final String... ids) {
        final List<StatisticDefinition> statDefs = new ArrayList<>();
        if ((ids == null) || (ids.length == 0)) {
            statDefs.addAll(repoStatDefs.values());
            statDefs.addAll(userStatDefs.values());
        } else {
            // Unknown ids are skipped silently and repeated ids repeat the result; with ids "a",
            // "x", "a", where only "a" exists, the list is [a, a].
            for (final String id : ids) {
                StatisticDefinition statDef = repoStatDefs.get(id);
                if (statDef == null) {
                    statDef = userStatDefs.get(id);
                }
                if (statDef != null) {
                    statDefs.add(statDef);
                }
            }
        }

        return statDefs;
    }

    public Collection<QueryDefinition> getQueryDefinitions() {
        final List<QueryDefinition> queryDefs = new ArrayList<>();
        queryDefs.addAll(repoQueryDefs.values());
        queryDefs.addAll(userQueryDefs.values());
                
        return queryDefs;
    }

    /**
     * A null query gives an empty list rather than an exception; matches from the repository map
     * come before matches from the user map.
     */
    public Collection<QueryDefinition> getQueryDefinitionsByQuery(final String query) {
        final List<QueryDefinition> queryDefs = new ArrayList<>();
        if (query == null) {
            return queryDefs;
        }
        
        for (final QueryDefinition queryDef : repoQueryDefs.values()) {
            // The input is trimmed and stripped of double quotes, the stored query only stripped
            // of quotes, then they are compared ignoring case; input ` "ERROR" ` becomes ERROR and
            // matches a stored error, but a stored " error" with a leading space does not match.
            if (query.trim().replace("\"", "").equalsIgnoreCase(queryDef.getQuery().replace("\"", ""))) {
                queryDefs.add(queryDef);
            }
        }
        for (final QueryDefinition queryDef : userQueryDefs.values()) {
            if (query.trim().replace("\"", "").equalsIgnoreCase(queryDef.getQuery().replace("\"", ""))) {
                queryDefs.add(queryDef);
            }
        }

        return queryDefs;
    }

    public Collection<ReportDefinition> getReportDefinitions() {
        final List<ReportDefinition> reportDefs = new ArrayList<>();
        reportDefs.addAll(repoReportDefs.values());
        reportDefs.addAll(userReportDefs.values());
                
        return reportDefs;
    }

    /**
     * Same selection rules as getStatisticDefinitions; EventDef values go into a list of
     * EventDefinitionOut, so EventDef must be assignable to that type.
     */
    public Collection<EventDefinitionOut> getEventDefinitions(final String... ids) {
        final List<EventDefinitionOut> eventDefs = new ArrayList<>();
        if ((ids == null) || (ids.length == 0)) {
            eventDefs.addAll(repoEventDefs.values());
            eventDefs.addAll(userEventDefs.values());
        } else {
            for (final String id : ids) {
                EventDef eventDef = repoEventDefs.get(id);
                if (eventDef == null) {
                    eventDef = userEventDefs.get(id);
                }
                if (eventDef != null) {
                    eventDefs.add(eventDef);
                }
            }
        }

        return eventDefs;
    }

    /**
     * Adds repository log definition.
     *
     * @param logDef The log definition.
     * @throws ConfigException On configuration error.
     */
    void addRepoLd(final LogDefinition logDef) throws ConfigException {
        createGear(logDef);
        repoLogDefs.put(logDef.getId(), logDef);
    }

    /**
     * Adds user log definition.
     *
     * @param logDef The log definition.
     * @throws ConfigException On configuration error.
     */
    void addUserLd(final LogDefinition logDef, final File file) throws ConfigException {
        createGear(logDef);
        userLogDefs.put(logDef.getId(), logDef);
        // The per-file map is created on first use for that file; if the same id is added from two
        // files, userLogDefs keeps the later one while each file's map keeps its own entry.
        Map<String, LogDefinition> lds = userLdFiles.get(file);
        if (lds == null) {
            lds = new HashMap<>();
            userLdFiles.put(file, lds);
        }
        lds.put(logDef.getId(), logDef);
    }

    /**
     * Adds repository statistic definition.
     *
     * @param statDef The statistic definition.
     * @throws ConfigException On configuration error.
     */
    void addRepoSd(final StatisticDefinition statDef) throws ConfigException {
        // Repository additions overwrite any existing entry with the same id without notice.
        repoStatDefs.put(statDef.getId(), statDef);
    }

    /**
     * Adds user statistic definition.
     *
     * @param statDef The statistic definition.
     * @throws ConfigException On configuration error.
     */
    void addUserSd(final StatisticDefinition statDef, final File file) throws ConfigException {
        userStatDefs.put(statDef.getId(), statDef);
        // Same per-file indexing as addUserLd, applied to statistic definitions.
        Map<String, StatisticDefinition> sds = userSdFiles.get(file);
        if (sds == null) {
            sds = new HashMap<>();
            userSdFiles.put(file, sds);
        }
        sds.put(statDef.getId(), statDef);
    }

    /**
     * Adds repository query definition.
     *
     * @param queryDef The query definition.
     * @throws ConfigException On configuration error.
     */
    void addRepoQd(final QueryDefinition queryDef) throws ConfigException {
        repoQueryDefs.put(queryDef.getId(), queryDef);
    }

    /**
     * Adds user query definition.
     *
     * @param queryDef The query definition.
     * @throws ConfigException On configuration error.
     */
    void addUserQd(final QueryDefinition queryDef, final File file) throws ConfigException {
        userQueryDefs.put(queryDef.getId(), queryDef);
        // Per-file map for query definitions is created lazily, as for the other user kinds.
        Map<String, QueryDefinition> qds = userQdFiles.get(file);
        if (qds == null) {
            qds = new HashMap<>();
            userQdFiles.put(file, qds);
        }
        qds.put(queryDef.getId(), queryDef);
    }

    /**
     * Adds repository report definition.
     *
     * @param reportDef The report definition.
     * @throws ConfigException On configuration error.
     */
    void addRepoRd(final ReportDefinition reportDef) throws ConfigException {
        repoReportDefs.put(reportDef.getId(), reportDef);
    }

    /**
     * Adds user report definition.
     *
     * @param reportDef The report definition.
     * @throws ConfigException On configuration error.
     */
    void addUserRd(final ReportDefinition reportDef, final File file) throws ConfigException {
        userReportDefs.put(reportDef.getId(), reportDef);
        // Per-file grouping lets report definitions be found by the file they came from.
        Map<String, ReportDefinition> rds = userRdFiles.get(file);
        if (rds == null) {
            rds = new HashMap<>();
            userRdFiles.put(file, rds);
        }
        rds.put(reportDef.getId(), reportDef);
    }

    /**
     * Adds repository event definition.
     *
     * @param eventDef The event definition.
     * @throws ConfigException On configuration error.
     */
    void addRepoEd(final EventDef eventDef) throws ConfigException {
        // Flags the definition as coming from the repository before it is stored; addUserEd does
        // not touch this flag.
        eventDef.setInRepo(true);
        repoEventDefs.put(eventDef.getId(), eventDef);
    }

    /**
     * Adds user event definition.
     *
     * @param eventDef The event definition.
     * @throws ConfigException On configuration error.
     */
    void addUserEd(final EventDef eventDef, final File file) throws ConfigException {
        userEventDefs.put(eventDef.getId(), eventDef);
        // User event definitions are indexed per file in the same way as the other kinds.
        Map<String, EventDef> eds = userEdFiles.get(file);
        if (eds == null) {
            eds = new HashMap<>();
            userEdFiles.put(file, eds);
        }
        eds.put(eventDef.getId(), eventDef);
    }

    /**
     * Wraps the definition in a new gear and replaces any gear already stored under that id.
     */
    private void createGear(final LogDefinition logDef) throws ConfigException {
        logDefGears.put(logDef.getId(), new LogDefGear(logDef));
    }

    public EngineConfigController getController() {
        return controller;
    }

    public LogDefGear getLdGear(final String ldId) {
        return logDefGears.get(ldId);
    }

    public List<LogDefGear> getAllLdGears() {
        // Returns a snapshot copy, so later additions or replacements in logDefGears do not change
        // a list already returned.
        return new ArrayList<>(logDefGears.values());
    }

    /**
     * The repository map wins on an id clash; with id "r1" in both maps, the repository definition
     * is returned, and null is returned when neither map has the id.
     */
    public ReportDefinition getReportDefinition(final String reportDefId) {
        final ReportDefinition reportDef = repoReportDefs.get(reportDefId);
        if (reportDef != null) {
            return reportDef;
        }

        return userReportDefs.get(reportDefId);
    }

    /**
     * Same precedence as getReportDefinition: repository first, then user, null when the id is
     * unknown.
     */
    public EventDef getEventDef(final String eventDefId) {
        final EventDef eventDef = repoEventDefs.get(eventDefId);
        if (eventDef != null) {
            return eventDef;
        }

        return userEventDefs.get(eventDefId);
    }
}
