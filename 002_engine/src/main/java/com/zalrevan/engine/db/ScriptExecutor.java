package com.zalrevan.engine.db;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.sql.Statement;

public final class ScriptExecutor {

	public static void exec(Reader reader, Statement st) throws IOException, SQLException {
		String[] statements = getStatements(reader);
		for (int i = 0; i < statements.length; i++) {
			// Blank pieces, such as the text after a final "$$", are skipped so that no empty
			// statement is executed.
			String query = statements[i];
			if (!"".equals(query.trim())) st.execute(query);
		}
	}
	
	private static String[] getStatements(Reader reader) throws IOException {
		StringBuilder sbd = new StringBuilder();
		int count = 0;
		char[] buffer = new char[4096];
		while ((count = reader.read(buffer)) != -1) {
			sbd.append(buffer, 0, count);
		}
		// The text is encoded and decoded as UTF-8, so it comes through as read, whatever the
		// platform charset.
		byte[] bytes = sbd.toString().getBytes("utf8");
		String script = removeBigComments(new String(bytes, "utf8"));
		// Changes CRLF to LF so that statements do not carry carriage returns.
		script = script.replaceAll("\r\n", "\n");
		return script.split("\\$\\$");
	}
	
	private static String removeBigComments(String str) {
		StringBuilder sbd = new StringBuilder();
		String[] strings1 = str.split("/\\*");
		sbd.append(strings1[0]);
		for (int i = 1; i < strings1.length; i++) {
			String[] strings2 = strings1[i].split("\\*/");
			if (strings2.length > 1) sbd.append(strings2[strings2.length - 1]);
		}
		return sbd.toString();
	}
	
	private ScriptExecutor() {
	}
}
