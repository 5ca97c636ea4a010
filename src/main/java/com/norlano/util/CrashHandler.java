/*
 * Handles uncaught exceptions: it writes a report first and then passes the exception on, so the
 * report exists before the process ends. The constructor takes the handler to pass to.
 */
package com.norlano.util;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to a file in the logs folder, then hands the
 * exception on to the handler that was the default before, so the process ends as it would
 * have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler previous;

	public CrashHandler(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure to write the report is only printed, so the exception still reaches the
		// previous handler below.
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(
					Utils.getLogsDir() + "crash_" + Utils.getTimestampString() + ".txt"));
			writer.println(Utils.now() + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With a null previous handler, nothing runs after the report.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
