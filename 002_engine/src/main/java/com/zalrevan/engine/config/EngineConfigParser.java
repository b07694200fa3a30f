/*
 * Reads a version 2.0 engine XML configuration into an EngineConfig, checking each setting and
 * resolving relative paths against the config file's directory. parse checks the root tag and
 * version, then runs one helper per section in a fixed order; each helper reads the same DOM
 * document and writes fields on the shared EngineConfig. Definition files from the repository
 * directory and from each definitions element are turned into log, statistic, query, report and
 * event definitions, and collector entries come from a separate collectors file. Parsing also
 * touches the disk: a missing well-known file is copied from its .sample neighbour, and missing
 * data directories are created. The first invalid value stops parsing with a ConfigException.
 */
package com.zalrevan.engine.config;

import com.zalrevan.engine.ais.RollingCfg;
import com.zalrevan.engine.ais.RollingFreq;
import com.zalrevan.engine.ais.RollingFreqImpls;
import com.zalrevan.engine.eventer.EventDef;
import com.zalrevan.engine.util.IOUtils;
import com.zalrevan.engine.util.Mailer;
import com.zalrevan.engine.util.OptionUtils;
import com.zalrevan.engine.ws.common.CollectorConfig;
import com.zalrevan.engine.ws.common.LogDefinition;
import com.zalrevan.engine.ws.common.QueryDefinition;
import com.zalrevan.engine.ws.common.ReportDefinition;
import com.zalrevan.engine.ws.common.StatisticDefinition;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static parsing methods, and the private constructor prevents instances. Nothing is
 * cached between calls, so each parse builds a fresh EngineConfig from the files on disk.
 */
public final class EngineConfigParser {
  private static final Logger LOG = Logger.getLogger(EngineConfigParser.class);

  /**
   * Splits the path into directory and name. A bare name such as "engine.xml" has a null parent,
   * and java.io.File treats a null parent like the one-argument constructor, so relative paths
   * then resolve against the working directory.
   */
  public static EngineConfig parse(File cfgFile) throws ConfigException {
    return parse(cfgFile.getParentFile(), cfgFile.getName());
  }

  /**
   * The directory passed here is the base for every relative path read from the config, including
   * definition, collector and data directory paths.
   */
  public static EngineConfig parse(File dir, String fileName) throws ConfigException {
    File file = new File(dir, fileName);
    Document document = Tools.parseXML(file);

    Element root = document.getDocumentElement();
    if (!"engine-config".equals(root.getNodeName())) {
      throw new ConfigException("Root tag is not 'engine-config'.");
    }
    String versionStr = root.getAttribute("version");
    if (versionStr == null) {
      throw new ConfigException("Element 'engine-config' missing required attribute 'version'.");
    }
    // Only the exact text "2.0" passes; "2", "2.00" or "2.0 " are all rejected.
    if (!"2.0".equals(versionStr)) {
      throw new ConfigException("Wrong engine config version:" + versionStr + " (expected 2.0) in engine config.");
    }

    // The helpers below run in this order and all write into this one object. Repository
    // definitions are loaded before user definitions, and the directory helpers may create
    // directories, so a later failure can leave directories already created on disk.
    EngineConfig eCfg = new EngineConfig();
    eCfg.setFile(file);

    // Parses every .xml file in the repository directory as repository definitions before any
    // definitions element is read.
    parseRepository(eCfg, dir, document);
    parseDefinitions(eCfg, dir, document);
    parseCollectors(eCfg, dir, document);
    parseInternalQueueCapacity(eCfg, document);
    parseNumOfProcThreads(eCfg, document);
    parseIndexDir(eCfg, dir, document);
    parseLogstoreDir(eCfg, dir, document);
    parseDbDir(eCfg, dir, document);
    parseReportsDir(eCfg, dir, document);
    parseCollectorDir(eCfg, dir, document);
    parseHostsDir(eCfg, dir, document);
    parseIndexConfig(eCfg, document);
    parseRollingConfig(eCfg, document);
    parseDb(eCfg, document);
    parseEndpointURI(eCfg, document);
    parseAuthKey(eCfg, document);
    parseSmtp(eCfg, document);

    return eCfg;
  }

  /**
   * Repository definitions use the addRepo* methods of EngineConfig, unlike the user definition
   * files read by parseDefinitions.
   */
  private static void parseRepository(EngineConfig eCfg, File dir, Document document) throws ConfigException {
    Element repositoryElement = Tools.getElement(document.getDocumentElement(), "repository");
    String fileText = Tools.getAttribute(repositoryElement, "dir");
    // An absolute path, on Windows also a drive path such as "C:\repo", is taken as it is; any
    // other is resolved against the config directory.
    if (new File(fileText).isAbsolute()) {
      eCfg.repositoryDir = new File(fileText);
    } else {
      eCfg.repositoryDir = new File(dir, fileText);
    }
    // The repository directory is never created here; it must already exist as a directory.
    // Otherwise parsing stops before any other section is read.
    if (!eCfg.repositoryDir.exists() || !eCfg.repositoryDir.isDirectory()) {
      throw new ConfigException("Repository directory (" + eCfg.repositoryDir + ") does not exists");
    }
    parseRepositoryDir(eCfg, eCfg.repositoryDir);
  }

  private static void parseDefinitions(EngineConfig eCfg, File dir, Document document) throws ConfigException {
    // Walks only the direct children of the root and handles each definitions element in document
    // order. The file path is always joined to the config directory, with no absolute-path check
    // as the repository path has.
    NodeList childrens = document.getDocumentElement().getChildNodes();
    boolean first = true;
    for (int i = 0; i < childrens.getLength(); i++) {
      Node child = childrens.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) continue;
      if (!"definitions".equals(child.getLocalName())) continue;
      Element definitionsElement = (Element) child;
      String fileText = Tools.getAttribute(definitionsElement, "file");
      File file = new File(dir, fileText);
      // firstDefsFile records the file of the first definitions element, before its existence is
      // checked, so it is set even when that file then has to be copied from a sample.
      if (first) {
        eCfg.firstDefsFile = file;
        first = false;
      }
      // Only the five standard names can be recovered from a ".sample" copy in the config
      // directory. For example, a missing "statdefinitions.xml" is created from
      // "statdefinitions.xml.sample", while a missing "mydefs.xml" fails at once.
      if (!file.exists()) {
        if ("logdefinitions.xml".equals(fileText)) {
          checkSampleFile(file, dir, "logdefinitions.xml", "Definition");
        } else if ("statdefinitions.xml".equals(fileText)) {
          checkSampleFile(file, dir, "statdefinitions.xml", "Definition");
        } else if ("querydefinitions.xml".equals(fileText)) {
          checkSampleFile(file, dir, "querydefinitions.xml", "Definition");
        } else if ("reportdefinitions.xml".equals(fileText)) {
          checkSampleFile(file, dir, "reportdefinitions.xml", "Definition");
        } else if ("eventdefinitions.xml".equals(fileText)) {
          checkSampleFile(file, dir, "eventdefinitions.xml", "Definition");
        } else {
          throw new ConfigException("Definitions file '" + fileText + "' was not found.");
        }
      }
      // defaultFor is a comma-separated list. For example, "logdef, statdef" gives the tokens
      // "logdef" and " statdef", which trimming turns into "statdef", and both types then point at
      // this file. Unknown tokens are skipped without an error.
      Attr defaultForAttr = definitionsElement.getAttributeNode("defaultFor");
      if (defaultForAttr != null && defaultForAttr.getValue() != null) {
        StringTokenizer tokenizer = new StringTokenizer(defaultForAttr.getValue(), ",");
        while (tokenizer.hasMoreTokens()) {
          String token = tokenizer.nextToken().trim();
          if ("logdef".equals(token)) {
            eCfg.defaultFiles.put(EngineConfig.DefType.logdef, file);
          } else if ("statdef".equals(token)) {
            eCfg.defaultFiles.put(EngineConfig.DefType.statdef, file);
          } else if ("querydef".equals(token)) {
            eCfg.defaultFiles.put(EngineConfig.DefType.querydef, file);
          } else if ("reportdef".equals(token)) {
            eCfg.defaultFiles.put(EngineConfig.DefType.reportdef, file);
          } else if ("eventdef".equals(token)) {
            eCfg.defaultFiles.put(EngineConfig.DefType.eventdef, file);
          }
        }
      }
      // Runs after any sample copy, so a freshly copied file is parsed just like an existing one.
      parseDefinitionsFile(eCfg, file, false);
    }
  }

  /**
   * Creates the missing file by copying fileName + ".sample" from dir. The label only shapes the
   * messages. A copy error and a missing sample both end in a ConfigException, and a successful
   * copy is only logged.
   */
  private static void checkSampleFile(File file, File dir, String fileName, String label) throws ConfigException {
    File sampleFile = new File(dir, fileName + ".sample");
    if (sampleFile.exists()) {
      try {
        IOUtils.copy(sampleFile, file);
      } catch (IOException e) {
        throw new ConfigException(label + " file '" + fileName + "' was not found, and failed to create a copy from '" + fileName + ".sample'.");
      }
      LOG.info(label + " file '" + fileName + "' was not found, but successfully created a copy from '" + fileName + ".sample'.");
    } else {
      throw new ConfigException(label + " file '" + fileName + "' was not found.");
    }
  }

  private static void parseRepositoryDir(EngineConfig eCfg, File dir) throws ConfigException {
    // The filter keeps names that end in ".xml", case-sensitively, so "defs.XML" is skipped.
    // java.io.File gives no order for listFiles, so the order in which repository files are loaded
    // is not fixed.
    File[] listOfFiles = dir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.endsWith(".xml");
      }
    });
    for (int i = 0; i < listOfFiles.length; i++) {
      // Subdirectories whose names end in ".xml" also pass the filter, so only regular files are
      // parsed.
      if (listOfFiles[i].isFile()) {
        File file = new File(dir, listOfFiles[i].getName());
        parseDefinitionsFile(eCfg, file, true);
      }
    }
  }

  /**
   * The repo flag chooses where each definition goes: with true, the addRepo* methods take the
   * definition alone; with false, the addUser* methods also take the source file, so user
   * definitions stay tied to the file they came from.
   */
  private static void parseDefinitionsFile(EngineConfig eCfg, File file, boolean repo) throws ConfigException {
    LOG.debug("Parsing file: " + file.getPath());

    Document defDoc = Tools.parseXML(file);

    Element root = defDoc.getDocumentElement();

    // Only direct children of the root are examined, and the root's own tag name is not checked.
    // Elements other than the five definition tags are skipped.
    NodeList childrens = root.getChildNodes();
    for (int i = 0; i < childrens.getLength(); i++) {
      Node child = childrens.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) continue;
      if ("logdef".equals(child.getLocalName())) {
        Element ldElement = (Element) child;
        LogDefinition logDef = LogDefinition10.parse(ldElement);
        if (repo) {
          eCfg.addRepoLd(logDef);
        } else {
          eCfg.addUserLd(logDef, file);
        }
      } else if ("statdef".equals(child.getLocalName())) {
        Element sdElement = (Element) child;
        StatisticDefinition statDef = StatisticDefinition10.parse(sdElement);
        if (repo) {
          eCfg.addRepoSd(statDef);
        } else {
          eCfg.addUserSd(statDef, file);
        }
      } else if ("querydef".equals(child.getLocalName())) {
        Element qdElement = (Element) child;
        QueryDefinition queryDef = QueryDefinition10.parse(qdElement);
        if (repo) {
          eCfg.addRepoQd(queryDef);
        } else {
          eCfg.addUserQd(queryDef, file);
        }
      } else if ("reportdef".equals(child.getLocalName())) {
        Element rdElement = (Element) child;
        ReportDefinition reportDef = ReportDefinition10.parse(rdElement);
        if (repo) {
          eCfg.addRepoRd(reportDef);
        } else {
          eCfg.addUserRd(reportDef, file);
        }
      } else if ("eventdef".equals(child.getLocalName())) {
        Element edElement = (Element) child;
        EventDef eventDef = EventDefinition10.parse(edElement);
        if (repo) {
          eCfg.addRepoEd(eventDef);
        } else {
          eCfg.addUserEd(eventDef, file);
        }
      }
    }
  }

  /**
   * Unlike definitions, there is a single collectors file. Its path is stored on the config before
   * existence is checked, so a sample copy lands at that same path.
   */
  private static void parseCollectors(EngineConfig eCfg, File dir, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    Element collectorsElement = Tools.getElement(root, "collectors");
    String collectorsFileName = Tools.getAttribute(collectorsElement, "file");
    eCfg.collectorsFile = new File(dir, collectorsFileName);
    if (!eCfg.collectorsFile.exists()) {
      // Only the standard name "collectors.xml" can be regenerated from "collectors.xml.sample";
      // any other missing name is an error.
      if ("collectors.xml".equals(collectorsFileName)) {
        checkSampleFile(eCfg.collectorsFile, dir, "collectors.xml", "Collectors config");
      } else {
        throw new ConfigException("Collectors config file '" + collectorsFileName + "' was not found.");
      }
    }

    parseCollectorsFile(eCfg, eCfg.collectorsFile);
  }

  /**
   * Each collector element is parsed on its own and stored under the id it reports.
   */
  private static void parseCollectorsFile(EngineConfig eCfg, File collectorsFile) throws ConfigException {
    Document document = Tools.parseXML(collectorsFile);

    Element root = document.getDocumentElement();

    NodeList childrens = root.getChildNodes();
    for (int i = 0; i < childrens.getLength(); i++) {
      Node child = childrens.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) continue;
      if (!"collector".equals(child.getLocalName())) continue;
      CollectorConfig collCfg = CollectorConfig10.parse((Element) child);
      eCfg.collectorConfigs.put(collCfg.getId(), collCfg);
    }
  }

  /**
   * Optional. A missing element, or one with blank text, leaves internalQueueCapacity at whatever
   * EngineConfig already holds.
   */
  private static void parseInternalQueueCapacity(EngineConfig eCfg, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    Element iqcElement = Tools.getElement(root, "internalqueuecapacity", false);
    if (iqcElement != null) {
      String iqcText = iqcElement.getTextContent();
      if (iqcText == null) return;
      iqcText = iqcText.trim();
      if ("".equals(iqcText)) {
        return;
      }
      // The ConfigException thrown inside this try is not a NumberFormatException, so it passes
      // through with its own message. For example, "0" reports the positive-integer error and
      // "ten" reports the number error. There is no upper bound.
      try {
        int iqc = Integer.parseInt(iqcText);
        if (iqc < 1) {
          throw new ConfigException("Internal queue capacity must be a positive integer!");
        }
        eCfg.internalQueueCapacity = iqc;
      } catch (NumberFormatException e) {
        throw new ConfigException("Internal queue capacity must be a number!");
      }
    }
  }

  /**
   * Required. The text is trimmed; a relative path is joined to the config directory, for example
   * "index" under /etc/engine becomes /etc/engine/index.
   */
  private static void parseIndexDir(EngineConfig eCfg, File dir, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    String indexDirText = Tools.getElementText(root, "indexdir");
    if (indexDirText != null) {
      indexDirText = indexDirText.trim();
    }
    if (indexDirText == null || "".equals(indexDirText)) {
      throw new ConfigException("Index directory must be set!");
    }
    File indexDir = new File(indexDirText);
    if (!indexDir.isAbsolute()) {
      indexDir = new File(dir, indexDirText);
    }
    // A missing directory is created along with any missing parents. An existing path that is a
    // plain file survives this check and is rejected by the isDirectory test below.
    if (!indexDir.exists() && !indexDir.mkdirs()) {
      // Messages show the configured text, not the resolved path.
      throw new ConfigException("Cannot create index directory: " + indexDirText);
    }
    if (!indexDir.isDirectory()) {
      throw new ConfigException("Index dir is not a directory: " + indexDirText);
    }
    eCfg.indexDir = indexDir;
  }

  /**
   * Optional block with two optional settings. Each one leaves the current writerConfig value in
   * place when its element is absent or blank.
   */
  private static void parseIndexConfig(EngineConfig eCfg, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    Element icElement = Tools.getElement(root, "indexconfig", false);
    if (icElement != null) {
      Element wltElement = Tools.getElement(icElement, "writelocktimeout", false);
      if (wltElement != null) {
        String wltText = wltElement.getTextContent();
        if (wltText != null) {
          wltText = wltText.trim();
          if (!"".equals(wltText)) {
            try {
              long wlt = Long.parseLong(wltText);
              // Accepted range is 500 to 600000 inclusive; "499" and "600001" are rejected.
              if (wlt < 500) {
                throw new ConfigException("Index config 'writelocktimeout' must be not less than 500!");
              }
              if (wlt > 600000) {
                throw new ConfigException("Index config 'writelocktimeout' must be not greather than 600000!");
              }
              eCfg.writerConfig.writeLockTimeout = wlt;
            } catch (NumberFormatException e) {
              throw new ConfigException("Index config 'writelocktimeout' must be a number!");
            }
          }
        }
      }
      
      Element rbsElement = Tools.getElement(icElement, "rambuffersizemb", false);
      if (rbsElement != null) {
        String rbsText = rbsElement.getTextContent();
        // These early returns leave the whole method, which skips nothing only while
        // rambuffersizemb is the last setting read here; any setting added below would be skipped
        // on blank text.
        if (rbsText == null) return;
        rbsText = rbsText.trim();
        if ("".equals(rbsText)) {
          return;
        }
        try {
          // Parsed as a double, so fractions are allowed within 1 to 2048 inclusive: "16.5" is
          // stored and "0.5" is rejected.
          double rbs = Double.parseDouble(rbsText);
          if (rbs < 1) {
            throw new ConfigException("Index config 'rambuffersizemb' must be not less than 1!");
          }
          if (rbs > 2048) {
            throw new ConfigException("Index config 'rambuffersizemb' must be not greather than 2048!");
          }
          eCfg.writerConfig.ramBufferSizeMB = rbs;
        } catch (NumberFormatException e) {
          throw new ConfigException("Index config 'rambuffersizemb' must be a number!");
        }
      }
    }
  }

  /**
   * Required log store directory, trimmed, resolved against the config directory when relative and
   * created if missing, following the same steps as the index directory.
   */
  private static void parseLogstoreDir(EngineConfig eCfg, File dir, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    String logstoreDirText = Tools.getElementText(root, "logstoredir");
    if (logstoreDirText != null) {
      logstoreDirText = logstoreDirText.trim();
    }
    if (logstoreDirText == null || "".equals(logstoreDirText)) {
      throw new ConfigException("Log store directory must be set!");
    }
    File logstoreDir = new File(logstoreDirText);
    if (!logstoreDir.isAbsolute()) {
      logstoreDir = new File(dir, logstoreDirText);
    }
    if (!logstoreDir.exists() && !logstoreDir.mkdirs()) {
      throw new ConfigException("Cannot create log store directory: " + logstoreDirText);
    }
    if (!logstoreDir.isDirectory()) {
      throw new ConfigException("Log sotre dir is not a directory: " + logstoreDirText);
    }
    eCfg.logstoreDir = logstoreDir;
  }

  /**
   * Required db directory. A relative path is joined to the config directory, and the directory is
   * created if it does not exist.
   */
  private static void parseDbDir(EngineConfig eCfg, File dir, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    String dbDirText = Tools.getElementText(root, "dbdir");
    if (dbDirText != null) {
      dbDirText = dbDirText.trim();
    }
    if (dbDirText == null || "".equals(dbDirText)) {
      throw new ConfigException("Db directory must be set!");
    }
    File dbDir = new File(dbDirText);
    if (!dbDir.isAbsolute()) {
      dbDir = new File(dir, dbDirText);
    }
    if (!dbDir.exists() && !dbDir.mkdirs()) {
      throw new ConfigException("Cannot create db directory: " + dbDirText);
    }
    if (!dbDir.isDirectory()) {
      throw new ConfigException("Db dir is not a directory: " + dbDirText);
    }
    eCfg.dbDir = dbDir;
  }

  /**
   * Optional block, but once a db element is present, all three attributes must be non-blank after
   * trimming. Each value is stored trimmed, so surrounding spaces in the password are dropped.
   */
  private static void parseDb(EngineConfig eCfg, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    Element dbElement = Tools.getElement(root, "db", false);
    if (dbElement != null) {
      Attr nameAttr = dbElement.getAttributeNode("name");
      String nameText;
      // The assignment inside the condition runs only when the attribute exists, so nameText is
      // always set when the throw is skipped.
      if (nameAttr == null || nameAttr.getValue() == null || "".equals(nameText = nameAttr.getValue().trim())) {
        throw new ConfigException("Db name must be set!");
      }
      eCfg.dbName = nameText;
      Attr userAttr = dbElement.getAttributeNode("user");
      String userText;
      if (userAttr == null || userAttr.getValue() == null || "".equals(userText = userAttr.getValue().trim())) {
        throw new ConfigException("Db user must be set!");
      }
      eCfg.dbUser = userText;
      Attr passwordAttr = dbElement.getAttributeNode("password");
      String passwordText;
      if (passwordAttr == null ||
          passwordAttr.getValue() == null ||
          "".equals(passwordText = passwordAttr.getValue().trim())) {
        throw new ConfigException("Db password must be set!");
      }
      eCfg.dbPassword = passwordText;
    }
  }

  /**
   * Optional. A blank or missing element keeps the existing thread count; a given value must be 1
   * to 16 inclusive, so "0" and "17" are both rejected.
   */
  private static void parseNumOfProcThreads(EngineConfig eCfg, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    Element noptElement = Tools.getElement(root, "numofprocthreads", false);
    if (noptElement != null) {
      String noptText = noptElement.getTextContent();
      if (noptText == null) return;
      noptText = noptText.trim();
      if ("".equals(noptText)) {
        return;
      }
      try {
        int nopt = Integer.parseInt(noptText);
        if (nopt < 1) {
          throw new ConfigException("Number of processor threads must be a positive integer!");
        }
        if (nopt > 16) {
          throw new ConfigException("Number of processor threads must be not greather than 16!");
        }
        eCfg.numOfProcThreads = nopt;
      } catch (NumberFormatException e) {
        throw new ConfigException("Number of processor threads must be a number!");
      }
    }
  }

  /**
   * Required reports directory, trimmed, made absolute against the config directory and created if
   * missing.
   */
  private static void parseReportsDir(EngineConfig eCfg, File dir, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    String reportsDirText = Tools.getElementText(root, "reportsdir");
    if (reportsDirText != null) {
      reportsDirText = reportsDirText.trim();
    }
    if (reportsDirText == null || "".equals(reportsDirText)) {
      throw new ConfigException("Reports directory must be set!");
    }
    File reportsDir = new File(reportsDirText);
    if (!reportsDir.isAbsolute()) {
      reportsDir = new File(dir, reportsDirText);
    }
    if (!reportsDir.exists() && !reportsDir.mkdirs()) {
      throw new ConfigException("Cannot create reports directory: " + reportsDirText);
    }
    if (!reportsDir.isDirectory()) {
      throw new ConfigException("Reports dir is not a directory: " + reportsDirText);
    }
    eCfg.reportsDir = reportsDir;
  }

  /**
   * Reads the element as optional but then demands a non-blank value, so a missing element and an
   * empty one give the same "must be set" error.
   */
  private static void parseCollectorDir(EngineConfig eCfg, File dir, Document document) throws ConfigException {
    Element root = document.getDocumentElement();

    Element collectorDirElement = Tools.getElement(root, "collectordir", false);
    String collectorDirText = null;
    if (collectorDirElement != null) {
      collectorDirText = collectorDirElement.getTextContent();
    }
    // The trimmed text is written back inside the condition, so the path below and the
    // deprecated-property check both see the trimmed value.
    if (collectorDirText == null || "".equals(collectorDirText = collectorDirText.trim())) {
      throw new ConfigException("Collectors directory must be set!");
    }
    File collectorDir = new File(collectorDirText);
    if (!collectorDir.isAbsolute()) {
      collectorDir = new File(dir, collectorDirText);
    }
    if (!collectorDir.exists() && !collectorDir.mkdirs()) {
      throw new ConfigException("Cannot create collector directory: " + collectorDirText);
    }
    if (!collectorDir.isDirectory()) {
      throw new ConfigException("Collectors dir is not a directory: " + collectorDirText);
    }
    eCfg.collectorDir = collectorDir;

    // Receives the configured text, not the resolved directory, and runs only after the directory
    // has been created and stored.
    DeprecatedSystemProperties.checkCollectorDirProp(collectorDirText);
  }
  
  /**
   * Required hosts directory, trimmed and resolved against the config directory when relative; it
   * is created when missing and rejected when it is not a directory.
   */
  private static void parseHostsDir(EngineConfig eCfg, File dir, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    String hostsDirText = Tools.getElementText(root, "hostsdir");
    if (hostsDirText != null) {
      hostsDirText = hostsDirText.trim();
    }
    if (hostsDirText == null || "".equals(hostsDirText)) {
      throw new ConfigException("Hosts directory must be set!");
    }
    File hostsDir = new File(hostsDirText);
    if (!hostsDir.isAbsolute()) {
      hostsDir = new File(dir, hostsDirText);
    }
    if (!hostsDir.exists() && !hostsDir.mkdirs()) {
      throw new ConfigException("Cannot create hosts directory: " + hostsDirText);
    }
    if (!hostsDir.isDirectory()) {
      throw new ConfigException("Hosts dir is not a directory: " + hostsDirText);
    }
    eCfg.hostsDir = hostsDir;
  }

  /**
   * Each rolling setting starts as null to mean "not given". Only after the optional block are the
   * nulls replaced with defaults, so a blank element and a missing element behave the same.
   */
  private static void parseRollingConfig(EngineConfig eCfg, Document document) throws ConfigException {
    String indexRollingFreqStr = null;
    RollingFreq indexRollingFreq = null;
    Integer indexDocNumLimit = null;
    Integer rawEntryNumLimit = null;
    String rawFileSizeThresholdStr = null;
    Long rawFileSizeThreshold = null;
    Element rcElement = Tools.getElement(document.getDocumentElement(), "rollingconfig", false);
    if (rcElement != null) {
      Element irfElement = Tools.getElement(rcElement, "indexrollingfreq", false);
      if (irfElement != null) {
        String irfText = irfElement.getTextContent();
        if (irfText != null) {
          irfText = irfText.trim();
          if (!"".equals(irfText)) {
            // Frequency codes are exact and case-sensitive: "1h", "12h", "24h", "w" and "m". "1H"
            // or "daily" throw.
            if ("1h".equals(irfText)) indexRollingFreq = new RollingFreqImpls.Hourly();
            else if ("12h".equals(irfText)) indexRollingFreq = new RollingFreqImpls.HalfDaily();
            else if ("24h".equals(irfText)) indexRollingFreq = new RollingFreqImpls.Daily();
            else if ("w".equals(irfText)) indexRollingFreq = new RollingFreqImpls.Weekly();
            else if ("m".equals(irfText)) indexRollingFreq = new RollingFreqImpls.Monthly();
            else throw new ConfigException("Bad indexrollingfreq value: " + irfText);
            // The raw text is kept only when a code matched, for the deprecated-property check at
            // the end.
            indexRollingFreqStr = irfText;
          }
        }
      }
  
      Element idnlElement = Tools.getElement(rcElement, "indexdocnumlimit", false);
      if (idnlElement != null) {
        String idnlText = idnlElement.getTextContent();
        if (idnlText != null) {
          idnlText = idnlText.trim();
          if (!"".equals(idnlText)) {
            try {
              // Parsed as a long so that values beyond the int range are reported as a range error
              // before the cast. For example, "3000000000" exceeds 2147483647 and is rejected,
              // while "0" fails the lower bound of 1.
              long idnl = Long.parseLong(idnlText);
              if (idnl < 1) {
                throw new ConfigException("Rolling config 'indexdocnumlimit' must be not less than 1!");
              }
              if (idnl > Integer.MAX_VALUE) {
                throw new ConfigException("Rolling config 'indexdocnumlimit' must be not greather than " + Integer.MAX_VALUE);
              }
              indexDocNumLimit = (int) idnl;
            } catch (NumberFormatException e) {
              throw new ConfigException("Rolling config 'indexdocnumlimit' must be a number!");
            }
          }
        }
      }
  
      Element renlElement = Tools.getElement(rcElement, "rawentrynumlimit", false);
      if (renlElement != null) {
        String renlText = renlElement.getTextContent();
        if (renlText != null) {
          renlText = renlText.trim();
          if (!"".equals(renlText)) {
            try {
              // Same long-then-int parse as indexdocnumlimit, but 0 is allowed here.
              long renl = Long.parseLong(renlText);
              if (renl < 0) {
                throw new ConfigException("Rolling config 'rawentrynumlimit' must be not less than 0!");
              }
              if (renl > Integer.MAX_VALUE) {
                throw new ConfigException("Rolling config 'rawentrynumlimit' must be not greather than " + Integer.MAX_VALUE);
              }
              rawEntryNumLimit = (int) renl;
            } catch (NumberFormatException e) {
              throw new ConfigException("Rolling config 'rawentrynumlimit' must be a number!");
            }
          }
        }
      }

      Element rfstElement = Tools.getElement(rcElement, "rawfilesizethreshold", false);
      if (rfstElement != null) {
        String rfstText = rfstElement.getTextContent();
        if (rfstText != null) {
          rfstText = rfstText.trim();
          if (!"".equals(rfstText)) {
            try {
              // The text goes through OptionUtils.toSize, and the result must be 0 to
              // Integer.MAX_VALUE even though it is stored as a Long. The original text is kept
              // for the deprecated-property check.
              long rfst = OptionUtils.toSize(rfstText);
              if (rfst < 0) {
                throw new ConfigException("Rolling config 'rawfilesizethreshold' must be not less than 0!");
              }
              if (rfst > Integer.MAX_VALUE) {
                throw new ConfigException("Rolling config 'rawfilesizethreshold' must be not greather than " + Integer.MAX_VALUE);
              }
              rawFileSizeThreshold = rfst;
              rawFileSizeThresholdStr = rfstText;
            } catch (NumberFormatException e) {
              throw new ConfigException("Rolling config 'rawfilesizethreshold' must be a number!");
            }
          }
        }
      }
    }
  
    // Defaults when unset: the frequency comes from RollingCfg.createDefaultRollingFreq, the index
    // document limit is 10000000, and both raw limits are 0.
    if (indexRollingFreq == null) indexRollingFreq = RollingCfg.createDefaultRollingFreq();
    if (indexDocNumLimit == null) indexDocNumLimit = 10000000;
    if (rawEntryNumLimit == null) rawEntryNumLimit = 0;
    if (rawFileSizeThreshold == null) rawFileSizeThreshold = 0L;

    eCfg.rollingCfg = new RollingCfg(indexRollingFreq, indexDocNumLimit, rawEntryNumLimit, rawFileSizeThreshold);

    // When no frequency code was given, "24h" is what the deprecated-property check receives,
    // whatever createDefaultRollingFreq returned.
    if (indexRollingFreqStr == null) indexRollingFreqStr = "24h";
    if (rawFileSizeThresholdStr == null) rawFileSizeThresholdStr = String.valueOf(0L);

    // The frequency and size are passed as the configured text, but the two counts are passed as
    // decimal ints, so a configured "0100" reaches this check as "100".
    DeprecatedSystemProperties.checkRollingCfgProps(indexRollingFreqStr, String.valueOf(indexDocNumLimit), String.valueOf(rawEntryNumLimit), rawFileSizeThresholdStr);
  }

  /**
   * Required. The text is not trimmed before parsing, so it must carry no surrounding whitespace,
   * which java.net.URI rejects as illegal characters.
   */
  private static void parseEndpointURI(EngineConfig eCfg, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    String endpointURIText = Tools.getElementText(root, "endpointURI");
    if (endpointURIText == null) {
      throw new ConfigException("endpointURI must be set!");
    }
    try {
      eCfg.endpointURI = new URI(endpointURIText);
    } catch (URISyntaxException e) {
      throw new ConfigException("Bad endpointURI URI: " + endpointURIText, e);
    }
  }

  /**
   * Required. It is stored trimmed, so whitespace around the key in the XML is not part of the
   * value.
   */
  private static void parseAuthKey(EngineConfig eCfg, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    String authkeyText = Tools.getElementText(root, "authkey");
    if (authkeyText != null) {
      authkeyText = authkeyText.trim();
    }
    if (authkeyText == null || "".equals(authkeyText)) {
      throw new ConfigException("authkey must be set!");
    }
    eCfg.authKey = authkeyText;
  }

  private static void parseSmtp(EngineConfig eCfg, Document document) throws ConfigException {
    Element root = document.getDocumentElement();
    Element smtpElement = Tools.getElement(root, "smtp");
    // disabled defaults to "false". Boolean.parseBoolean is true only for "true" in any letter
    // case, so "yes" or "1" leave mail enabled. When disabled, eCfg.mailer is not touched.
    String disabledString = Tools.getAttribute(smtpElement, "disabled", "false");
    boolean disabled = Boolean.parseBoolean(disabledString);
    if (disabled) {
      return;
    }
    // The property children of the smtp element become the Properties given to Mailer.create.
    Properties props = parseProperties(smtpElement);
    eCfg.mailer = Mailer.create(props);
  }

  /**
   * Collects key and value attributes from direct property children, skipping other elements.
   * Properties.setProperty replaces earlier entries, so with two property elements keyed "host",
   * the later value wins.
   */
  private static Properties parseProperties(Element element) throws ConfigException {
    Properties props = new Properties();
    NodeList childrens = element.getChildNodes();
    for (int i = 0; i < childrens.getLength(); i++) {
      Node child = childrens.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) continue;
      if (!"property".equals(child.getLocalName())) continue;
      Element property = (Element) child;
      String key = Tools.getAttribute(property, "key");
      String value = Tools.getAttribute(property, "value");

      props.setProperty(key, value);
    }

    return props;
  }

  private EngineConfigParser() {
  }

}
