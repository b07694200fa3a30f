/*
 * Runs report jobs on one Timer plus separate generation threads. initReports reloads active
 * reports at startup, and requests arrive through initReportJob followed by add. add starts NOW
 * jobs at once, except reloaded ones. It schedules ONCE jobs that are still in the future, and it
 * schedules SCHEDULED jobs for their next slot. When a timer task fires, start launches generation
 * on a new thread. For SCHEDULED jobs it then schedules the following slot, so repetition is a
 * chain of one-shot tasks. The jobs map and the processing flag, guarded by the timer lock, are
 * shared by callers, the timer thread and shutDown.
 */
package com.zalrevan.engine.reporter;

import com.zalrevan.engine.config.EngineConfig;
import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.db.ReportPService;
import com.zalrevan.engine.util.ThreadController;
import com.zalrevan.engine.ws.common.Report;
import com.zalrevan.engine.ws.common.ReportDefinition;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ReportJobMgr {
	private static final Logger LOG = Logger.getLogger(ReportJobMgr.class);
	/**
	 * A single background thread runs all tasks one after another, so start is called on this
	 * thread for timed jobs.
	 */
	private final Timer timer = new Timer("ReportExecTimer");
	/**
	 * Cleared only by shutDown under the timer lock; afterwards schedule and start launch nothing.
	 */
	private volatile boolean processing = true;
	private final ReportGenerator reportGen;
	/**
	 * Tracks generation threads so shutDown can wait for those already started.
	 */
	private final ThreadController tCtrllr = new ThreadController();
	/**
	 * Map<ReportId, ReportJob>
	 * All active report jobs with {@code ONCE} and {@code SCHEDULED} execution type. 
	 */
	private final Map<Integer, ReportJob> jobs = new ConcurrentHashMap<Integer, ReportJob>();

	public ReportJobMgr(ReportGenerator reportGen) {
		this.reportGen = reportGen;
	}

	/**
	 * Reads every stored report, skips inactive ones, and logs and skips any whose definition is
	 * no longer in the config.
	 */
	public void initReports(EngineConfig eCfg) {
		ReportPService rps = new ReportPService();
		List<Report> reports = rps.getReports(null);
		for (Report r : reports) {
			if (r.isActive()) {
				String rdId = r.getUuid();
				ReportDefinition reportDef = eCfg.getReportDefinition(rdId);
				if (reportDef == null) {
					LOG.error("Unable to init Report(" + r.getId() + "), ReportDef(" + rdId + ") is missing!");
				} else {
					ReportJob rJob = new ReportJob();
					initReportJob(rJob, reportDef, r.getRunOption(), r.getScheduledTime()
							, r.getRepeat(), r.getDateRange(), r.getTimeZone()
							, r.getCustomFrom(), r.getCustomTo(), r.getContentType(), r.getEmail());
					// initReportJob does not set the id, and add keys the jobs map by it, so it
					// must be assigned before add.
					rJob.reportId = r.getId();
					// loaded=true keeps a stored NOW report from running again at each startup.
					add(rJob, /*loaded=*/true);
				}
			}
		}
	}

	/**
	 * Initializes the {@code rJob}
	 * 
	 * @return 0 init done with no error
	 *         -1 no reportDef is provided 
	 *         -2 unknown runOption value
	 *         -3 invalid dateRange+customFrom+customTo value
	 *         -4 invalid scheduledTime
	 *         -5 unknown repeat value
	 *         -6 provided timeZone value is not in the reduced list of time zones (StaticCfg.getTimeZonesIDs())
	 */
	public int initReportJob(ReportJob rJob, ReportDefinition reportDef
			, String runOption, Long scheduledTime, String repeat
			, String dateRange  , String timeZone
			, Long customFrom, Long customTo, String contentType
			, String emails) {
		
		// The checks run in a fixed order: definition, time zone, date range, run option, repeat.
		// The first failure returns its code and leaves rJob partly filled.
		if (reportDef == null) {
			LOG.error("ReportDefinition is null");
			return -1; // internal error
		}
		rJob.reportDef = reportDef;
		
		TimeZone tzObj = null;
		// A null time zone is passed on as null to DateRangeCalculator.create.
		if (timeZone != null) {
			if (!StaticCfg.getTimeZonesIDs().contains(timeZone)){
				LOG.error("timezone is not in reduced list : " + timeZone);
				return -6;
			}
			tzObj = TimeZone.getTimeZone(timeZone);
		}
		DateRangeCalculator drc = DateRangeCalculator.create(dateRange, tzObj, customFrom, customTo);
		if (drc == null) {
			LOG.error("invalid dateRange+customFrom+customTo value: " 
					+ dateRange + " " + customFrom + " " + customTo);
			return -3;
		}
		rJob.drc = drc;
		// contentType is upper-cased directly, so it must not be null here.
		rJob.contentType = contentType.toUpperCase();
		rJob.emails = emails;
		
		if ("now".equalsIgnoreCase(runOption)) {
			rJob.exec = ReportJob.Exec.NOW;
		} else if ("once".equalsIgnoreCase(runOption) 
				|| "scheduled".equalsIgnoreCase(runOption)) {
			// ONCE and SCHEDULED both need a non-negative time. For SCHEDULED it is the reference
			// from which calcNextScheduleTime derives every later slot.
			if (scheduledTime == null || scheduledTime < 0) {
				LOG.error("invalid scheduledTime value: " 
						+ scheduledTime);
				return -4;
			}
			rJob.scheduledTime = scheduledTime;
			if ("once".equalsIgnoreCase(runOption)) {
				rJob.exec = ReportJob.Exec.ONCE;
			} else {
				rJob.exec = ReportJob.Exec.SCHEDULED;
				ReportJob.RepFreq repFreq;
				// repeat is read only for SCHEDULED; NOW and ONCE ignore it.
				if ("daily".equalsIgnoreCase(repeat)) {
					repFreq = ReportJob.RepFreq.DAILY;
				} else if ("weekly".equalsIgnoreCase(repeat)) {
					repFreq = ReportJob.RepFreq.WEEKLY;
				} else if ("monthly".equalsIgnoreCase(repeat)) {
					repFreq = ReportJob.RepFreq.MONTHLY;
				} else {
					LOG.error("unknown repeat value: " + repeat);
					return -5;
				}
				rJob.repFreq = repFreq;
			}
		} else {
			LOG.error("unkown runOption value: " + runOption);
			return -2;
		}
		
		return 0;
	}

	/**
	 * Add the {@code rJob} for processing.
	 * 
	 * @param loaded true if it's invoked by initReports
	 */
	public void add(ReportJob rJob, boolean loaded) {
		// NOW jobs never enter the jobs map, so updateReportJob cannot reach them.
		if (rJob.exec == ReportJob.Exec.NOW) {
			if (!loaded) {
				start(rJob);
			}
		} else if (rJob.exec == ReportJob.Exec.ONCE) {
			long now = System.currentTimeMillis();
			// A ONCE job whose time has already passed, for example when reloaded after a restart,
			// is neither stored nor run.
			if (rJob.scheduledTime > now) {
				jobs.put(rJob.reportId, rJob);
				ReportJobExecTask task = new ReportJobExecTask(rJob);
				schedule(task, new Date(rJob.scheduledTime));
			}
		} else if (rJob.exec == ReportJob.Exec.SCHEDULED) {
			// Stored before scheduling so updateReportJob can swap its definition before any run.
			jobs.put(rJob.reportId, rJob);
			long now = System.currentTimeMillis();
			// schedule the task for the next schedule time
			scheduleFollowingScheduled(rJob, now);
		}
	}
	
	/**
	 * Calculate the next schedule time for the ReportJob task
	 * and schedule it.
	 */
	private void scheduleFollowingScheduled(ReportJob rJob, long start) {
		// For DAILY with scheduledTime at 09:30 GMT: start 08:00 gives 09:30 the same day, and
		// start 10:00 gives 09:30 the next day. A start exactly at 09:30 also moves to the next
		// day.
		long nst = ReportJob.calcNextScheduleTime(rJob.repFreq
				, start, rJob.scheduledTime);
		ReportJobExecTask rjeTask = new ReportJobExecTask(rJob);
		schedule(rjeTask, new Date(nst));		
	}

	private void schedule(ReportJobExecTask rjeTask, Date date) {
		// The lock with the processing check keeps tasks from being added after shutDown cancelled
		// the timer, since a cancelled Timer rejects new tasks with IllegalStateException.
		synchronized (timer) {
			if (processing) {
				timer.schedule(rjeTask, date);
			}
		}
	}

	/**
	 * Only thread creation is guarded by processing. The map cleanup and rescheduling below run
	 * either way, and rescheduling itself drops the task once processing is false.
	 */
	private void start(ReportJob rJob) {
		synchronized (timer) {
			if (processing) {
				ReportGenExecutor rge = new ReportGenExecutor(rJob);
				tCtrllr.addAndStartThread(rge.getName(), rge);
			}
		}
		
		// A ONCE job has no further run, so it leaves the map after being started.
		if (rJob.exec == ReportJob.Exec.ONCE) {
			jobs.remove(rJob.reportId);
		} else if (rJob.exec == ReportJob.Exec.SCHEDULED) {
			try {
				// ensure ite is always at least next millisecond, 
				//   so to not schedule a task for the current time
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
			// Taken after the sleep so the next slot is computed from a time strictly after the
			// one that just fired.
			long now = System.currentTimeMillis();
			// schedule the task for the next schedule time
			scheduleFollowingScheduled(rJob, now);
		}
	}

	/**
	 * A repeated call skips the cancel but still waits for the threads.
	 */
	public void shutDown() {
		LOG.info("Stopping report management");
		synchronized (timer) {
			if (processing) {
				processing = false;
				timer.cancel();
				timer.purge();
			}
		}

		// Waiting happens outside the lock so generation threads and timer callers are not blocked
		// by it.
		tCtrllr.waitForAll();
		LOG.info("Report management stopped");
	}

	/**
	 * One-shot task: each scheduled run gets a fresh instance, which calls start on the timer
	 * thread.
	 */
	private class ReportJobExecTask extends TimerTask {
		private final ReportJob rJob;

		public ReportJobExecTask(ReportJob rJob) {
			this.rJob = rJob;
		}

		@Override
		public void run() {
			start(rJob);
		}
	}

	/**
	 * Replaces the definition of a ONCE or SCHEDULED job still in the map. The volatile field lets
	 * the next run, on another thread, see the new definition.
	 */
	public void updateReportJob(int reportId, ReportDefinition reportDef) {
		ReportJob rJob = jobs.get(reportId);
		if (rJob != null) {
			rJob.reportDef = reportDef;
		}
	}

	private class ReportGenExecutor implements Runnable {
		private final ReportJob rJob;

		public ReportGenExecutor(ReportJob rJob) {
			this.rJob = rJob;
		}

		public String getName() {
			// Thread name from the current milliseconds and the definition id.
			return "ReportGenExecutor" + System.currentTimeMillis() + "(" + rJob.reportDef.getId() + ")";
		}
		
		@Override
		public void run() {
			// The range is computed from the time the thread actually runs, not from the scheduled
			// slot.
			long start = System.currentTimeMillis();
			DateRange range = rJob.drc.calc(start);
			ReportJobMgr.this.reportGen.generate(rJob, start, range);
		}
	}
	
}
