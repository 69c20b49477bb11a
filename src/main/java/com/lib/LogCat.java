/*
 * Appends log lines to log.txt in the app's files directory. recordActionInfoLog only adds the
 * line to a non-blocking concurrent queue and starts a WriteThread when none is reported live.
 * recordStringLog does one synchronous UTF-8 append, opening and closing the file on every call.
 */
package com.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 日志写入文件：先入队列，再由WriteThread写到files目录下的log.txt
 */
public class LogCat {

	private static final String LOG_FILE = "log.txt";

	// 待写入的日志
	static Queue<String> tempQueue = new ConcurrentLinkedQueue<String>();

	/**
	 * 记录一行日志，需要时启动写线程
	 */
	static void recordActionInfoLog(String line) {
		tempQueue.add(line);
		if (!WriteThread.isWriteThreadLive) {
			new WriteThread().start();
		}
	}

	/**
	 * 把一行日志追加到日志文件
	 */
	static void recordStringLog(String line) {
		BaseApplication app = BaseApplication.getInstance();
		// With no application instance the line is dropped without error.
		if (app == null) {
			return;
		}
		File dir = app.getFilesDir();
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, LOG_FILE), true), "UTF-8");
			writer.write(line);
			writer.write("\n");
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
