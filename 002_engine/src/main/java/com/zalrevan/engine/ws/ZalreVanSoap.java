/*
 * Exposes the engine's operations as a SOAP web service. Each web method first checks the caller's
 * role permissions, then hands the call to the index, collector, statistic, event or report
 * objects it holds, to the configuration controller, or to a new persistence service for users,
 * roles, audit log and reports. Setup takes two excluded methods, init for the engine services and
 * setUr for the user-role cache, and both must run before requests arrive because most methods use
 * these fields. The caller is identified by a Session that the JAX-WS message context holds under
 * AuthManager.SKEY, and its username is looked up in the user-role cache to get the role's
 * permission bit mask. Validation and storage failures mostly come back as numeric status codes on
 * the returned result objects, and each method numbers its own codes.
 */
package com.zalrevan.engine.ws;

import com.zalrevan.engine.ais.IndexService;
import com.zalrevan.engine.collector.CollectorManager;
import com.zalrevan.engine.config.CollectorConfig10;
import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.config.EngineConfig;
import com.zalrevan.engine.config.EventDefinition10;
import com.zalrevan.engine.config.LogDefinition10;
import com.zalrevan.engine.config.QueryDefinition10;
import com.zalrevan.engine.config.ReportDefinition10;
import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.config.StatisticDefinition10;
import com.zalrevan.engine.db.AuditlogPService;
import com.zalrevan.engine.db.DbException;
import com.zalrevan.engine.db.ReportPService;
import com.zalrevan.engine.db.UserConfig;
import com.zalrevan.engine.db.UserPService;
import com.zalrevan.engine.db.UserWithId;
import com.zalrevan.engine.eventer.EventDef;
import com.zalrevan.engine.eventer.Eventer;
import com.zalrevan.engine.reporter.ReportService;
import com.zalrevan.engine.statistic.Statistic;
import com.zalrevan.engine.statistic.StatisticService;
import com.zalrevan.engine.util.SystemInfo;
import com.zalrevan.engine.ws.common.CollectorConfig;
import com.zalrevan.engine.ws.common.EventActionProps;
import com.zalrevan.engine.ws.common.EventDefinitionIn;
import com.zalrevan.engine.ws.common.EventDefinitionOut;
import com.zalrevan.engine.ws.common.LogDefinition;
import com.zalrevan.engine.ws.common.QueryDefinition;
import com.zalrevan.engine.ws.common.ReportDefinition;
import com.zalrevan.engine.ws.common.Role;
import com.zalrevan.engine.ws.common.RoleIn;
import com.zalrevan.engine.ws.common.StatisticDefinition;
import com.zalrevan.engine.ws.common.User;
import com.zalrevan.engine.ws.result.AuditlogListResult;
import com.zalrevan.engine.ws.result.CollectorStatusResult;
import com.zalrevan.engine.ws.result.DateRangeResult;
import com.zalrevan.engine.ws.result.FieldsForEventCriteria;
import com.zalrevan.engine.ws.result.FileResult;
import com.zalrevan.engine.ws.result.FileSystemInfoResult;
import com.zalrevan.engine.ws.result.IndexDirListResult;
import com.zalrevan.engine.ws.result.IndexDocStatResult;
import com.zalrevan.engine.ws.result.IndexFieldStatResult;
import com.zalrevan.engine.ws.result.IndexListResult;
import com.zalrevan.engine.ws.result.ReportHistoryListResult;
import com.zalrevan.engine.ws.result.ReportListResult;
import com.zalrevan.engine.ws.result.ReportResult;
import com.zalrevan.engine.ws.result.Result;
import com.zalrevan.engine.ws.result.RoleListResult;
import com.zalrevan.engine.ws.result.SearchMetaDataResult;
import com.zalrevan.engine.ws.result.SearchResult;
import com.zalrevan.engine.ws.result.SearchResultResult;
import com.zalrevan.engine.ws.result.SearchTimelineResult;
import com.zalrevan.engine.ws.result.SimpleValueResult;
import com.zalrevan.engine.ws.result.StatDataDimValueSetResult;
import com.zalrevan.engine.ws.result.StatDataResult;
import com.zalrevan.engine.ws.result.SuggestSearchResult;
import com.zalrevan.engine.ws.result.SystemInfoResult;
import com.zalrevan.engine.ws.result.TimeZone;
import com.zalrevan.engine.ws.result.ToptermStatResult;
import com.zalrevan.engine.ws.result.UserListResult;
import com.zalrevan.engine.ws.result.UserResult;
import com.zalrevan.engine.ws.result.UserSessionResult;
import com.zalrevan.engine.ws.result.VersionInfoResult;
import com.zalrevan.engine.wsm.AuthManager;
import com.zalrevan.engine.wsm.Permissions;
import com.zalrevan.engine.wsm.Session;
import com.zalrevan.engine.wsm.UserRoleCache;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;

/**
 * The targetNamespace fixes the XML namespace of the generated WSDL and of every request and
 * response element, so clients built against it depend on this exact string.
 */
@WebService(targetNamespace = "http://ws.engine.zalrevan.com/")
public class ZalreVanSoap {

  /**
   * Set by init and null before that. Supplies definition lookups, the config controller that
   * stores changes, and the hosts, db, index, logstore and reports directories used below.
   */
  private EngineConfig ec;
  /**
   * Set by init. Receives all search, index statistic and index management calls, often together
   * with the caller's Session.
   */
  private IndexService is;
  /**
   * Set by init. Used to register new collector configs and to start, stop and query collectors by
   * uuid.
   */
  private CollectorManager cm;
  /**
   * Set by init. Resolves statistic ids to Statistic objects and is also passed to the controller
   * when a statistic definition is added.
   */
  private StatisticService ss;
  /**
   * Set by init. Receives EventDef objects for activation, replacement and custom action changes.
   */
  private Eventer er;
  /**
   * Set by init. Schedules, modifies and serves report jobs and files.
   */
  private ReportService rs;
  /**
   * Set by setUr and not by init, so both setup calls are needed. Every permission lookup, user
   * existence check and cache eviction after a user or role update goes through it.
   */
  private UserRoleCache ur;
  
  /**
   * Injected by the JAX-WS runtime. It gives access to the message context of the request being
   * served, so getSession only yields a useful value while a web method is running.
   */
  @Resource
  private WebServiceContext wsc;


  /**
   * exclude = true keeps this setup method out of the published WSDL, so it can only be called
   * from Java code in the engine, not by SOAP clients.
   */
  @WebMethod(exclude = true)
  public void init(EngineConfig ec, IndexService is, CollectorManager cm, StatisticService ss, Eventer er, ReportService rs) {
    this.ec = ec;
    this.is = is;
    this.cm = cm;
    this.ss = ss;
    this.er = er;
    this.rs = rs;
  }
  
  /**
   * Also excluded from the WSDL. It is kept separate from init, so the cache can be supplied on
   * its own, but it must still be set before the first request.
   */
  @WebMethod(exclude = true)
  public void setUr(UserRoleCache ur) {
    this.ur = ur;
  }
  
  /**
   * Reads the Session stored in the current message context under AuthManager.SKEY. The cast
   * assumes that the value stored under that key is a Session.
   */
  private Session getSession() {
    return (Session)wsc.getMessageContext().get(AuthManager.SKEY);
  }
  
  // permissions of the session user's role, 0 if the user or its role is unknown
  private long getSessionUserPerms() {
    Session ses = getSession();
    UserWithId user = ur.getUser(ses.getUsername());
    // Both checks are needed: a user entry may carry a null role id, and ur.getRole is only asked
    // about a non-null id. A role id that no longer resolves to a Role also ends in the empty
    // mask.
    if (user != null && user.getRoleId() != null) {
      Role role = ur.getRole(user.getRoleId());
      if (role != null) {
        return role.getPermissions();
      }
    }
    return 0L;
  }
  
  /**
   * The required flags arrive as one long mask, often several flags ORed together such as
   * ACCESS_STATS | MANAGE_STATS, and are passed with the caller's mask to Permissions.checkOne.
   * The caller's mask is read again from ur on every call, so it reflects whatever role the cache
   * returns at that moment.
   */
  private void checkPerms(long perms) {
    Permissions.checkOne(perms, getSessionUserPerms());
  }


  @WebMethod
  @WebResult(name = "response")
  public FileResult exportSearch(
          @WebParam(name = "searchId") String searchId,
          @WebParam(name = "startRow") int startRow,
          @WebParam(name = "endRow") int endRow,
          @WebParam(name = "sortBy") String sortBy,
          @WebParam(name = "fromDate") Long fromDate,
          @WebParam(name = "toDate") Long toDate,
          @WebParam(name = "timeZone") int timeZone) {

    checkPerms(Permissions.SEARCH);
    
    // The session is fetched only after the permission check and is forwarded with every request
    // argument unchanged. The row range, sort field, optional date bounds and int time zone go
    // straight to is.export.
    Session ses = getSession();

    return is.export(ses, searchId, startRow, endRow, sortBy, fromDate, toDate, timeZone);
  }

  @WebMethod
  @WebResult(name = "response")
  public SearchResult search(
          @WebParam(name = "requestedSearchId") String requestedSearchId,
          @WebParam(name = "query") String query,
          @WebParam(name = "sortBy") String sortBy,
          @WebParam(name = "fromDate") Long fromDate,
          @WebParam(name = "toDate") Long toDate) {

    // fromDate and toDate are boxed Longs, so a client may leave out either bound and is.search
    // then receives null for it. requestedSearchId is forwarded exactly as the client sent it.
    checkPerms(Permissions.SEARCH);
    
    Session ses = getSession();

    return is.search(ses, requestedSearchId, query, sortBy, fromDate, toDate);
  }

  @WebMethod
  @WebResult(name = "response")
  public SearchMetaDataResult getSearchMetaData(
          @WebParam(name = "searchId") String searchId) {

    checkPerms(Permissions.SEARCH);
    
    Session ses = getSession();

    return is.getSearchMetaData(ses, searchId);
  }

  @WebMethod
  @WebResult(name = "response")
  public SearchResultResult getSearchResult(
          @WebParam(name = "searchId") String searchId,
          @WebParam(name = "startRow") int startRow,
          @WebParam(name = "endRow") int endRow) {

    // Like the other search-id methods, it needs SEARCH and hands over the current session with
    // the id. startRow and endRow are forwarded as given, with no range check here.
    checkPerms(Permissions.SEARCH);
    
    Session ses = getSession();

    return is.getSearchResult(ses, searchId, startRow, endRow);
  }
  
  @WebMethod
  @WebResult(name = "response")
  public SearchTimelineResult getSearchTimeline(
          @WebParam(name = "searchId") String searchId,
          @WebParam(name = "ms") int ms) {

    checkPerms(Permissions.SEARCH);
    
    Session ses = getSession();

    // ms is forwarded unchanged as an int, together with the session and the search id.
    return is.getSearchTimeline(ses, searchId, ms);
  }

  @WebMethod
  @WebResult(name = "response")
  public String stopSearch(
          @WebParam(name = "searchId") String searchId) {

    checkPerms(Permissions.SEARCH);
    
    Session ses = getSession();

    // Returns the index service's plain string reply directly, not a Result object. deleteSearch
    // below follows the same pattern.
    return is.stopSearch(ses, searchId);
  }

  @WebMethod
  @WebResult(name = "response")
  public String deleteSearch(
          @WebParam(name = "searchId") String searchId) {

    checkPerms(Permissions.SEARCH);
    
    Session ses = getSession();

    return is.deleteSearch(ses, searchId);
  }

  @WebMethod
  @WebResult(name = "response")
  public IndexDocStatResult getIndexDocStat() {
    return is.getIndexDocStat();
  }

  @WebMethod
  @WebResult(name = "response")
  public IndexFieldStatResult getIndexFieldStat() {
    return is.getIndexFieldStat();
  }

  @WebMethod
  @WebResult(name = "response")
  public ToptermStatResult getToptermStat(
          @WebParam(name = "fieldName") String fieldName,
          @WebParam(name = "numberOfTerms") Integer numberOfTerms) {

    // numberOfTerms is a boxed Integer, so a client may leave it out and null reaches
    // is.getToptermStat.
    checkPerms(Permissions.SEARCH);

    return is.getToptermStat(fieldName, numberOfTerms);
  }

  @WebMethod
  @WebResult(name = "response")
  public SuggestSearchResult suggestSearch(
          @WebParam(name = "fieldName") String fieldName,
          @WebParam(name = "inputTerm") String inputTerm,
          @WebParam(name = "numberOfTerms") Integer numberOfTerms) {

    // As with top terms, fieldName and numberOfTerms are passed through. inputTerm is forwarded
    // untouched, without trimming.
    checkPerms(Permissions.SEARCH);

    return is.suggestSearch(fieldName, inputTerm, numberOfTerms);
  }

  @WebMethod
  @WebResult(name = "response")
  public StatDataResult getStatData(
          @WebParam(name = "statDefId") String statDefId,
          @WebParam(name = "fromDate") Long fromDate,
          @WebParam(name = "toDate") Long toDate,
          @WebParam(name = "dimension") String dimension) {

    checkPerms(Permissions.ACCESS_STATS | Permissions.MANAGE_STATS);
    
    // The statistic is resolved by id first, and whatever ss.getStat returns is passed to
    // getStatData together with the optional date bounds and the dimension.
    Statistic stat = ss.getStat(statDefId);
    return ss.getStatData(stat, fromDate, toDate, dimension);
  }

  @WebMethod
  @WebResult(name = "response")
  public StatDataDimValueSetResult getStatDataDimValueSet(
          @WebParam(name = "statDefId") String statDefId,
          @WebParam(name = "dimension") String dimension,
          @WebParam(name = "fromDate") Long fromDate,
          @WebParam(name = "toDate") Long toDate) {

    checkPerms(Permissions.ACCESS_STATS | Permissions.MANAGE_STATS);
    
    // Same lookup as getStatData. Only the argument order differs: the dimension comes before the
    // date bounds in the service call.
    Statistic stat = ss.getStat(statDefId);
    return ss.getStatDataDimValueSet(stat, dimension, fromDate, toDate);
  }

  @WebMethod
  @WebResult(name = "response")
  public DateRangeResult getDateRange() {
    return is.getDateRange();
  }

  @WebMethod
  @WebResult(name = "response")
  public Result setReportJob(
          @WebParam(name = "reportDefId") String reportDefId,
          @WebParam(name = "runOption") String runOption,
          @WebParam(name = "scheduledTime") Long scheduledTime,
          @WebParam(name = "repeat") String repeat,
          @WebParam(name = "dateRange") String dateRange,
          @WebParam(name = "timeZone") String timeZone,
          @WebParam(name = "customFrom") Long customFrom,
          @WebParam(name = "customTo") Long customTo,
          @WebParam(name = "contentType") String contentType,
          @WebParam(name = "email") String email) {

    checkPerms(Permissions.MANAGE_REPORTS);
    
    // The report definition must exist in the engine configuration before a job is set. An unknown
    // id returns status -1 at once and never reaches the report service.
    ReportDefinition reportDef = ec.getReportDefinition(reportDefId);
    if (reportDef == null) {
      Result result = new Result();
      result.setStatus(-1);
      return result;
    }

    // The scheduling fields are forwarded as strings and boxed values. scheduledTime, customFrom
    // and customTo may be null, and runOption, repeat, dateRange and timeZone are interpreted by
    // the report service.
    return rs.setReportJob(reportDef, runOption, scheduledTime, repeat, dateRange, timeZone, customFrom, customTo, contentType, email);
  }

  @WebMethod
  @WebResult(name = "response")
  public ReportResult getReportFile(
          @WebParam(name = "id") int id) {

    // The mask contains both report flags, and the int id is forwarded unchanged to
    // rs.getReportFile.
    checkPerms(Permissions.ACCESS_REPORTS | Permissions.MANAGE_REPORTS);
    
    return rs.getReportFile(id);
  }

  @WebMethod
  @WebResult(name = "collectorConfig")
  public Collection<CollectorConfig> getCollectorConfigs() {

    // The WebResult name collectorConfig becomes the element name of each item of the returned
    // collection in the SOAP response.
    checkPerms(Permissions.ACCESS_COLLECTORS | Permissions.MANAGE_COLLECTORS);

    return ec.getCollectorConfigs();
  }

  @WebMethod
  @WebResult(name = "response")
  public String createCollectorConfig(
          @WebParam(name = "collectorConfig") CollectorConfig collectorConfig) {

    checkPerms(Permissions.MANAGE_COLLECTORS);

    try {
      // Order matters. validateNew runs before anything is stored, and cm.regCollector runs only
      // after the controller added the config. So a ConfigException from either earlier step
      // leaves the collector manager untouched.
      CollectorConfig10.validateNew(collectorConfig);
      ec.getController().addCollectorConfig(collectorConfig); // throws ConfigException
      cm.regCollector(collectorConfig);

    } catch (ConfigException e) {
      // Unlike the other create methods, the outcome is a plain string: the exception message on
      // failure and null on success.
      return e.getMessage();
    }

    return null;
  }
  
  @WebMethod
  @WebResult(name = "response")
  public CollectorStatusResult getCollectorStatus(
          @WebParam(name = "uuid") String uuid) {
    
    checkPerms(Permissions.ACCESS_COLLECTORS | Permissions.MANAGE_COLLECTORS);
    
    return cm.getCollectorStatus(uuid);
  }

  @WebMethod
  @WebResult(name = "response")
  public Result startCollector(@WebParam(name = "uuid") String uuid) {

    // Changing a collector's running state needs MANAGE_COLLECTORS. The read flag
    // ACCESS_COLLECTORS is not part of this mask.
    checkPerms(Permissions.MANAGE_COLLECTORS);
    
    return cm.startCollector(uuid);
  }

  @WebMethod
  @WebResult(name = "response")
  public Result stopCollector(@WebParam(name = "uuid") String uuid) {

    checkPerms(Permissions.MANAGE_COLLECTORS);
    
    return cm.stopCollector(uuid);
  }

  @WebMethod
  @WebResult(name = "response")
  public SimpleValueResult getHosts() {
    
    // The mask combines MANAGE_COLLECTORS and SEARCH. The hosts text lives in a file named 0
    // inside the configured hosts directory.
    checkPerms(Permissions.MANAGE_COLLECTORS | Permissions.SEARCH);
    
    SimpleValueResult svr = new SimpleValueResult();
    
    File hosts0File = new File(ec.getHostsDir(),"0");
    
    FileReader fr = null;
    
    try {
      
      // FileReader decodes with the platform default charset. A missing file throws here, and that
      // surfaces as status 1 with no value.
      fr = new FileReader(hosts0File);
      StringBuilder buf = new StringBuilder();
      char[] chars = new char[8192];
      int read;
      // read returns -1 at end of file and may fill fewer than 8192 chars per call, which is why
      // only the first read chars of each chunk are appended.
      while((read = fr.read(chars)) != -1) {
        buf.append(chars, 0, read);
      }
      
      svr.setValue(buf.toString());
      
    } catch (IOException e) {
      
      svr.setStatus(1);
      
    } finally {
      // The reader is closed in finally so an IOException mid-read still releases the file. An
      // error on close is swallowed so it cannot replace the status already set.
      if (fr!= null) {
        try { fr.close(); } catch (IOException e) {}
      }
    }

    return svr;
  }

  @WebMethod
  @WebResult(name = "response")
  public Result saveHosts(
          @WebParam(name = "hosts") String hosts) {

    // Writing needs MANAGE_COLLECTORS only, while reading through getHosts also accepts SEARCH.
    checkPerms(Permissions.MANAGE_COLLECTORS);
    
    Result result = new Result();
    
    File hosts0File = new File(ec.getHostsDir(),"0");
    
    FileWriter fw = null;
    
    try {
      
      // FileWriter opens without append, so the file named 0 is truncated and fully replaced by
      // the given text.
      fw = new FileWriter(hosts0File);
      
      fw.write(hosts);
      
    } catch (IOException e) {
      
      result.setStatus(1);
      
    } finally {
      // Closing flushes the buffered characters to disk. An IOException raised by close is
      // swallowed, so the returned status reflects only the open and write steps.
      if (fw != null) {
        try { fw.close(); } catch (IOException e) {}
      }
    }
    
    return result;
  }
  
  @WebMethod
  @WebResult(name = "logdefinition")
  public Collection<LogDefinition> getLogDefinitions() {
    
    checkPerms(Permissions.ACCESS_LOG_DEFS | Permissions.MANAGE_LOG_DEFS);
    
    return ec.getLogDefinitions();
  }
  
  @WebMethod
  @WebResult(name = "response")
  public SimpleValueResult createLogDefinition(
          @WebParam(name = "logdefinition") LogDefinition logDefinition) {
  
    // Any ConfigException, from validateNew or from addLogDefinition, becomes status 1 with the
    // exception message as value. On success no status or value is set here.
    checkPerms(Permissions.MANAGE_LOG_DEFS);
    
    SimpleValueResult result = new SimpleValueResult();
    
    try {
      LogDefinition10.validateNew(logDefinition);
      ec.getController().addLogDefinition(logDefinition); // throws ConfigException
    } catch (ConfigException e) {
      result.setStatus(1);
      result.setValue(e.getMessage());
    }

    return result;
  }

  @WebMethod
  @WebResult(name = "statisticdefinition")
  public Collection<StatisticDefinition> getStatisticDefinitions(@WebParam(name = "ids") String... ids) {
    
    // The mask includes MANAGE_REPORTS beside the two statistic flags. ids is varargs, so a call
    // without ids passes an empty array to ec.getStatisticDefinitions.
    checkPerms(Permissions.ACCESS_STATS | Permissions.MANAGE_STATS | Permissions.MANAGE_REPORTS);

    return ec.getStatisticDefinitions(ids);
  }

  @WebMethod
  @WebResult(name = "response")
  public SimpleValueResult createStatisticDefinition(
          @WebParam(name = "statisticdefinition") StatisticDefinition statisticdefinition) {

    checkPerms(Permissions.MANAGE_STATS);
    
    SimpleValueResult result = new SimpleValueResult();

    try {

      StatisticDefinition10.validateNew(statisticdefinition);
      // Status tells which step failed: 1 for a ConfigException from validation or the controller,
      // 2 for an SQLException, and 3 for a DbException. Each case sets its message as the value.
      ec.getController().addStatisticDefinition(statisticdefinition, ss); // throws ConfigException, SQLException, DbException

    } catch (ConfigException e) {
      result.setStatus(1);
      result.setValue(e.getMessage());
    } catch (SQLException e) {
      result.setStatus(2);
      result.setValue(e.getMessage());
    } catch (DbException e) {
      result.setStatus(3);
      result.setValue(e.getMessage());
    }
    
    return result;

  }
  
  @WebMethod
  @WebResult(name = "querydefinition")
  public Collection<QueryDefinition> getQueryDefinitions() {
    
    checkPerms(Permissions.ACCESS_QUERIES | Permissions.MANAGE_QUERIES | Permissions.MANAGE_REPORTS);
    
    return ec.getQueryDefinitions();
  }
  
  @WebMethod
  @WebResult(name = "querydefinition")
  public Collection<QueryDefinition> getQueryDefinitionsByQuery(
          @WebParam(name = "query") String query) {
    
    // This lookup by query text accepts SEARCH in the mask, whereas getQueryDefinitions above
    // accepts MANAGE_REPORTS instead.
    checkPerms(Permissions.ACCESS_QUERIES | Permissions.MANAGE_QUERIES | Permissions.SEARCH);
    
    return ec.getQueryDefinitionsByQuery(query);
  }
  
  @WebMethod
  @WebResult(name = "response")
  public SimpleValueResult createQueryDefinition(
          @WebParam(name = "querydefinition") QueryDefinition querydefinition) {

    checkPerms(Permissions.MANAGE_QUERIES);
    
    SimpleValueResult result = new SimpleValueResult();

    try {

      QueryDefinition10.validateNew(querydefinition);
      ec.getController().addQueryDefinition(querydefinition); // throws ConfigException

    } catch (ConfigException e) {
      result.setStatus(1);
      result.setValue(e.getMessage());
    }
    
    return result;
  }

  @WebMethod
  @WebResult(name = "response")
  public SimpleValueResult modifyQueryDefinition(
          @WebParam(name = "querydefinition") QueryDefinition querydefinition) {

    checkPerms(Permissions.MANAGE_QUERIES);
    
    SimpleValueResult result = new SimpleValueResult();
    
    try {
      // A modification is validated with the same validateNew used for creation before the
      // controller replaces the stored definition.
      QueryDefinition10.validateNew(querydefinition);
      ec.getController().changeQueryDefinition(querydefinition); // throws ConfigException
    } catch (ConfigException e) {
      result.setStatus(1);
      result.setValue(e.getMessage());
    }
    
    return result;
  }
  
  @WebMethod
  @WebResult(name = "response")
  public SimpleValueResult deleteQueryDefinition(
          @WebParam(name = "id") String id) {
    
    checkPerms(Permissions.MANAGE_QUERIES);
    
    SimpleValueResult result = new SimpleValueResult();
    
    try {
      // Any ConfigException from the controller becomes status 1 with its message. Nothing else is
      // touched here.
      ec.getController().deleteQueryDefinition(id);
    } catch (ConfigException e) {
      result.setStatus(1);
      result.setValue(e.getMessage());
    }

    return result;
  }
  
  @WebMethod
  @WebResult(name = "reportdefinition")
  public Collection<ReportDefinition> getReportDefinitions() {
    
    checkPerms(Permissions.ACCESS_REPORTS | Permissions.MANAGE_REPORTS);
    
    return ec.getReportDefinitions();
  }
  
  @WebMethod
  @WebResult(name = "response")
  public SimpleValueResult createReportDefinition(
          @WebParam(name = "reportdefinition") ReportDefinition reportdefinition) {

    checkPerms(Permissions.MANAGE_REPORTS);
    
    SimpleValueResult result = new SimpleValueResult();
    
    try {
      ReportDefinition10.validateNew(reportdefinition);
      ec.getController().addReportDefinition(reportdefinition); // throws ConfigException
    } catch (ConfigException e) {
      result.setStatus(1);
      result.setValue(e.getMessage());
    }

    return result;
  }

  @WebMethod
  @WebResult(name = "response")
  public SimpleValueResult modifyReportDefinition(
          @WebParam(name = "reportdefinition") ReportDefinition reportdefinition) {

    checkPerms(Permissions.MANAGE_REPORTS);
    
    SimpleValueResult result = new SimpleValueResult();
    
    try {
      ReportDefinition10.validateNew(reportdefinition);
      // The report job is updated only when the controller returns true. A false return leaves the
      // job as it was and still yields a result with no status set.
      boolean success = ec.getController().changeReportDefinition(reportdefinition); // throws ConfigException

      if (success) {
        rs.modifyReportJob(reportdefinition);
      }
      
    } catch (ConfigException e) {
      result.setStatus(1);
      result.setValue(e.getMessage());
    }

    return result;
  }
  
  @WebMethod
  @WebResult(name = "response")
  public SimpleValueResult deleteReportDefinition(
          @WebParam(name = "id") String id) {
    
    checkPerms(Permissions.MANAGE_REPORTS);
    
    SimpleValueResult result = new SimpleValueResult();
    
    try {
      // Only the configuration controller is called. The report service gets no separate call from
      // this method.
      ec.getController().deleteReportDefinition(id);
    } catch (ConfigException e) {
      result.setStatus(1);
      result.setValue(e.getMessage());
    }

    return result;
  }

  @WebMethod
  @WebResult(name = "eventdefinition")
  public Collection<EventDefinitionOut> getEventDefinitions(@WebParam(name = "ids") String... ids) {
    
    checkPerms(Permissions.ACCESS_EVENTS | Permissions.MANAGE_EVENTS);
    
    // ids is varargs as in getStatisticDefinitions, and the result type EventDefinitionOut differs
    // from the EventDefinitionIn taken by create and modify.
    return ec.getEventDefinitions(ids);
  }
  
  @WebMethod
  @WebResult(name = "response")
  public SimpleValueResult createEventDefinition(
          @WebParam(name = "eventdefinition") EventDefinitionIn eventdefinition) {
    
    checkPerms(Permissions.MANAGE_EVENTS);
    
    SimpleValueResult result = new SimpleValueResult();
    
    try {
      EventDefinition10.validateNew(eventdefinition);
      // Same pattern as the other create methods: validate, add through the controller, and map a
      // ConfigException to status 1 with its message.
      ec.getController().addEventDefinition(eventdefinition); // throws ConfigException
    } catch (ConfigException e) {
      result.setStatus(1);
      result.setValue(e.getMessage());
    }

    return result;
  }

  @WebMethod
  @WebResult(name = "response")
  public SimpleValueResult modifyEventDefinition(
          @WebParam(name = "eventdefinition") EventDefinitionIn eventdefinition) {
    
    checkPerms(Permissions.MANAGE_EVENTS);
    
    SimpleValueResult result = new SimpleValueResult();

    try {

      EventDefinition10.validateNew(eventdefinition);
      // The controller returns the changed EventDef, which is handed to er.replaceEventDef. A null
      // return gives status 2 with no message, kept apart from status 1 for a ConfigException.
      EventDef eventDef = ec.getController().changeEventDefinition(eventdefinition); // throws ConfigException

      if (eventDef != null) {
        er.replaceEventDef(eventDef);
      } else {
        result.setStatus(2);
      }
      
    } catch (ConfigException e) {
      result.setStatus(1);
      result.setValue(e.getMessage());
    }
    
    return result;
    
  }
  
  @WebMethod
  @WebResult(name = "response")
  public Result activateEventDef(@WebParam(name = "eventDefId") String eventDefId) {
    
    checkPerms(Permissions.MANAGE_EVENTS);
    
    // The definition is fetched from the engine configuration by id and passed to the eventer as
    // returned. deactivateEventDef and the custom action methods below resolve it the same way.
    EventDef eventDef = ec.getEventDef(eventDefId);
    return er.activateEventDef(eventDef);
  }
  
  @WebMethod
  @WebResult(name = "response")
  public Result deactivateEventDef(@WebParam(name = "eventDefId") String eventDefId) {
    
    checkPerms(Permissions.MANAGE_EVENTS);
    
    EventDef eventDef = ec.getEventDef(eventDefId);
    return er.deactivateEventDef(eventDef);
  }

  @WebMethod
  @WebResult(name = "response")
  public Result addEventDefCustomAction(
          @WebParam(name = "eventDefId") String eventDefId,
          @WebParam(name = "list") String list,
          @WebParam(name = "action") String action,
          @WebParam(name = "actionProps") EventActionProps actionProps) {
    
    checkPerms(Permissions.MANAGE_EVENTS);
    
    EventDef eventDef = ec.getEventDef(eventDefId);
    // list, action and actionProps are forwarded unchanged to the eventer along with the resolved
    // definition.
    return er.addEventDefCustomAction(eventDef, list, action, actionProps);
  }
  
  @WebMethod
  @WebResult(name = "response")
  public Result removeEventDefCustomAction(
          @WebParam(name = "eventDefId") String eventDefId,
          @WebParam(name = "actionId") int actionId) {
    
    checkPerms(Permissions.MANAGE_EVENTS);
    
    EventDef eventDef = ec.getEventDef(eventDefId);
    return er.removeEventDefCustomAction(eventDef, actionId);
  }
  
  @WebMethod
  @WebResult(name = "response")
  public FieldsForEventCriteria getFieldsForEventCriteria() {
  
    // The field list is built on each call by the configuration controller's collectFields.
    return ec.getController().collectFields();
  }
  

  @WebMethod
  @WebResult(name = "response")
  public UserListResult getUserList() {
    
    checkPerms(Permissions.MANAGE_USERS);

    UserListResult ulr = new UserListResult();

    // A new UserPService is created per call, so the list comes from that service rather than from
    // the user-role cache.
    UserPService ups = new UserPService();

    List<User> users = ups.getUsers();

    ulr.getData().setUser(users);

    return ulr;
  }

  @WebMethod
  @WebResult(name = "response")
  public UserResult getUserByUsername(@WebParam(name = "username") String username) {
    
    // Users may read their own record without MANAGE_USERS. Any other name, including null, first
    // goes through the MANAGE_USERS check, because equals is called on the session name.
    if (!getSession().getUsername().equals(username)) {
      
      checkPerms(Permissions.MANAGE_USERS);
    }

    UserResult result = new UserResult();

    if (username == null) {

      result.setStatus(1);
      return result;
    }

    UserPService ups = new UserPService();

    User user = ups.getUser(username);

    if (user != null) {
      // The password is cleared on the returned object. An unknown username leaves the user null
      // without an error status.
      user.setPassword(null);
    }

    result.setUser(user);

    return result;
  }

  @WebMethod
  @WebResult(name = "response")
  public Result createUser(@WebParam(name = "user") User user) {

    checkPerms(Permissions.MANAGE_USERS);

    Result result = new Result();

    if (user == null) {
      result.setStatus(1);
      return result;
    }

    // Status codes follow the order of the checks: 1 for a null user, 2 for a blank username, 3
    // for an existing user, 4 for a blank password, 5 for a blank email, and 6 when nothing was
    // stored.
    if (user.getUsername() == null || "".equals(user.getUsername().trim())) {
      result.setStatus(2);
      return result;
    }

    // Trimming before the existence check means that " bob " is stored and checked as "bob" and so
    // collides with an existing "bob".
    user.setUsername(user.getUsername().trim());

    if (ur.getUser(user.getUsername()) != null) {
      // already exists
      result.setStatus(3);
      return result;
    }

    if (user.getPassword() == null || "".equals(user.getPassword().trim())) {
      result.setStatus(4);
      return result;
    }

    user.setPassword(user.getPassword().trim());

    if (user.getEmail() == null || "".equals(user.getEmail().trim())) {
      result.setStatus(5);
      return result;
    }

    user.setEmail(user.getEmail().trim());

    UserPService us = new UserPService();

    // A return of 0 from storeUser is read as no row stored and gives status 6.
    if (us.storeUser(user) == 0) {
      result.setStatus(6);
    }

    return result;
  }

  @WebMethod
  @WebResult(name = "response")
  public Result updateUser(@WebParam(name = "user") User user) {
    
    String username = getSession().getUsername();
    // user == null is tested first so a null argument still reaches the MANAGE_USERS check instead
    // of failing on getUsername. The comparison uses the username before it is trimmed.
    if (user == null || !username.equals(user.getUsername())) { // same user is allowed to update
      
      checkPerms(Permissions.MANAGE_USERS); // if different user is updated then we need this perm
    }

    Result result = new Result();

    if (user == null) {
      result.setStatus(1);
      return result;
    }

    if (user.getUsername() == null || "".equals(user.getUsername().trim())) {
      result.setStatus(2);
      return result;
    }

    user.setUsername(user.getUsername().trim());

    // A null password selects a details update. Any non-null password, even a blank one, selects
    // the password update branch, which skips all of the checks below.
    if (user.getPassword() == null) { // update user details
      
      if (user.getEmail() == null) {
        result.setStatus(3);
        return result;
      }
      
      // The admin account must stay active and keep role id 1. Integer.valueOf(1).equals also
      // handles a null role id, so admin with no role gets status 5.
      if ("admin".equals(user.getUsername()) && !user.getActive()) {
        result.setStatus(4);
        return result;
      }

      if ("admin".equals(user.getUsername()) && !Integer.valueOf(1).equals(user.getRoleId())) {
        result.setStatus(5);
        return result;
      }

      // This guard covers self-edits only. If the MANAGE_USERS bit is present in the caller's
      // mask, the AND is nonzero and the role comparison is skipped.
      if (username.equals(user.getUsername()) && ((Permissions.MANAGE_USERS & getSessionUserPerms()) == 0)) {
        // a user without the user management permission can not modify its own role
        User sUser = ur.getUser(username);
        // Objects.equals counts two null role ids as equal, so a user who has no role and sends
        // none passes. A user unknown to the cache is not checked here.
        if (sUser != null && !Objects.equals(sUser.getRoleId(), user.getRoleId())) {
          result.setStatus(6);
          return result;
        }
      }

      UserPService ups = new UserPService();

      int updCnt = ups.updateUserDetails(user);

      if (updCnt > 0) {
        // The cache entry is dropped only after a row changed, so the next lookup reloads the
        // details, including the role that getSessionUserPerms reads.
        ur.removeUser(user.getUsername());
      } else {
        result.setStatus(7);
      }

      return result;
    } else { // update password
      
      UserPService ups = new UserPService();

      // The password branch updates by username alone, and a zero count maps to the same status 7
      // as a failed details update.
      int updCnt = ups.updateUserPassword(user);

      if (updCnt > 0) {
        ur.removeUser(user.getUsername());
      } else {
        result.setStatus(7);
      }

      return result;
    }

  }

  @WebMethod
  @WebResult(name = "response")
  public Result deleteUser(@WebParam(name = "username") String username) {
    
    checkPerms(Permissions.MANAGE_USERS);

    Result result = new Result();

    // Status 1 is a blank name, 2 is the admin account, and 3 means no row was deleted. The cache
    // is cleared only after a real deletion.
    if (username == null || "".equals(username.trim())) {
      result.setStatus(1);
      return result;
    }

    if ("admin".equals(username)) {
      result.setStatus(2);
      return result;
    }

    UserPService ups = new UserPService();

    int updCnt = ups.deleteUser(username);

    if (updCnt > 0) {
      ur.removeUser(username);
    } else {
      result.setStatus(3);
    }

    return result;
  }

  @WebMethod
  @WebResult(name = "response")
  public RoleListResult getRoleList() {

    RoleListResult rlr = new RoleListResult();

    UserPService ups = new UserPService();
    
    // Roles are read straight from a new UserPService rather than from the cache.
    List<Role> roles = ups.getRoles();

    rlr.getData().setRole(roles);

    return rlr;
  }

  @WebMethod
  @WebResult(name = "response")
  public Result createRole(@WebParam(name = "role") RoleIn role) {

    checkPerms(Permissions.MANAGE_USERS);

    Result result = new Result();

    if (role == null) {
      result.setStatus(1);
      return result;
    }

    if (role.getName() == null || "".equals(role.getName().trim())) {
      result.setStatus(2);
      return result;
    }

    role.setName(role.getName().trim());

    // permissions is a long bit mask. A value below zero has the sign bit set and is refused with
    // status 3 before anything is stored.
    if (role.getPermissions() < 0) { // in case role permission become negative
      result.setStatus(3);
      return result;
    }

    UserPService us = new UserPService();

    // A return of 0 from storeRole is read as no row stored and gives status 4.
    if (us.storeRole(role) == 0) {
      result.setStatus(4);
    }

    return result;
  }
  
  @WebMethod
  @WebResult(name = "response")
  public Result updateRole(@WebParam(name = "role") Role role) {

    checkPerms(Permissions.MANAGE_USERS);

    Result result = new Result();

    if (role == null) {
      result.setStatus(1);
      return result;
    }

    // The existing role is looked up in the cache by id before the new values are checked, so an
    // unknown id (2) and a builtin role (3) are refused ahead of the name (4) and mask (5) checks.
    Role oldRole = ur.getRole(role.getId());
    if (oldRole == null) {
      result.setStatus(2);
      return result;
    }

    if (oldRole.isBuiltin()) {
      result.setStatus(3);
      return result;
    }

    if (role.getName() == null || "".equals(role.getName().trim())) {
      result.setStatus(4);
      return result;
    }
    role.setName(role.getName().trim());

    if (role.getPermissions() < 0) { // in case role permission become negative
      result.setStatus(5);
      return result;
    }

    UserPService ups = new UserPService();

    int updCnt = ups.updateRole(role);

    if (updCnt > 0) {
      // The cached role is evicted after a successful update, so the next getRole, and with it
      // every permission check for users holding this role, reads the new mask.
      ur.removeRole(role.getId());
    } else {
      result.setStatus(6);
    }

    return result;
  }
  
  @WebMethod
  @WebResult(name = "response")
  public Result deleteRole(@WebParam(name = "id") int id) {

    checkPerms(Permissions.MANAGE_USERS);

    Result result = new Result();

    // Refusals follow the order of the checks: 1 for an unknown id, 2 for a builtin role, 3 when
    // isRoleInUse reports use, and 4 when no row was deleted.
    Role role = ur.getRole(id);

    if (role == null) { // non-existing
      result.setStatus(1);
      return result;
    }

    if (role.isBuiltin()) {
      result.setStatus(2);
      return result;
    }

    UserPService ups = new UserPService();

    if (ups.isRoleInUse(id)) {
      result.setStatus(3);
      return result;
    }

    int updCnt = ups.deleteRole(id);

    if (updCnt > 0) {
      ur.removeRole(id);
    } else {
      result.setStatus(4);
    }
    
    return result;
  }
  
  @WebMethod
  @WebResult(name = "response")
  public SimpleValueResult getUserConfigValue(@WebParam(name = "key") String key) {
    
    SimpleValueResult svr = new SimpleValueResult();
    
    // A blank key, or a session user unknown to ur, gives status -1. An unknown key returns no
    // value and leaves the status unset.
    if (key == null || "".equals(key.trim())) {
      
      svr.setStatus(-1);
      return svr;
    }
    
    Session ses = getSession();
    
    UserWithId user = ur.getUser(ses.getUsername());
    
    if (user == null) {
      svr.setStatus(-1);
      return svr;
    }
    
    UserPService ups = new UserPService();
    // Settings are stored per numeric user id from the cached user, not per username.
    UserConfig uCfg = ups.getUserConfig(user.getId(), key);
    if (uCfg != null) {
      svr.setValue(uCfg.getValue());
    }
    
    return svr;
  }

  @WebMethod
  @WebResult(name = "response")
  public Result setUserConfigValue(@WebParam(name = "key") String key, @WebParam(name = "value") String value) {
    
    Result result = new Result();
    
    if (key == null || "".equals(key.trim())) {
      
      result.setStatus(-1);
      return result;
    }
    
    Session ses = getSession();
    
    UserWithId user = ur.getUser(ses.getUsername());
    
    if (user == null) {
      result.setStatus(-1);
      return result;
    }
    
    UserPService ups = new UserPService();
    UserConfig uCfg = ups.getUserConfig(user.getId(), key);
    // This works as an upsert: a missing entry is created with the user id, key and value, and an
    // existing entry gets only its value replaced. The key is stored untrimmed once it passes the
    // blank check.
    if (uCfg == null) {
      uCfg = new UserConfig();
      uCfg.setUserid(user.getId());
      uCfg.setKey(key);
      uCfg.setValue(value);
      
      ups.storeUserConfig(uCfg);
    } else {
      uCfg.setValue(value);
      
      ups.updateUserConfig(uCfg);
    }
    
    return result;
  }

  @WebMethod
  @WebResult(name = "response")
  public UserSessionResult getUserSession() {
    
    UserSessionResult result = new UserSessionResult();

    Session ses = getSession();

    UserWithId userWithId = ur.getUser(ses.getUsername());

    if (userWithId == null) {
      result.setStatus(-1);
      return result;
    }

    // A new User is built from the cached fields instead of returning the cached object, so the
    // password stays null in the reply. active is set to true outright.
    User user = new User();
    user.setActive(true);
    user.setEmail(userWithId.getEmail());
    user.setPassword(null);
    user.setRealname(userWithId.getRealname());
    user.setUsername(userWithId.getUsername());
    user.setRoleId(userWithId.getRoleId());

    result.setUser(user);

    // The mask is read through the same role lookup that checkPerms uses, so the client sees
    // exactly the flags that the server checks.
    result.setPermissions(getSessionUserPerms());

    return result;
  }

  @WebMethod
  @WebResult(name = "response")
  public AuditlogListResult getAuditlog() {
    
    checkPerms(Permissions.MANAGE_ENGINE);

    AuditlogListResult alr = new AuditlogListResult();

    AuditlogPService aps = new AuditlogPService();

    alr.getData().setAuditlog(aps.getAuditLogs());

    return alr;
  }

  @WebMethod
  @WebResult(name = "response")
  public ReportListResult getReport(@WebParam(name = "uuid") String reportdef_uuid) {
    
    checkPerms(Permissions.ACCESS_REPORTS | Permissions.MANAGE_REPORTS);

    ReportListResult rlr = new ReportListResult();

    ReportPService rps = new ReportPService();

    rlr.getData().setReport(rps.getReports(reportdef_uuid));

    return rlr;
  }

  @WebMethod
  @WebResult(name = "response")
  public ReportHistoryListResult getReportHistoryByReportDefUUID(@WebParam(name = "uuid") String uuid) {
    
    checkPerms(Permissions.ACCESS_REPORTS | Permissions.MANAGE_REPORTS);

    ReportHistoryListResult rhlr = new ReportHistoryListResult();

    ReportPService rps = new ReportPService();

    rhlr.getData().setReportHistory(rps.getReportHistories(uuid));

    return rhlr;
  }

  @WebMethod
  @WebResult(name = "response")
  public ReportHistoryListResult getReportHistoryByReportID(@WebParam(name = "report_id") int report_id) {
    
    checkPerms(Permissions.ACCESS_REPORTS | Permissions.MANAGE_REPORTS);

    ReportHistoryListResult rhlr = new ReportHistoryListResult();

    ReportPService rps = new ReportPService();

    // This variant selects histories by an int report id, while getReportHistoryByReportDefUUID
    // selects them by a definition uuid string. Both fill the same result type.
    rhlr.getData().setReportHistory(rps.getReportHistories(report_id));

    return rhlr;
  }

  @WebMethod
  @WebResult(name = "response")
  public Result deleteReportById(@WebParam(name = "id") String id) {
    
    checkPerms(Permissions.MANAGE_REPORTS);

    ReportPService rps = new ReportPService();

    // The flag true is passed unchanged to ReportPService.deleteReportById, and its Result is
    // returned directly.
    return rps.deleteReportById(id, true);
  }

  @WebMethod
  @WebResult(name = "response")
  public Result deleteReportHistoryById(@WebParam(name = "id") String... ids) {
    
    checkPerms(Permissions.MANAGE_REPORTS);

    ReportPService rps = new ReportPService();

    // ids is varargs, so one request may name several history entries, and all of them are passed
    // to the service in one call.
    return rps.deleteReportHistoryById(ids);
  }

  @WebMethod
  @WebResult(name = "tz")
  public Collection<TimeZone> getTimeZoneIDs() {
    
    // The static list of time zone ids is converted into TimeZone result objects. No session or
    // permission lookup is made here.
    Collection<String> tzIds = StaticCfg.getTimeZonesIDs();
    return TimeZone.from(tzIds);
  }

  @WebMethod
  @WebResult(name = "response")
  public IndexListResult getIndexList() {

    checkPerms(Permissions.ACCESS_INDEXES | Permissions.MANAGE_INDEXES);

    return is.getIndexList();
  }

  @WebMethod
  @WebResult(name = "response")
  public Result createIndex(@WebParam(name = "indexName") String indexName) {

    checkPerms(Permissions.MANAGE_INDEXES);

    return is.createIndex(indexName);
  }

  @WebMethod
  @WebResult(name = "response")
  public Result deleteIndex(@WebParam(name = "indexName") String indexName) {

    checkPerms(Permissions.MANAGE_INDEXES);

    return is.deleteIndex(indexName);
  }

  @WebMethod
  @WebResult(name = "response")
  public IndexDirListResult getIndexDirList(@WebParam(name = "indexName") String indexName) {

    checkPerms(Permissions.ACCESS_INDEXES | Permissions.MANAGE_INDEXES);

    return is.getIndexDirList(indexName);
  }

  @WebMethod
  @WebResult(name = "response")
  public Result attachIndexDir(@WebParam(name = "indexName") String indexName, @WebParam(name = "indexDirName") String indexDirName) {

    checkPerms(Permissions.MANAGE_INDEXES);

    return is.attachIndexDir(indexName, indexDirName);
  }

  @WebMethod
  @WebResult(name = "response")
  public Result detachIndexDir(@WebParam(name = "indexName") String indexName, @WebParam(name = "indexDirName") String indexDirName) {

    checkPerms(Permissions.MANAGE_INDEXES);

    return is.detachIndexDir(indexName, indexDirName);
  }

  @WebMethod
  public void forceGC() {
    
    checkPerms(Permissions.MANAGE_ENGINE);

    // System.gc only asks the JVM for a collection, and the JVM may ignore the request.
    System.gc();
  }

  @WebMethod
  public void shutDown() {
    
    checkPerms(Permissions.MANAGE_ENGINE);

    // System.exit(0) ends the whole JVM after the permission check, and every other service in the
    // process stops with it.
    System.exit(0);
  }
  
  @WebMethod
  @WebResult(name = "response")
  public VersionInfoResult getVersionInfo() {
    
    VersionInfoResult vir = new VersionInfoResult();
    
    // getImplementationVersion reads the Implementation-Version entry from the manifest of the JAR
    // holding this package. It returns null when no such entry is present.
    vir.setEngineVersion(getClass().getPackage().getImplementationVersion());
    
    return vir;
  }
  
  @WebMethod
  @WebResult(name = "response")
  public SystemInfoResult getSystemInfo() {
    
    checkPerms(Permissions.MANAGE_ENGINE);
    
    SystemInfoResult sir = new SystemInfoResult();
    
    sir.setEngineVersion(getClass().getPackage().getImplementationVersion());
    sir.setEngineConfigFile(ec.getFile().getPath());
    // The engine version and config file path are set here. SystemInfo.updateSir then adds its own
    // fields to the same object.
    SystemInfo.updateSir(sir);

    return sir;
  }
  
  @WebMethod
  @WebResult(name = "response")
  public FileSystemInfoResult getFileSystemInfo() {
    
    checkPerms(Permissions.MANAGE_ENGINE);
    
    FileSystemInfoResult fsir = new FileSystemInfoResult();
    
    // One entry is added per engine directory, labelled db, index, logstore and reports in that
    // order, each built by SystemInfo.createFsInfo.
    fsir.addFsInfo(SystemInfo.createFsInfo("db", ec.getDbDir()));
    
    fsir.addFsInfo(SystemInfo.createFsInfo("index", ec.getIndexDir()));
    
    fsir.addFsInfo(SystemInfo.createFsInfo("logstore", ec.getLogstoreDir()));

    fsir.addFsInfo(SystemInfo.createFsInfo("reports", ec.getReportsDir()));
    
    return fsir;
  }
}
