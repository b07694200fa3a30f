/*
 * Reads a text file line by line on its own thread and passes each line, as a string-based
 * LogEntry, to df. In plain mode, reading ends once the reader reports no data ready. In pipe
 * mode, it polls every 100 ms for more data until stop() clears the volatile processing flag or a
 * read fails. init must run first, because it sets the file name and the mode. The thread clears
 * the flag when it ends, so start can launch a new thread afterwards.
 */
package com.zalrevan.engine.collector.dtp;

import com.zalrevan.engine.collector.Dtp;
import com.zalrevan.engine.collector.InitException;
import com.zalrevan.engine.entries.LogEntry;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public class FileDtp extends Dtp {
	private static final Logger LOG = Logger.getLogger(FileDtp.class);

	private String fileName;
	private boolean pipe;

	private volatile boolean processing = false;

	@Override
	public String getName() {
		return "file";
	}

	@Override
	public void init(final Map<String,String> params) throws InitException {
		fileName = params.get("filename");
		if (fileName == null || "".equals(fileName.trim())) {
			throw new InitException("FileDtp: File name not set.");
		}
		// parseBoolean gives false for a missing value or anything other than "true" in any case,
		// so plain file mode is the default.
		pipe = Boolean.parseBoolean(params.get("pipe"));
	}

	@Override
	public String getSource() {
		return fileName;
	}

	@Override
	public void start() {
		// The flag is set before the thread starts, so a second call starts no second thread and a
		// stop() right after start() is kept.
		if (!processing) {
			processing = true;
			final Thread thread = new Thread(rable, "FileDtp(" + fileName + "," + pipe + ")");
			thread.start();
		}
	}

	/**
	 * If the file is missing, the error is logged and the thread ends. The finally block always
	 * resets processing and closes the reader.
	 */
	private final Runnable rable = new Runnable() {
		@Override
		public void run() {
			try {
				FileReader fileReader = null;
				try {
					fileReader = new FileReader(fileName);
				} catch (FileNotFoundException e) {
					LOG.error("File not found: " + fileName, e);
				}
				if (fileReader != null) {
					final BufferedReader reader = new BufferedReader(fileReader);
					try {
						if (pipe) {
							processAsPipe(reader);
						}
						else {
							try {
								processAsFile(reader);
							} catch (final IOException e) {
								LOG.error("Error reading file: " + fileName, e);
							}
						}
					}
					finally {
						try {
							reader.close();
						} catch (final IOException aIos) {
							LOG.trace(null, aIos);
						}
					}
				}
			} catch (final Exception t) {
				LOG.error("Exception in thread: " + Thread.currentThread().getName(), t);
			} finally {
				processing = false;
			}
		}
	};

	private void processAsPipe(final BufferedReader reader) {
		boolean error = false;
		while (processing && !error) {
			try {
				processAsFile(reader);
				// Waits in 100 ms steps until more data is ready or stop() is called; interrupts
				// are ignored, so only the flag ends the wait.
				while (processing && !reader.ready()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ignore) { }
				}
			} catch (IOException e) {
				LOG.error("Error reading pipe: " + fileName, e);
				error = true;
			}
		}
	}

	private void processAsFile(final BufferedReader reader) throws IOException {
		// Stops as soon as stop() is called or the reader has no data ready; readLine returns null
		// at end of stream, and such lines are skipped.
		while (processing && reader.ready()) {
			final String line = reader.readLine();
			if (line != null) {
				processString(line);
			}
		}
	}

	private void processString(final String raw) {
		final LogEntry entry = lef.createStringBasedLogEntry(raw);
		df.process(entry);
	}

	@Override
	public void stop() {
		processing = false;
	}

}
