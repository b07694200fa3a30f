package com.zalrevan.engine;

import com.zalrevan.engine.ais.ISDirMaintainer;
import com.zalrevan.engine.ais.IndexController;
import com.zalrevan.engine.ais.IndexService;
import com.zalrevan.engine.ais.LogArchiver;
import com.zalrevan.engine.ais.RollingCfg;
import com.zalrevan.engine.ais.TaskEnvManager;
import com.zalrevan.engine.collector.CollectorManager;
import com.zalrevan.engine.collector.InternalCollector;
import com.zalrevan.engine.config.EngineConfig;
import com.zalrevan.engine.config.EngineConfigParser;
import com.zalrevan.engine.db.DbMaintainer;
import com.zalrevan.engine.db.EDerby;
import com.zalrevan.engine.db.StatisticPService;
import com.zalrevan.engine.eventer.Eventer;
import com.zalrevan.engine.process.LogQueue;
import com.zalrevan.engine.process.ProcessManager;
import com.zalrevan.engine.reporter.ReportGenerator;
import com.zalrevan.engine.reporter.ReportJobMgr;
import com.zalrevan.engine.reporter.ReportService;
import com.zalrevan.engine.statistic.StatisticService;
import com.zalrevan.engine.statmem.StatMem;
import com.zalrevan.engine.util.Audit;
import com.zalrevan.engine.util.DepChecker;
import com.zalrevan.engine.util.Md5;
import com.zalrevan.engine.ws.ZalreVanAuthSoap;
import com.zalrevan.engine.ws.ZalreVanSoap;
import com.zalrevan.engine.wsm.WsManager;

import java.io.File;

/**
 * Class with responsibility for managing ZalreVan Engine lifecycle.
 */
public class Engine
{

    /** Statistic memory.                                                 */
    private StatMem statMem;
    /** Process manager.                                                  */
    private ProcessManager pMgr;
    /** Task environment manager.                                         */
    private TaskEnvManager teMgr;
    /** Internal input log queue.                                         */
    private LogQueue logQueue;
    /** Collector manager.                                                */
    private CollectorManager cMgr;
    /** Log archiver.                                                     */
    private LogArchiver archiver;
    /** Reports job manager.                                              */
    private ReportJobMgr rjMgr;
    /** Web service manager.                                              */
    private WsManager wsm;

    /**
     * Initializes Engine. Constructs and configures Engine instances.
     *
     * @param cfgFile   Engine's configuration file.
     *
     * @throws Exception    if any exceptional situation occurs.
     */
    public void init(File cfgFile) throws Exception
    {
        // Runs before the config is parsed or the database opened, so the engine fails early if a
        // dependency check throws.
        DepChecker.check();
        //Parsing Engine config file.
            EngineConfig eCfg = EngineConfigParser.parse(cfgFile);
            //initializing java DB
            EDerby.init(
                    eCfg.getDbDir(),
                    eCfg.getDbName(),
                    eCfg.getDbUser(),
                    eCfg.getDbPassword());
            // Needs EDerby.init above; the database must be open before it is checked.
            DbMaintainer.check();
            //checking required directories
            ISDirMaintainer.check(eCfg.getIndexDir(), eCfg.getLogstoreDir());
            //initializing logger
            Audit.initLogger();
            //internal ZalreVan queue
            logQueue = new LogQueue(eCfg.getInternalQueueCapacity());
            // The eventer writes into the queue, so logQueue must exist before this call.
            Audit.initEventer(logQueue);
            //statistic
                StatisticPService sps = new StatisticPService();
                // StatMem and StatisticService share one StatisticPService, so both use the same
                // persistence.
                statMem = new StatMem(sps);
                StatisticService sService = new StatisticService(statMem, sps);
                // Statistic definitions load before any processing thread starts, which happens
                // only in start().
                sService.initStats(eCfg.getStatisticDefinitions());
            //MD5 digest
            Md5.init();
            //Index Service
                IndexController iCtrllr = new IndexController(eCfg.getIndexDir());
                teMgr = new TaskEnvManager();
                // Index directories attach to the task environment manager before IndexService and
                // LogArchiver use it.
                iCtrllr.attachAll(teMgr);
                IndexService iService = new IndexService(iCtrllr, teMgr, eCfg.getLogstoreDir());
            //collector manager
            cMgr = new CollectorManager();
            // init takes the shared queue before collectors are registered, so registered
            // collectors have a queue to feed.
            cMgr.init(eCfg, logQueue);
            cMgr.regCollectors(eCfg.getCollectorConfigs());
            // The internal collector feeds the same queue as external collectors; Eventer below
            // hands its events in through it.
            InternalCollector iColl = new InternalCollector(logQueue);
            //report generator and job manager
                ReportGenerator reportGen =
                        new ReportGenerator(eCfg.getReportsDir(), iService, eCfg, sService);
                rjMgr = new ReportJobMgr(reportGen);
                // Report jobs are set up here, and rjMgr is the first thing stopped in shutDown.
                rjMgr.initReports(eCfg);
                ReportService rService = new ReportService(eCfg.getReportsDir(), rjMgr);
            //eventing
                Eventer eventer = new Eventer(iColl, eCfg.getMailer());
                eventer.initEvents(eCfg);
            //log archiver
                RollingCfg rollingCfg = eCfg.getRollingCfg();
                // Shares iCtrllr and teMgr with IndexService, so archiving and searching see the
                // same indexes.
                archiver   = new LogArchiver(
                        iCtrllr,
                        eCfg.getWriterConfig(),
                        eCfg.getLogstoreDir(),
                        teMgr,
                        rollingCfg);
            //process manager
                pMgr        =
                        new ProcessManager(
                                eCfg.getNumOfProcThreads(),
                                logQueue,
                                archiver,
                                sService,
                                eventer );
            //web service
            ZalreVanSoap zalrevanSoap = new ZalreVanSoap();
            // The SOAP facade gets the services built above, so it must come after all of them.
            zalrevanSoap.init(eCfg, iService, cMgr, sService, eventer, rService);
            ZalreVanAuthSoap zalrevanAuthSoap = new ZalreVanAuthSoap();
            zalrevanAuthSoap.setLs(logQueue);
            // The auth endpoint takes the configured auth key, the shared queue and the process
            // manager.
            zalrevanAuthSoap.setAk(eCfg.getAuthKey());
            zalrevanAuthSoap.setPm(pMgr);
            wsm         = new WsManager(
                    zalrevanSoap,
                    zalrevanAuthSoap,
                    eCfg.getEndpointURI() );
    }

    /**
     * Starts all the Engine's subcomponents.
     */
    public void start()
    {
        // Endpoints are published before processing and collection start; incoming logs wait in
        // logQueue until pMgr runs.
        wsm.publishEps();
        // Processing starts before collectors, so the queue is drained once collectors begin to
        // fill it.
        pMgr.start();
        cMgr.start();
    }

    /**
     * Shuts down all the Engine's subcomponents.
     */
    public void shutDown()
    {
        //shut down report job manager
        rjMgr.shutDown();
        //stop ws endpoints
        wsm.stopEps();
        //stop collectors
        cMgr.stop();
        // Runs after collectors stop, so nothing refills the queue; queued logs are dropped, not
        // processed.
        logQueue.purge();
        //stop process manager
        pMgr.stop();
        //stop log archiver
        archiver.shutDown();
        //stop statistic memory
        statMem.shutDown();
        //stop task environment manager
        teMgr.shutDown();
        //shut down java DB
        EDerby.shutDown();
    }

}
