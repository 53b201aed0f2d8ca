/*
 * Installs a single process-wide handler for uncaught exceptions. It writes the time, the thread
 * name and the stack trace to a new log file, then passes the exception on to the handler that was
 * installed before it. init must be called first because saveLog needs the stored context. A
 * failure while writing the log never stops the hand-off.
 */
package com.example.camerajp.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志：未捕获的异常写入 <外部文件目录或文件目录>/crash/crash-<时间>.log，再交给原来的处理器。
 */
public class ForceCloseHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created lazily in getInstance, which holds the class lock.
	 */
	private static ForceCloseHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private ForceCloseHandler() {
	}

	public static synchronized ForceCloseHandler getInstance() {
		if (instance == null) {
			instance = new ForceCloseHandler();
		}
		return instance;
	}

	public void init(Context ctx) {
		// Keeps the application context when there is one, and falls back to ctx itself.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not chain the handler to itself.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure to write the log is only logged, so the previous handler is still reached.
		try {
			saveLog(thread, ex);
		} catch (Exception e) {
			Log.e("ForceCloseHandler", "write crash log failed", e);
		}
		// When no handler was installed before, nothing further runs after the log is written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveLog(Thread thread, Throwable ex) throws Exception {
		Date now = new Date();
		// The external files directory is null when shared storage is unavailable, and the
		// internal files directory is used instead.
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "crash");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Milliseconds in the file name keep two crashes in the same second in separate files.
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now);
		File file = new File(dir, "crash-" + stamp + ".log");

		// The report is built in memory first, so the file is opened only once the text is
		// complete.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
		pw.println("thread: " + thread.getName());
		ex.printStackTrace(pw);
		pw.flush();

		FileWriter writer = new FileWriter(file);
		try {
			writer.write(sw.toString());
		} finally {
			// Closing in finally releases the file even if the write throws. That exception then
			// reaches the catch in uncaughtException.
			writer.close();
		}
		Log.e("ForceCloseHandler", "crash log: " + file.getAbsolutePath());
	}
}
