/*
 * Maintains an engine configuration at run time: collector configs and user-added log, statistic,
 * query, report and event definitions, each stored in maps on the shared EngineConfig and saved to
 * XML. Every change first updates the in-memory maps and then rewrites the whole affected file
 * from those maps, so the maps are the source of truth for what gets written. Adds skip ids
 * already known in either the repository or the user maps. Changes and deletes only touch user
 * definitions whose id is not also a repository id. All mutating methods are synchronized on this
 * controller so their map updates and file writes do not interleave; collectFields is not
 * synchronized and only reads the maps.
 */
package com.zalrevan.engine.config;

import com.zalrevan.engine.db.DbException;
import com.zalrevan.engine.eventer.EventDef;
import com.zalrevan.engine.statistic.StatisticService;
import com.zalrevan.engine.ws.common.CollectorConfig;
import com.zalrevan.engine.ws.common.Criteria;
import com.zalrevan.engine.ws.common.Criterion;
import com.zalrevan.engine.ws.common.EventAction;
import com.zalrevan.engine.ws.common.EventActionList;
import com.zalrevan.engine.ws.common.EventActionProp;
import com.zalrevan.engine.ws.common.EventDefinitionIn;
import com.zalrevan.engine.ws.common.LogDefinition;
import com.zalrevan.engine.ws.common.LogDefinitionField;
import com.zalrevan.engine.ws.common.QueryDefinition;
import com.zalrevan.engine.ws.common.ReportDefinition;
import com.zalrevan.engine.ws.common.StatisticDefinition;
import com.zalrevan.engine.ws.result.FieldName;
import com.zalrevan.engine.ws.result.FieldsForEventCriteria;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EngineConfigController {
    /**
     * Shared configuration whose maps and file references every method here reads and changes in
     * place.
     */
    private final EngineConfig eCfg;
    
    
    /**
     * Package-private, so only code in this package can create a controller around a given
     * configuration.
     */
    EngineConfigController(EngineConfig eCfg) {
        this.eCfg = eCfg;
    }

    
    /**
     * Same id replaces the earlier config. The map is updated before saving, so if saving throws,
     * memory already holds the new config while the file does not.
     */
    public synchronized void addCollectorConfig(CollectorConfig collCfg) throws ConfigException {
        eCfg.collectorConfigs.put(collCfg.getId(), collCfg);
        saveCollectorConfigs();
    }

    

    /**
     * Builds a fresh document with a "collectors" root and one generated element per config, in
     * the map's iteration order, then overwrites collectorsFile; the file thus always mirrors the
     * whole map, not just the latest change.
     */
    private void saveCollectorConfigs() throws ConfigException {
        Document document = Tools.newDocument();

        Element root = document.createElement("collectors");
        document.appendChild(root);

        for (CollectorConfig cc : eCfg.collectorConfigs.values()) {
            Element cce = CollectorConfig10.generate(cc, document);
            root.appendChild(cce);
        }

        Tools.saveDocument(document, eCfg.collectorsFile);
    }

    
    /**
     * Silently does nothing when the id exists among repository or user log definitions, so
     * callers cannot tell an add from a skipped duplicate.
     */
    public synchronized void addLogDefinition(LogDefinition logDef) throws ConfigException {
        String logDefId = logDef.getId();
        
        if (eCfg.repoLogDefs.containsKey(logDefId)) {
            // this definition is already in the repository
            return;
        }
        
        if (eCfg.userLogDefs.containsKey(logDefId)) {
            // this definition is already in the main repository
            return;
        }
        
        // Target file is the default file for log definitions, else firstDefsFile; when both are
        // null the definition is dropped with no error.
        File file = eCfg.defaultFiles.get(EngineConfig.DefType.logdef);
        if (file == null)
            file = eCfg.firstDefsFile;
        
        if (file != null) {
            eCfg.addUserLd(logDef, file);
            // Saving after addUserLd lets the rewrite include the new definition, since
            // saveUserDefFile reads the per-file maps.
            saveUserDefFile(file);
        }
    }

    
    /**
     * Same duplicate and file rules as addLogDefinition, plus statistic setup through the given
     * service.
     */
    public synchronized void addStatisticDefinition(StatisticDefinition statDef, StatisticService sService) throws ConfigException, SQLException, DbException {
        String statDefId = statDef.getId();
        
        if (eCfg.repoStatDefs.containsKey(statDefId)) {
            // this definition is already in the repository
            return;
        }
        
        if (eCfg.userStatDefs.containsKey(statDefId)) {
            // this definition is already in the main repository
            return;
        }
        
        File file = eCfg.defaultFiles.get(EngineConfig.DefType.statdef);
        if (file == null)
            file = eCfg.firstDefsFile;
        
        if (file != null) {
            // initStat runs before registering; if it throws SQLException or DbException the
            // definition is neither added nor saved.
            sService.initStat(statDef);
            
            eCfg.addUserSd(statDef, file);
            saveUserDefFile(file);
        }
    }

    
    public synchronized void addQueryDefinition(QueryDefinition queryDef) throws ConfigException {
        String queryDefId = queryDef.getId();
        
        if (eCfg.repoQueryDefs.containsKey(queryDefId)) {
            // this definition is already in the repository
            return;
        }
        
        if (eCfg.userQueryDefs.containsKey(queryDefId)) {
            // this definition is already in the main repository
            return;
        }
        
        File file = eCfg.defaultFiles.get(EngineConfig.DefType.querydef);
        if (file == null)
            file = eCfg.firstDefsFile;
        
        if (file != null) {
            eCfg.addUserQd(queryDef, file);
            saveUserDefFile(file);
        }
    }

    
    /**
     * Duplicate check covers both the repository and user report maps; otherwise the definition is
     * added to the chosen file and that file is rewritten.
     */
    public synchronized void addReportDefinition(ReportDefinition reportDef) throws ConfigException {
        String reportDefId = reportDef.getId();
        
        if (eCfg.repoReportDefs.containsKey(reportDefId)) {
            // this definition is already in the repository
            return;
        }
        
        if (eCfg.userReportDefs.containsKey(reportDefId)) {
            // this definition is already in the main repository
            return;
        }
        
        File file = eCfg.defaultFiles.get(EngineConfig.DefType.reportdef);
        if (file == null)
            file = eCfg.firstDefsFile;
        
        if (file != null) {
            eCfg.addUserRd(reportDef, file);
            saveUserDefFile(file);
        }
    }
    
    public synchronized void addEventDefinition(EventDefinitionIn eventDef) throws ConfigException {
        String eventDefId = eventDef.getId();
        
        if (eCfg.repoEventDefs.containsKey(eventDefId)) {
            // this definition is already in the repository
            return;
        }
        
        if (eCfg.userEventDefs.containsKey(eventDefId)) {
            // this definition is already in the main repository
            return;
        }
        
        File file = eCfg.defaultFiles.get(EngineConfig.DefType.eventdef);
        if (file == null)
            file = eCfg.firstDefsFile;
        
        if (file != null) {
            // The inbound definition is wrapped in an EventDef, so the stored and saved form is
            // EventDef rather than the web-service type.
            eCfg.addUserEd(new EventDef(eventDef), file);
            saveUserDefFile(file);
        }
    }
    
    
    /**
     * Null ids, repository ids and ids unknown among user definitions all return without effect;
     * only an existing user definition is replaced.
     */
    public synchronized void changeQueryDefinition(QueryDefinition queryDef) throws ConfigException {
        String queryDefId = queryDef.getId();
        
        if (queryDefId == null)
            return;
        
        if (eCfg.repoQueryDefs.containsKey(queryDefId)) {
            // this definition is in the repository
            return;
        }
        
        if (!eCfg.userQueryDefs.containsKey(queryDefId)) {
            // this definition is not in the main repository
            return;
        }
        
        eCfg.userQueryDefs.put(queryDefId, queryDef);
        
        // Every file whose query map holds the id is updated and rewritten, so an id present in
        // two files is saved twice. Only existing keys are replaced, so the outer map being
        // iterated is not structurally changed.
        for (File file : eCfg.userQdFiles.keySet())
            if (eCfg.userQdFiles.get(file).containsKey(queryDefId)) {
                eCfg.userQdFiles.get(file).put(queryDefId, queryDef);
                saveUserDefFile(file);
            }
    }
    
    /**
     * Returns true only when an existing user report definition was replaced; false for a null,
     * repository-owned or unknown id.
     */
    public synchronized boolean changeReportDefinition(ReportDefinition reportDef) throws ConfigException {
        boolean result = false;
        
        String reportDefId = reportDef.getId();
        
        if (reportDefId == null)
            return result;
        
        if (eCfg.repoReportDefs.containsKey(reportDefId)) {
            // this definition is in the repository
            return result;
        }
        
        if (!eCfg.userReportDefs.containsKey(reportDefId)) {
            // this definition is not in the main repository
            return result;
        }
        
        // Set before the file updates; if a save throws, the exception propagates and this value
        // is never returned.
        result = true;
        
        eCfg.userReportDefs.put(reportDefId, reportDef);
        
        for (File file : eCfg.userRdFiles.keySet())
            if (eCfg.userRdFiles.get(file).containsKey(reportDefId)) {
                eCfg.userRdFiles.get(file).put(reportDefId, reportDef);
                saveUserDefFile(file);
            }
        
        return result;
    }

    /**
     * Returns the newly built EventDef on success, or null when nothing was changed.
     */
    public synchronized EventDef changeEventDefinition(EventDefinitionIn eventDefinitionIn) throws ConfigException {
        EventDef eventDef = null;
        
        String eventDefId = eventDefinitionIn.getId();
        
        if (eventDefId == null)
            return eventDef;
        
        // Trims the id and writes it back onto the input, so lookups and the EventDef built from
        // it use the trimmed id; for example " login " is matched and stored as "login".
        if (!eventDefId.equals(eventDefId.trim())) {
            eventDefId = eventDefId.trim();
            eventDefinitionIn.setId(eventDefId);
        }
        
        if (eCfg.repoEventDefs.containsKey(eventDefId)) {
            // this definition is in the repository
            return eventDef;
        }
        
        if (!eCfg.userEventDefs.containsKey(eventDefId)) {
            // this definition is not in the main repository
            return eventDef;
        }
        
        // A new EventDef replaces the old object both in userEventDefs and in each file map, so
        // holders of the old EventDef still see the previous version.
        eventDef = new EventDef(eventDefinitionIn);
        
        eCfg.userEventDefs.put(eventDefId, eventDef);
        
        for (File file : eCfg.userEdFiles.keySet())
            if (eCfg.userEdFiles.get(file).containsKey(eventDefId)) {
                eCfg.userEdFiles.get(file).put(eventDefId, eventDef);
                saveUserDefFile(file);
            }
        
        return eventDef;
    }
    
    
    /**
     * Removes a user query definition; null, repository-owned or unknown ids are ignored.
     */
    public synchronized void deleteQueryDefinition(String queryDefId) throws ConfigException {
        if (queryDefId == null)
            return;
        
        if (eCfg.repoQueryDefs.containsKey(queryDefId)) {
            // this definition is in the repository
            return;
        }
        
        if (!eCfg.userQueryDefs.containsKey(queryDefId)) {
            // this definition is not in the main repository
            return;
        }
        
        // The global entry is removed before the files; if one save throws, files later in the
        // loop still hold the entry in memory and on disk.
        eCfg.userQueryDefs.remove(queryDefId);

        for (File file : eCfg.userQdFiles.keySet())
            if (eCfg.userQdFiles.get(file).containsKey(queryDefId)) {
                eCfg.userQdFiles.get(file).remove(queryDefId);
                saveUserDefFile(file);
            }
    }
    
    
    /**
     * Same rules as deleteQueryDefinition, applied to report definitions and their files.
     */
    public synchronized void deleteReportDefinition(String reportDefId) throws ConfigException {
        if (reportDefId == null)
            return;
        
        if (eCfg.repoReportDefs.containsKey(reportDefId)) {
            // this definition is in the repository
            return;
        }
        
        if (!eCfg.userReportDefs.containsKey(reportDefId)) {
            // this definition is not in the main repository
            return;
        }
        
        eCfg.userReportDefs.remove(reportDefId);

        for (File file : eCfg.userRdFiles.keySet())
            if (eCfg.userRdFiles.get(file).containsKey(reportDefId)) {
                eCfg.userRdFiles.get(file).remove(reportDefId);
                saveUserDefFile(file);
            }
    }
    
    
    /**
     * Regenerates the file in full under a "definitions" root, writing log, statistic, query,
     * report and event definitions in that order. A type with no map for this file contributes no
     * elements.
     */
    private void saveUserDefFile(File file) throws ConfigException {
        Document document = Tools.newDocument();

        Element root = document.createElement("definitions");
        document.appendChild(root);

        Map<String, LogDefinition> lds = eCfg.userLdFiles.get(file);
        if (lds != null)
            for (LogDefinition logDef : lds.values()) {
                Element lde = LogDefinition10.generate(logDef, document);
                root.appendChild(lde);
            }

        Map<String, StatisticDefinition> sds = eCfg.userSdFiles.get(file);
        if (sds != null)
            for (StatisticDefinition statDef : sds.values()) {
                Element sde = StatisticDefinition10.generate(statDef, document);
                root.appendChild(sde);
            }

        Map<String, QueryDefinition> qds = eCfg.userQdFiles.get(file);
        if (qds != null)
            for (QueryDefinition queryDef : qds.values()) {
                Element qde = QueryDefinition10.generate(queryDef, document);
                root.appendChild(qde);
            }

        Map<String, ReportDefinition> rds = eCfg.userRdFiles.get(file);
        if (rds != null)
            for (ReportDefinition reportDef : rds.values()) {
                Element rde = ReportDefinition10.generate(reportDef, document);
                root.appendChild(rde);
            }
        
        Map<String, EventDef> eds = eCfg.userEdFiles.get(file);
        if (eds != null)
            for (EventDef eventDef : eds.values()) {
                Element ede = EventDefinition10.generate(eventDef, document);
                root.appendChild(ede);
            }

        Tools.saveDocument(document, file);
    }
    
    
    /**
     * Fixed base names are always included; names from definitions are merged in, and the set
     * removes duplicates. Because it is a HashSet, the order of the returned list is unspecified.
     */
    public FieldsForEventCriteria collectFields() {
        Set<String> fieldNames = new HashSet<String>();
        
        fieldNames.add("loghostname");
        fieldNames.add("loghostip");
        fieldNames.add("loghostfqdn");
        
        fieldNames.add("_dtp");
        fieldNames.add("_df");
        fieldNames.add("_eventtype");
        fieldNames.add("_source");
        fieldNames.add("_logdef");
        fieldNames.add("_eventdef");
        fieldNames.add("_priority");
        fieldNames.add("_tag");
        
        fieldNames.add("facility");
        fieldNames.add("severity");
        fieldNames.add("program");
        fieldNames.add("message");
        
        fieldNames.add("message_type");
        fieldNames.add("event_id");
        fieldNames.add("user_name");
        fieldNames.add("username");
        
        fieldNames.add("EventId");
        
        // Repository and user definitions are both scanned, so a name used only in a user
        // definition is still offered.
        populateLdFields(fieldNames, eCfg.repoLogDefs.values());
        populateLdFields(fieldNames, eCfg.userLogDefs.values());
        populateEdFields(fieldNames, eCfg.repoEventDefs.values());
        populateEdFields(fieldNames, eCfg.userEventDefs.values());
        
        FieldsForEventCriteria result = new FieldsForEventCriteria();
        
        for (String fieldName : fieldNames) {
            FieldName field = new FieldName();
            field.setName(fieldName);
            
            result.getFieldNameList().getFieldName().add(field);
        }
        
        return result;
    }
    
    /**
     * Adds the name of every field of every log definition, without trimming.
     */
    private static void populateLdFields(Set<String> fieldNames, Collection<LogDefinition> logDefs) {
        for (LogDefinition logDef : logDefs)
            for (LogDefinitionField logDefField : logDef.getFields().getField())
                fieldNames.add(logDefField.getName());
    }
    
    /**
     * Scans both criteria sets and all six action lists of each event definition.
     */
    private static void populateEdFields(Set<String> fieldNames, Collection<EventDef> eventDefs) {
        for (EventDef eventDef : eventDefs) {
            populateEdcFields(fieldNames, eventDef.getCriteria());
            populateEdcFields(fieldNames, eventDef.getCriteria2());

            populateEdaFields(fieldNames, eventDef.getActions());
            populateEdaFields(fieldNames, eventDef.getActions2());
            populateEdaFields(fieldNames, eventDef.getInit());
            populateEdaFields(fieldNames, eventDef.getEnd());
            populateEdaFields(fieldNames, eventDef.getCount());
            populateEdaFields(fieldNames, eventDef.getSlide());
        }
    }
    
    /**
     * Nested and, or and not groups are walked recursively before this level's criteria. A null
     * criteria object or null criterion array ends that branch, and null field names are skipped.
     */
    private static void populateEdcFields(Set<String> fieldNames, Criteria criteria) {
        if (criteria == null)
            return;
        
        populateEdcFields(fieldNames, criteria.getAnd());
        populateEdcFields(fieldNames, criteria.getOr());
        populateEdcFields(fieldNames, criteria.getNot());
        
        Criterion criterions[] = criteria.getCriterion();
        
        if (criterions == null)
            return;
        
        for (Criterion criterion : criterions) {
            String fieldName = criterion.getField();
            
            // Names are trimmed here, so " host" and "host" count as one entry.
            if (fieldName != null)
                fieldNames.add(fieldName.trim());
        }
    }
    
    /**
     * Array form used for the nested groups; a null array adds nothing.
     */
    private static void populateEdcFields(Set<String> fieldNames, Criteria criterias[]) {
        if (criterias == null)
            return;
        
        for (Criteria criteria : criterias)
            populateEdcFields(fieldNames, criteria);
    }
    
    /**
     * Only actions of type "event" or "alert" are scanned; for those, each property key starting
     * with "field:" yields a field name.
     */
    private static void populateEdaFields(Set<String> fieldNames, EventActionList actionList) {
        if (actionList == null)
            return;
        
        for (EventAction action : actionList.getAction())
            if (!"event".equals(action.getType()) && !"alert".equals(action.getType()))
                continue;
            else
                for (EventActionProp prop : action.getProp()) {
                    String key = prop.getKey();

                    if (key != null && key.startsWith("field:")) {
                        // 6 is the length of "field:", so "field: user " becomes " user " and then
                        // "user" after trimming.
                        String fieldName = key.substring(6);

                        // A key of just "field:" or "field:  " trims to empty and is skipped.
                        if (!"".equals(fieldName = fieldName.trim()))
                            fieldNames.add(fieldName);
                    }
                }
    }
}
