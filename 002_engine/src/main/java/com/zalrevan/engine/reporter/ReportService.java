/*
 * Handles report requests. setReportJob validates the parameters through
 * ReportJobMgr.initReportJob, stores the report, and hands the job to the manager only once it has
 * a stored id. getReportFile serves a generated file by history id from the reports directory.
 * modifyReportJob pushes an edited definition to live jobs built from it.
 */
package com.zalrevan.engine.reporter;

import com.zalrevan.engine.db.ReportPService;
import com.zalrevan.engine.ws.common.Report;
import com.zalrevan.engine.ws.common.ReportDefinition;
import com.zalrevan.engine.ws.common.ReportHistory;
import com.zalrevan.engine.ws.result.ReportResult;
import com.zalrevan.engine.ws.result.Result;

import java.io.File;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.log4j.Logger;

public class ReportService {
	private static final Logger LOG = Logger.getLogger(ReportService.class);
	
	private final File reportsDir;
	private final ReportJobMgr rjMgr;
	
	public ReportService(File reportsDir, ReportJobMgr rjMgr) {
		this.reportsDir = reportsDir;
		this.rjMgr = rjMgr;
	}
	
	public Result setReportJob(ReportDefinition reportDef
			, String runOption, Long scheduledTime, String repeat
			, String dateRange  , String timeZone
			, Long customFrom, Long customTo
			, String contentType, String emails) {
		Result result = new Result();
		
		ReportJob rJob = new ReportJob();
		int status = rjMgr.initReportJob(rJob, reportDef, runOption, scheduledTime, repeat
				, dateRange, timeZone, customFrom, customTo, contentType, emails);
		// Validation runs before any database write, so a rejected request stores nothing and
		// returns the codes -1 to -6.
		if(status < 0) {
			result.setStatus(status);
			return result;
		}
		
		ReportPService rps = new ReportPService();
		// NOW reports are stored with no scheduled time.
		Integer rid = rps.storeReport(rJob.reportDef.getId()
				, runOption
				, (rJob.exec == ReportJob.Exec.NOW ? null : scheduledTime)
				, repeat
				, dateRange
				, timeZone
				, customFrom, customTo
				, contentType
				, emails);
		
		// The job needs its stored id because the manager keys jobs by it and generation records
		// history under it. -7 marks a failed store.
		if (rid != null) {
			rJob.reportId = rid;
			rjMgr.add(rJob, /*loaded=*/false);
		} else {
			LOG.error("cannot get report id");
			result.setStatus(-7); // internal error
		}
		
		return result;
	}

	public ReportResult getReportFile(int reportHistoryId) {
		ReportResult result = new ReportResult();
		ReportPService rps = new ReportPService();
		ReportHistory history = rps.getReportHistory(reportHistoryId);
		// An unknown history id yields a result with no file fields set.
		if(history != null) {
			String fileName = history.getReportPath();
			File file = new File(reportsDir, fileName);
			// The content type comes from the file-name suffix: names ending in "csv" are served
			// as text/plain, and all others as PDF.
			if (fileName.endsWith("csv")) {
				result.setFileContentType("text/plain");
			} else {
				result.setFileContentType(PdfGenerator.PDF_CONTENT_TYPE);
			}
			result.setFileName(fileName);
			result.setFileContent(new DataHandler(new FileDataSource(file)));
		}
		return result;
	}
	
	/**
	 * Modifies the data in report job according the 
	 * modified report definition.  
	 */
	public void modifyReportJob(ReportDefinition reportDef) {
		ReportPService rps = new ReportPService();
		// Lists reports built from this definition. Only those still in the manager's jobs map
		// actually change.
		List<Report> reports = rps.getReports(reportDef.getId());
		for(Report report : reports) {
			rjMgr.updateReportJob(report.getId(), reportDef);
		}
	}

}
