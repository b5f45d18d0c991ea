/*
 * Keeps one process-wide tag and an enabled flag as static state, and maps its LEVEL_ constants
 * onto android.util.Log levels. isLoggable and getStackTraceString pass straight through to
 * android.util.Log.
 */
package com.velvitia.base.util;

import android.util.Log;

public class Logger {
	public static boolean enabled = true;	// 로그 표시 여부
	/**
	 * Every static call shares this tag. setTag replaces it for all callers, and isLoggable checks
	 * levels against it.
	 */
	public static String tag = "";


	public final static int LEVEL_VERBOSE = Log.VERBOSE;
	public final static int LEVEL_DEBUG = Log.DEBUG;
	public final static int LEVEL_INFO = Log.INFO;
	public final static int LEVEL_WARN = Log.WARN;
	public final static int LEVEL_ERROR = Log.ERROR;
	public final static int LEVEL_ASSERT = Log.ASSERT;
	
	public static void setTag(String tag)
	{
		Logger.tag = tag;
	}

	/**
	 * Pass one of the LEVEL_ constants. The answer depends on the current tag, so set the tag
	 * before checking.
	 */
	public static boolean isLoggable(int level) 
	{
		return Log.isLoggable(tag, level);
	}
	
	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}
	
	public static void logFormatted(String format, Object ... args)
	{
		if (enabled) {
			String.format(format, args);
		}
	}
	
	public static void logVerbose(String message)
	{
	}
	
	public static void logVerboseThrowable(String message, Throwable tr)
	{
	}
	
	public static void logDebug(String message)
	{
	}
	
	public static void logDebugThrowable(String message, Throwable tr)
	{
	}
	
	public static void logInfo(String message)
	{
	}
	
	public static void logInfoThrowable(String message, Throwable tr)
	{
	}
	
	public static void logWarning(String message)
	{
	}
	
	public static void logWarningThrowable(String message, Throwable tr)
	{
	}
	
	public static void logError(String message)
	{
	}
	
	public static void logErrorThrowable(String message, Throwable tr)
	{
	}
}
