/*
 * Builds one report file for a job and emails it. generate unpacks a ReportJob into doGenerate,
 * which names the file, stores a history row, writes the file with the CSV or PDF generator, and
 * then records the end time and status on that row. The mail step runs only after the file was
 * written without an exception. It goes to each comma-separated address that passes validation,
 * with the file attached.
 */
package com.zalrevan.engine.reporter;

import com.zalrevan.engine.ais.IndexService;
import com.zalrevan.engine.config.EngineConfig;
import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.db.ReportPService;
import com.zalrevan.engine.statistic.StatisticService;
import com.zalrevan.engine.util.DF;
import com.zalrevan.engine.util.EmailValidator;
import com.zalrevan.engine.ws.common.ReportDefinition;

import java.io.File;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Logic of report generation.
 */
public class ReportGenerator {
	private static final Logger LOG = Logger.getLogger(ReportGenerator.class);
	/**
	 * Directory that every generated file is written into; the history row keeps only the bare
	 * file name.
	 */
	private final File reportsDir;
	private final IndexService iService;
	private final EngineConfig eCfg;
	private final StatisticService sService;
	
	public ReportGenerator(File reportsDir, IndexService iService, EngineConfig eCfg, StatisticService sService) {
		this.reportsDir = reportsDir;
		this.iService = iService;
		this.eCfg = eCfg;
		this.sService = sService;
	}

	/**
	 * start is the generation time, used both for the file-name stamp and the history start; range
	 * is the period the report covers.
	 */
	public void generate(ReportJob rJob, long start, DateRange range) {
		doGenerate(rJob.reportId, rJob.reportDef, rJob.exec, rJob.contentType, rJob.emails, start, range);
	}
	
	/**
	 * Do the generation and store details in DB.
	 */
	private void doGenerate(int reportId, ReportDefinition reportDef
			, ReportJob.Exec exec, String contentType, String emails, long start, DateRange range) {
		String gmt2f = DF.gmtStamp(start);
		String extension;
		// Any content type other than "CSV" (ignoring case), including null, produces a PDF.
		if ("CSV".equalsIgnoreCase(contentType)) {
			extension = ".csv";
		} else {
			extension = ".pdf";
		}
		// For example, definition id "sales", report id 7 and CSV give "sales_7_<GMT stamp of
		// start>.csv", so runs of one report differ by their stamp.
		String fileName = reportDef.getId() + "_" + reportId + "_" + gmt2f + extension;

		ReportPService rps = new ReportPService();
		// The row is stored before generation, so a run that fails still leaves history. A null id
		// makes the later update skip.
		Integer rhid = rps.storeReportHistory(reportId, reportDef.getId(), start
				, null, null, range.from, range.to, fileName);
		File file = new File(reportsDir, fileName);
		// Stays -1 unless the generator returns normally. The value is written to history and
		// decides whether mail is sent.
		int status = -1;
		try {
			if ("CSV".equalsIgnoreCase(contentType)) {
				CsvGenerator generator = new CsvGenerator(iService, sService);
				generator.generate(reportDef, file, start, range);
			} else {
				PdfGenerator generator = new PdfGenerator(iService, sService);
				generator.generate(reportDef, file, start, range);
			}
			status = 0;
		} catch (Exception e) {
			// Failures are only logged at debug level, keyed by definition id and stamp, and are
			// not rethrown.
			LOG.debug(reportDef.getId() + "_" + gmt2f, e);
		} finally {
			// The finally block stamps the row with the current time and the final status whether
			// generation succeeded or threw.
			if (rhid != null) {
				Calendar cal = Calendar.getInstance(StaticCfg.GMT);
				rps.updateReportHistory(rhid, cal.getTimeInMillis(), status);
			}
		}
		
		if (status == 0) {
			sendReportMail(emails, file, null, reportDef, exec, start, range);
		}
	}
	
	/**
	 * Send the report email to the provided {@code emails} 
	 */
	private void sendReportMail(String emails, File reportFile, String reportFileMimeType
			, ReportDefinition reportDef, ReportJob.Exec exec, long start, DateRange range) {
		// Nothing is sent when there are no addresses or no mailer is configured.
		if (emails != null && eCfg.getMailer() != null) {
			StringTokenizer tokenizer = new StringTokenizer(emails, ",");
			while (tokenizer.hasMoreTokens()) {
				String email = tokenizer.nextToken().trim();
				// A bad address is logged and skipped, and the remaining addresses are still
				// mailed.
				if (EmailValidator.validate(email)) {
					String subject = "ZalreVan report: " + reportDef.getName();
					StringBuilder msg = new StringBuilder();
					msg.append(" - Report Definition details -\n");
					msg.append("ID: ").append(reportDef.getId()).append('\n');
					msg.append("Name: ").append(reportDef.getName()).append('\n');
					msg.append("Description: ").append(reportDef.getDescription()).append("\n\n");
					msg.append(" - Report Job details -\n");
					msg.append("Run option: ").append(exec).append('\n');
					msg.append("Generated: ").append(DF.gmt(start)).append('\n');
					msg.append("Date range: ").append(DF.gmt(range.from))
						.append(" - ").append(DF.gmt(range.to)).append('\n');

					// Each valid address gets its own send with the same body and attachment.
					eCfg.getMailer().send(email, subject, msg.toString()
							, reportFile, reportFileMimeType);
				} else {
					LOG.warn("bad email address: " + email);
				}
			}
		}
	}

}
