/*
 * Writes the results of search queries from a report definition into a text file of delimited
 * rows. generate walks the report's sections and passes each section of type query to
 * handleQuerySection. That method reads the section's parameters through getParam, runs a search
 * job over the date range and waits for it. It then appends a title line, a header row and one row
 * per returned document, with values wrapped and escaped by appendEscaped when a text delimiter is
 * set.
 */
package com.zalrevan.engine.reporter;

import com.zalrevan.engine.ais.IndexService;
import com.zalrevan.engine.ais.SearchJob;
import com.zalrevan.engine.ais.SearchJobInitException;
import com.zalrevan.engine.ais.SearchResultHolder;
import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.statistic.StatisticService;
import com.zalrevan.engine.ws.common.ReportDefinition;
import com.zalrevan.engine.ws.common.ReportDefinitionSection;
import com.zalrevan.engine.ws.common.ReportDefinitionSectionParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class CsvGenerator {

    private static final Logger LOG = Logger.getLogger(CsvGenerator.class);
    public static final String CONTENT_TYPE = "plain/text";
    /**
     * Title lines, the header row and data rows all end with CRLF.
     */
    public static final String NEW_LINE = "\r\n";
    private final IndexService iService;

    public CsvGenerator(IndexService iService, StatisticService sService) {
        this.iService = iService;
    }

    /**
     * Every query section adds to the same file.
     */
    public void generate(ReportDefinition reportDef, File file, long start, DateRange dateRange) throws Exception {

        // Sections of any other type are skipped. Each section opens the file in append mode, so
        // content already in the file is kept.
        for (ReportDefinitionSection section : reportDef.getReportsection()) {
            if ("query".equals(section.getType())) {
                handleQuerySection(file, section, dateRange);
            }
        }
    }

    /**
     * query, startRow and endRow are required, and startRow and endRow must parse as integers; if
     * any is missing or invalid, the section is skipped with a warning and nothing is written.
     * sortBy may be null and is passed on as it is.
     */
    private void handleQuerySection(File file, ReportDefinitionSection section, DateRange dateRange)
            throws IOException {
        String query = getParam(section, "query");
        if (query == null) {
            LOG.warn("query null");
            return;
        }

        String sortBy = getParam(section, "sortBy");

        String startRowValue = getParam(section, "startRow");
        if (startRowValue == null) {
            LOG.warn("startRow null");
            return;
        }

        // Default columns when no field list is given.
        String fieldList = getParam(section, "fieldList");
        if (fieldList == null) {
            fieldList = "_timestamp,loghostname,_raw";
        }

        String fieldSeparator = getParam(section, "fieldSeparator");
        if (fieldSeparator == null) {
            fieldSeparator = ",";
        }

        String textDelimiter = getParam(section, "textDelimiter");
        if (textDelimiter == null) {
            // An empty delimiter means values are written bare, with no escaping.
            textDelimiter = "";
        }

        final int startRow;
        try {
            startRow = Integer.parseInt(startRowValue);
        } catch (NumberFormatException e) {
            LOG.warn("startRow not number");
            return;
        }

        String endRowValue = getParam(section, "endRow");
        if (endRowValue == null) {
            LOG.warn("endRow null");
            return;
        }

        final int endRow;
        try {
            endRow = Integer.parseInt(endRowValue);
        } catch (NumberFormatException e) {
            LOG.warn("endRow not number");
            return;
        }

        SearchJob searchJob;
        try {
            // A failing job setup is logged and skips the section.
            searchJob = iService.newSearchJob(query, sortBy, dateRange.from, dateRange.to, startRow, endRow);
        } catch (SearchJobInitException e) {
            LOG.warn(e.getMessage());
            return;
        }
        searchJob.start();

        // procFinished is called with 1000 ms again and again until it reports the job done; the
        // loop has no other exit.
        while (!searchJob.procFinished(1000L)) {
        }

        // The title shows the query, the sort field when one is set, and the job's hit count.
        String tableTitle = "#Query: \"" + query + "\""
                + (sortBy == null ? "" : ". Sorted by:" + sortBy)
                + ". Total rows: " + searchJob.getHits() + NEW_LINE;

        StringBuilder row = new StringBuilder();

        // Field names are split on commas only, whatever fieldSeparator is, and are not trimmed;
        // e.g. "a, b" yields the columns "a" and " b".
        String[] fieldArray = fieldList.split(",");

        for (String s : fieldArray) {
            if (row.length() > 0) {
                row.append(fieldSeparator);
            }
            row.append(s);
        }
        row.append(NEW_LINE);

        SearchResultHolder res = searchJob.resGet();
        // Each section adds to the file, its title and header even when there are no hits. The
        // stream is closed also when a write throws.
        FileOutputStream out = new FileOutputStream(file, true);
        try {
            // getBytes encodes with the platform default charset.
            out.write(tableTitle.getBytes());
            out.write(row.toString().getBytes());
            if (res != null && res.docs.size() > 0) {

                // One GMT Calendar is reused for every document.
                Calendar cal = Calendar.getInstance(StaticCfg.GMT);

                for (SearchResultHolder.Doc doc : res.docs) {

                    String timestampGMT = null;
                    // The time comes from the __timestamp field in milliseconds and is formatted
                    // as year-month-day hour:minute:second.millis in GMT; e.g. 0 gives 1970-01-01
                    // 00:00:00.000. A missing or non-numeric value leaves timestampGMT null.
                    String timestampStr = doc.fields.get("__timestamp");
                    if (timestampStr != null) {
                        try {
                            cal.setTimeInMillis(Long.parseLong(timestampStr));
                            timestampGMT = String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", cal);
                        } catch (NumberFormatException e) {
                        }
                    }

                    // The header builder is reused for each data row.
                    row.setLength(0);
                    for (String fieldName : fieldArray) {
                        if (row.length() > 0) {
                            row.append(fieldSeparator);
                        }

                        // Matched case-insensitively and wrapped in the delimiter without
                        // escaping; a null timestampGMT is appended as the text null. The check
                        // below still runs, so a stored field with the same name is appended as
                        // well.
                        if ("_timestamp".equalsIgnoreCase(fieldName)) {
                            row.append(textDelimiter)
                                    .append(timestampGMT)
                                    .append(textDelimiter);
                        }

                        // Tags are joined with colons into one value. A document without tags,
                        // like a missing field, leaves an empty column whose separator is still
                        // written.
                        if ("_tag".equals(fieldName)) {
                            if (!doc.tags.isEmpty()) {
                                StringBuilder tags = new StringBuilder();
                                for (String tag : doc.tags) {
                                    if (tags.length() > 0) {
                                        tags.append(":");
                                    }
                                    tags.append(tag);
                                }
                                appendEscaped(row, tags.toString(), textDelimiter);
                            }
                        } else {
                            String fieldValue = doc.fields.get(fieldName);
                            if (fieldValue != null) {
                                appendEscaped(row, fieldValue, textDelimiter);
                            }
                        }
                    }
                
                    row.append(NEW_LINE);
                    out.write(row.toString().getBytes());
                }

            } else {
                LOG.debug("csv report: no data for the specified date range");
            }
        } finally {
            out.close();
        }
    }

    /**
     * With a delimiter set, the value is wrapped in it and each occurrence inside is prefixed with
     * a backslash; e.g. with delimiter " the value a"b becomes "a\"b". Backslashes already in the
     * value are left as they are.
     */
    private void appendEscaped(StringBuilder sbd, String value, String delimiter) {

        if (!delimiter.isEmpty()) {
            sbd.append(delimiter);
            sbd.append(value.replace(delimiter, "\\" + delimiter));
            sbd.append(delimiter);
        } else {
            sbd.append(value);
        }
    }

    /**
     * Returns the value of the first parameter with that name, or null when the section has no
     * parameters or none match.
     */
    private String getParam(ReportDefinitionSection section, String name) {

        if (section.getParameters() != null && section.getParameters().getParameter() != null) {
            for (ReportDefinitionSectionParameter param : section.getParameters().getParameter()) {
                if (name.equals(param.getName())) {
                    return param.getValue();
                }
            }
        }

        return null;
    }
}
