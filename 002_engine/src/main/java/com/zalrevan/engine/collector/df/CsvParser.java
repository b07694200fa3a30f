/*
 * Splits each entry's raw line into tokens with a StrTokenizer and pairs each token with the
 * configured column at the same position. Each pair is written into the LogEntry as a string
 * field, host fields or part of the timestamp. The constructor reads the parameters first, then
 * builds the field map from the fieldmap pairs, then configures the tokenizer. Every parse call
 * reuses that tokenizer, one calendar and the date formats.
 */
package com.zalrevan.engine.collector.df;

import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.entries.LogEntry;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.StrTokenizer;
import org.apache.log4j.Logger;

/**
 *   CSV log parser. A StrTokenizer is used to parse CSV line.
 *   
 *   The parser needs some parameters before processing log messages.
 *   Parameters:
 *     columns        : comma separated list of column names; columns starting with '!' are skipped
 *     delimiterChar, delimiterString, quoteChar : tokenizer settings
 *     dateformat     : (default: yyyy-MM-dd)
 *     timeformat     : (default: HH:mm:ss)
 *     datetimeformat : (default: yyyy-MM-dd HH:mm:ss Z)
 *     fieldmap       : comma separated pairs mapping logdatetime, logdate, logtime, loghostname to columns
 */

public class CsvParser {

	private static final Logger LOG = Logger.getLogger(CsvParser.class);

	/**
	 * GMT calendar that collects the date and time columns of the current line; every parse call
	 * shares it.
	 */
	private final Calendar cal = Calendar.getInstance(StaticCfg.GMT);
    
    private final StrTokenizer tokenizer;

	private String[] columns;
	/**
	 * Maps the roles logdatetime, logdate, logtime and loghostname to column names. A role with no
	 * entry matches no column, because equalsIgnoreCase(null) is false.
	 */
	private final Map<String, String> fieldMap = new HashMap<>();
    private String fieldMapString;
    
	private SimpleDateFormat logdateformat = new SimpleDateFormat("yyyy-MM-dd", StaticCfg.US);
	private SimpleDateFormat logtimeformat = new SimpleDateFormat("HH:mm:ss", StaticCfg.US);
	private SimpleDateFormat logdatetimeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", StaticCfg.US);

    private char delimiter = DEFAULT_SEPARATOR;
    private String delimiterString;
    private char quotechar = DEFAULT_QUOTE_CHARACTER;
    
	public final static char DEFAULT_SEPARATOR = ',';
	public final static char DEFAULT_QUOTE_CHARACTER = '"';
    
	
	public CsvParser(Map<String, String> params) throws InitException {
		processParams(params);
		initFieldMap();
				
        tokenizer = new StrTokenizer();

        if (delimiterString == null) {
        	tokenizer.setDelimiterChar(this.delimiter);
        } else {
        	tokenizer.setDelimiterString(delimiterString);
        }

        tokenizer.setQuoteChar(this.quotechar);

        // Empty fields stay as empty tokens, so for "a,,c" the value "c" stays at index 2 and
        // tokens keep lining up with columns.
        tokenizer.setIgnoreEmptyTokens(false);
	}

	
	/**
	 * Process common configuration parameters and validate them.
	 * 
	 */
	private void processParams(Map<String, String> params) throws InitException {

        if (params.get("delimiterChar") != null) {
        	delimiter = params.get("delimiterChar").charAt(0);
        }

        if (params.get("delimiterString") != null) {
        	delimiterString = params.get("delimiterString");
        }

        if (params.get("quoteChar") != null) {
        	quotechar = params.get("quoteChar").charAt(0);
        }

        // Columns
		if (params.get("columns") != null) {
			columns = params.get("columns").split(",");

			// split drops trailing empty strings. A value of ",," gives zero columns and fails
			// here, while an empty value gives one empty column.
			if (columns.length == 0) {
				throw new InitException("CSVParser: comma separated " + "column list must be defined with parameter columns");
			}
		}
		
		// date format
		if (params.get("dateformat") != null) {
			try {
				logdateformat = new SimpleDateFormat(params.get("dateformat"), StaticCfg.US);
			} catch (IllegalArgumentException e) {
				LOG.debug(null, e);
			}
		}

		// time format
		if (params.get("timeformat") != null) {
			try {
				logtimeformat = new SimpleDateFormat(params.get("timeformat"), StaticCfg.US);
			} catch (IllegalArgumentException e) {
				LOG.debug(null, e);
			}
		}

		// datetime format
		if (params.get("datetimeformat") != null) {
			try {
				logdatetimeformat = new SimpleDateFormat(params.get("datetimeformat"), StaticCfg.US);
			} catch (IllegalArgumentException e) {
				LOG.debug(null, e);
			}
		}
		
        if (params.get("fieldmap") != null) {
        	fieldMapString = params.get("fieldmap");
        }
	}

	/**
	 * initialize fieldMap from fieldMapString
	 */
	private void initFieldMap() {
        if (fieldMapString == null) {
            return;
        }
        // Tokens are read as role,column pairs. With five tokens, tokens.length/2 is 2, so two
        // pairs are stored and the odd last token is ignored.
        String[] tokens = fieldMapString.split(",");
        for (int i=0; i<tokens.length/2; i++) {
            fieldMap.put(tokens[i*2], tokens[(i*2)+1]);
        }
    }


	public void parse(LogEntry logEntry) throws Exception {
		String[] line;
		if ((line = parseLine(logEntry.getRawAsString())) != null) {
	    	// Clearing drops the previous line's date and time, so a line with no date column
	    	// keeps the calendar's epoch default.
	    	cal.clear();
	    	
	    	for (int i=0; i<columns.length; i++) {
	    		String column = columns[i];
	    		// Columns are matched to tokens by position. A column starting with '!' still uses
	    		// up its token even though nothing is stored for it.
	    		String value = line[i];
                if (!column.startsWith("!")) {
                    if (column.equalsIgnoreCase(fieldMap.get("logdatetime"))) {
                        try {
                        	cal.setTime(logdatetimeformat.parse(value));
                        } catch(ParseException e) {
                            LOG.error("CSVParser: Unable to parse logdatetime. " + "Value=" + value + " Format=" + logdatetimeformat.toPattern());
                        }
                    } else if (column.equalsIgnoreCase(fieldMap.get("logdate"))) {
                    	Date d = logdateformat.parse(value);
                        // getYear counts years since 1900 and getMonth is zero-based like
                        // Calendar.MONTH, so only the day fields change and any time already set
                        // is kept.
                        cal.set(d.getYear() + 1900, d.getMonth(), d.getDate());
                    } else if (column.equalsIgnoreCase(fieldMap.get("logtime"))) {
                    	// Only the time fields are set, so the date already in the calendar, or one
                    	// from a later logdate column, is kept.
                    	Date d = logtimeformat.parse(value);
                    	cal.set(Calendar.HOUR_OF_DAY, d.getHours());
                    	cal.set(Calendar.MINUTE, d.getMinutes());
                    	cal.set(Calendar.SECOND, d.getSeconds());
                    	// floorMod keeps the milliseconds non-negative when the parsed time lies
                    	// before the epoch; for example, a getTime of -500 gives 500.
                    	cal.set(Calendar.MILLISECOND, (int) Math.floorMod(d.getTime(), 1000L));
                    } else if (column.equalsIgnoreCase(fieldMap.get("loghostname"))) {
                    	logEntry.calcHostFields(value);
                        
                    	// hostname will be added as a normal field, aside from fields added
                    	// by calcHostFields
		            	logEntry.addStringField(column, value, true, true, false);
                    } else { 
	                    logEntry.addStringField(column, value, true, true, false);
                    }
                }
	    	}

	    	// The timestamp is whatever the GMT calendar holds once every column has been handled.
	    	logEntry.setTimestamp(cal.getTimeInMillis());
		}
	}
    

	/**
	 * tokenize the input string.
	 */
	private String[] parseLine(String nextLine) throws IOException {
	    tokenizer.reset(nextLine);
	    return tokenizer.getTokenArray();
	}
}
