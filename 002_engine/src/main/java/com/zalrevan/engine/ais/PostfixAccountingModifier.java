package com.zalrevan.engine.ais;

import com.zalrevan.engine.ais.SearchResultHolder.Completer;
import com.zalrevan.engine.ais.SearchResultHolder.Doc;
import com.zalrevan.engine.ais.SearchResultHolder.SimpleCompleter;
import com.zalrevan.engine.config.StaticCfg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Joins the postfix log records of one mail by queue id (smtpd client, cleanup message-id, qmgr
 * sender and size, delivery agents' recipients and status) and emits one accounting record per
 * mail when qmgr removes it from the queue; mails never removed are dropped.
 */
public class PostfixAccountingModifier extends ResultModifier {

	private static final Logger LOG = Logger.getLogger(PostfixAccountingModifier.class);

	public static final String POSTFIX_ACCOUNTING = "postfix_accounting";

	/**
	 * Queue id and the rest of the message, e.g. "4F2A12C0B1E: removed".
	 */
	private static final Pattern QUEUE_LINE = Pattern.compile("^([0-9A-Za-z]+): (.*)$");
	/**
	 * "(?:^|, )" makes a key match only at the start or after ", ", so e.g. "orig_to=<" is not
	 * taken for "to=<".
	 */
	private static final Pattern CLIENT = Pattern.compile("(?:^|, )client=([^,\\s]+)");
	private static final Pattern MESSAGE_ID = Pattern.compile("(?:^|, )message-id=(\\S+)");
	private static final Pattern FROM = Pattern.compile("(?:^|, )from=<([^>]*)>");
	private static final Pattern SIZE = Pattern.compile(", size=(\\d+)");
	private static final Pattern NRCPT = Pattern.compile(", nrcpt=(\\d+)");
	private static final Pattern TO = Pattern.compile("(?:^|, )to=<([^>]*)>");
	private static final Pattern STATUS = Pattern.compile(", status=(\\w+)");

	/**
	 * Mails in the queue keyed by queue id.
	 */
	private final Map<String, PostfixEntry> entries = new HashMap<String, PostfixEntry>();
	/**
	 * Shared GMT calendar reused for formatting, so this modifier is not meant for concurrent use.
	 */
	private final Calendar cal = Calendar.getInstance(StaticCfg.GMT);

	private int hits = 0;

	@Override
	public void reset() {
		entries.clear();
		hits = 0;
	}

	@Override
	public void proc(Doc doc) throws ResultModifyException {
		process(doc);
	}

	@Override
	public Completer finished(Completer completer) throws ResultModifyException {
		// Reports the number of emitted mail records, not the number of input records.
		return next.finished(new SimpleCompleter(POSTFIX_ACCOUNTING, hits));
	}

	private void process(Doc doc) throws ResultModifyException {
		String program = doc.fields.get("program");
		String message = doc.fields.get("message");
		// Only postfix daemons' records with a stored message can be accounted.
		if (program == null || !program.startsWith("postfix/") || message == null) {
			return;
		}
		// The syslog message still starts with its tag, e.g. "postfix/qmgr[123]: ".
		if (message.startsWith(program)) {
			// The first ": " ends the tag. E.g. "postfix/qmgr[123]: 4F2A12C0B1E: removed" becomes
			// "4F2A12C0B1E: removed".
			int idx = message.indexOf(": ");
			if (idx != -1) {
				message = message.substring(idx + 2);
			}
		}
		Matcher qm = QUEUE_LINE.matcher(message);
		// Records without a leading queue id are not about a queued mail and are skipped.
		if (!qm.matches()) {
			return;
		}
		String queueId = qm.group(1);
		String text = qm.group(2);

		PostfixEntry entry = entries.get(queueId);
		// The first record seen for a mail sets its host and start time; later records keep them.
		if (entry == null) {
			entry = new PostfixEntry();
			entry.hostname = doc.fields.get("loghostname");
			entry.startTime = getTimestamp(doc);
			entries.put(queueId, entry);
		}

		// Only an exact "removed" ends a mail. It is emitted and forgotten, so a later record with
		// the same id starts a new entry.
		if ("removed".equals(text)) {
			event(entry, getTimestamp(doc), queueId);
			entries.remove(queueId);
			return;
		}

		String value;
		if ((value = find(CLIENT, text)) != null) {
			entry.client = value;
		}
		if ((value = find(MESSAGE_ID, text)) != null) {
			entry.messageId = value;
		}
		// to= is checked first, so a delivery record is never taken for the sender record even if
		// it also carries from=.
		String to = find(TO, text);
		if (to != null) {
			// A delivery attempt: one recipient with its status (sent, deferred, bounced...).
			entry.to.add(to);
			// Added even when no status is found, so to and status always keep the same length.
			entry.status.add(find(STATUS, text));
		} else if ((value = find(FROM, text)) != null) {
			entry.from = value;
			entry.size = find(SIZE, text);
			entry.nrcpt = find(NRCPT, text);
		}
	}

	private String find(Pattern pattern, String text) {
		Matcher m = pattern.matcher(text);
		// Only the first match counts.
		return m.find() ? m.group(1) : null;
	}

	private long getTimestamp(Doc doc) {
		String tsStr = doc.fields.get("__timestamp");
		// Missing or unparsable timestamps become 0, which makes the start or end time the epoch.
		long timestamp = 0;

		if (tsStr != null) {
			try {
				timestamp = Long.parseLong(tsStr);
			} catch (NumberFormatException e1) {
				LOG.debug("", e1);
			}
		}
		return timestamp;
	}

	private void event(PostfixEntry entry, Long endTime, String queueId) throws ResultModifyException {
		Doc doc = createPostfixDoc(entry, endTime, queueId);
		hits++;
		next.proc(doc);
	}

	private Doc createPostfixDoc(PostfixEntry entry, Long endTime, String queueId) {
		Doc doc = new Doc();

		doc.fields.put("__timestamp", Long.toString(entry.startTime));
		doc.fields.put("loghostname", entry.hostname);
		doc.fields.put("program", POSTFIX_ACCOUNTING);

		cal.setTimeInMillis(entry.startTime);
		// Formats as yyyyMMddHHmmss in GMT, e.g. 2013-05-01 08:30:15 gives 20130501083015.
		String startTime = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", cal);
		doc.fields.put("start_time", startTime);

		cal.setTimeInMillis(endTime);
		String endTimeStr = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", cal);
		doc.fields.put("end_time", endTimeStr);

		// Whole seconds the mail spent in the queue.
		Long queueLength = (endTime - entry.startTime) / 1000;
		doc.fields.put("queue_length", Long.toString(queueLength));
		doc.fields.put("queue_id", queueId);
		doc.fields.put("client", entry.client);
		doc.fields.put("message_id", entry.messageId);
		doc.fields.put("from", entry.from);
		doc.fields.put("size", entry.size);
		doc.fields.put("nrcpt", entry.nrcpt);
		// Recipients and their statuses in delivery order, the n-th status belonging to the n-th
		// recipient.
		doc.fields.put("to", join(entry.to));
		doc.fields.put("status", join(entry.status));

		return doc;
	}

	private String join(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			// An empty list gives an empty string.
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * Fields stay null until a record supplies them, and are put into the doc as they are.
	 */
	private class PostfixEntry {
		public String hostname;
		public Long startTime;
		public String client;
		public String messageId;
		public String from;
		public String size;
		public String nrcpt;
		public final List<String> to = new ArrayList<String>();
		public final List<String> status = new ArrayList<String>();
	}
}
