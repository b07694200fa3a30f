/*
 * Turns a pipe-separated query string into an LQuery. The first part is parsed as Lucene syntax
 * and each later part names a result modifier. splitQueryStr cuts the string only at unescaped
 * single pipes, then parse builds the query and modifier list from the pieces and throws
 * LQueryParseException on the first bad part.
 */
package com.zalrevan.engine.ais;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;

public final class LQueryParser {
	
	public static LQuery parse(String queryString) throws LQueryParseException {
		// split qs
		List<String> qps = splitQueryStr(queryString);

		// parse query
		Query query = null;
		// An empty first part leaves the query null, so a string such as "| top host" carries
		// modifiers only.
		if (!"".equals(qps.get(0))) {
			KeywordAnalyzer kwa = new KeywordAnalyzer();
			// Default field "message"; the keyword analyzer keeps each term as one unsplit token,
			// and expanded wildcard terms keep their case.
			QueryParser qp = new QueryParser("message", kwa);
			qp.setAllowLeadingWildcard(true);
			qp.setLowercaseExpandedTerms(false);
			try {
				query = qp.parse(qps.get(0));
			} catch (ParseException pe) {
				throw new LQueryParseException("Unable to parse lucene query: " + qps.get(0), pe);
			}
		}

		LQuery lQuery = new LQuery(query);

		// parse mdfrs
		for (int i = 1; i < qps.size(); i++) {
			String mdf = qps.get(i);
			if ("".equals(mdf)) {
				throw new LQueryParseException("empty modifier " + i);
			}
			// Matching is by prefix, so any text after the modifier name is accepted and ignored.
			if (mdf.startsWith("postfix_accounting")) {
				lQuery.mdfrs.add(new PostfixAccountingModifier());
				lQuery.occurredPAMdfr = true;
			} else if (mdf.startsWith("ssh_accounting")) {
				lQuery.mdfrs.add(new SSHAccountingModifier());
				lQuery.occurredPAMdfr = true;
			} else if (mdf.startsWith("alf2_accounting")) {
				lQuery.mdfrs.add(new ALF2AccountingModifier());
				lQuery.occurredPAMdfr = true;
			} else if (mdf.startsWith("top ") || "top".equals(mdf)) {
				if ("top".equals(mdf)) {
					throw new LQueryParseException("Unable to parse " + i + ". modifier, 'top' has illegal num of params: 0");
				}
				
				// Parameters are split on single spaces, so a double space inside, as in "top a
				// 5", gives three entries and is rejected.
				String[] params = mdf.substring(4).trim().split(" ");
				if (params.length > 2) {
					throw new LQueryParseException("Unable to parse " + i + ". modifier, 'top' has illegal num of params: " + params.length);
				}

				String fieldName = params[0];
				if (!fieldName.matches("\\w+")) {
					throw new LQueryParseException("Unable to parse " + i + ". modifier, 'top' has illegal field name: " + fieldName);
				}

				// topn stays null when only a field is given, as in "top host"; "top host 10"
				// gives field "host" and 10.
				Integer topn = null;
				if (params.length > 1) {
					try {
						topn = Integer.parseInt(params[1]);
					} catch (NumberFormatException nfe) {
						throw new LQueryParseException("Unable to parse " + i
								+ ". modifier, 'top' n param is not a number: " + params[1]);
					}
				}
				lQuery.mdfrs.add(new TopModifier(fieldName, topn));
				lQuery.occurredTopMdfr = true;
			} else {
				throw new LQueryParseException("Unable to parse " + i + ". modifier: " + qps.get(i));
			}
		}

		return lQuery;
	}
	
	/**
	 * Splits at each pipe preceded by an even number of backslashes and leaves "||" whole as
	 * Lucene's OR. Parts are trimmed and keep their escapes: "a || b | top host" gives ["a || b",
	 * "top host"], "x\|y" stays one part, and null gives [""].
	 */
	public static List<String> splitQueryStr(String queryStr) {
		List<String> res = new ArrayList<String>();
		if (queryStr == null) {
			res.add("");
			return res;
		}
		int idx = 0;
		int lidx = 0;
		while ((idx = queryStr.indexOf('|', idx)) != -1) {
			int cnt = countBackslashes(queryStr, idx - 1);
			// An odd count means the last backslash escapes this pipe; an even count means the
			// backslashes escape each other.
			if (cnt % 2 == 1) {
				// escaped
				++idx;
			} else {
				if (idx < queryStr.length() - 1 && queryStr.charAt(idx + 1) == '|') {
					// "||" special char
					idx += 2;
				} else {
					// accept
					res.add(queryStr.substring(lidx, idx).trim());
					++idx;
					lidx = idx;
				}
			}
		}
		res.add(queryStr.substring(lidx).trim());
		return res;
	}
	
	// counts the backslashes ending at index
	private static int countBackslashes(String str, int index) {
		// Walks left while characters are backslashes; an index of -1, for a pipe at position 0,
		// yields 0.
		int idx = index;
		while (idx >= 0 && str.charAt(idx) == '\\') {
			--idx;
		}
		return index - idx;
	}
	
	private LQueryParser() {}
}
