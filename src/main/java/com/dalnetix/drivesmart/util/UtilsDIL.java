package com.dalnetix.drivesmart.util;

import android.content.Context;

import org.slf4j.LoggerFactory;

import java.io.File;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.FileAppender;

/**
 * Helpers for the DIL SDK.
 */
public class UtilsDIL {

	/**
	 * Configures logback-android, the SLF4J back end of the SDK: every logger at DEBUG to logcat
	 * and, when asked, to the file "dil.log" in the app's files folder.
	 * 
	 * @param context any context of the application
	 * @param writeToFile true to also write the log file
	 */
	public static void configureLogback(Context context, boolean writeToFile) {
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		loggerContext.reset();

		PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
		logcatEncoder.setContext(loggerContext);
		logcatEncoder.setPattern("[%thread] %msg%n");
		logcatEncoder.start();

		LogcatAppender logcatAppender = new LogcatAppender();
		logcatAppender.setContext(loggerContext);
		logcatAppender.setEncoder(logcatEncoder);
		logcatAppender.start();

		Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
		root.setLevel(Level.DEBUG);
		root.addAppender(logcatAppender);

		if (writeToFile) {
			PatternLayoutEncoder fileEncoder = new PatternLayoutEncoder();
			fileEncoder.setContext(loggerContext);
			fileEncoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
			fileEncoder.start();

			FileAppender<ch.qos.logback.classic.spi.ILoggingEvent> fileAppender = new FileAppender<ch.qos.logback.classic.spi.ILoggingEvent>();
			fileAppender.setContext(loggerContext);
			fileAppender.setFile(new File(context.getFilesDir(), "dil.log").getAbsolutePath());
			fileAppender.setEncoder(fileEncoder);
			fileAppender.start();

			root.addAppender(fileAppender);
		}
	}
}
