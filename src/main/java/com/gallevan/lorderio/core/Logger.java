/*
 * Writes app log lines to the Android log, choosing the Log method and tag from a numeric level,
 * and formats exceptions with their whole cause chain. The shorter overloads all end in the
 * three-argument log, which appends a newline and the stack text, empty for plain messages. STAT
 * and DEBUG both go to Log.d, and unknown levels go to Log.e.
 */
package com.gallevan.lorderio.core;

import com.gallevan.lorderio.core.exceptions.BTException;

import java.util.Date;

public class Logger {
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int INFO = 3;
	public static final int STAT = 4;
	public static final int DEBUG = 5;

	// #region static messages
	public static void log(int level, String message, String stackTrace) {
		switch (level) {
		case ERROR:
			android.util.Log.e("BTError", message + "\n" + stackTrace);
			break;
		case WARNING:
			android.util.Log.w("BTWaring", message + "\n" + stackTrace);
			break;
		case INFO:
			android.util.Log.i("BTInfo", message + "\n" + stackTrace);
			break;
		case STAT:
			android.util.Log.d("BTStats", message + "\n" + stackTrace);
			break;
		case DEBUG:
			android.util.Log.d("BTDebug", message + "\n" + stackTrace);
			break;
		default:
			android.util.Log.e("BTUnknow", message + "\n" + stackTrace);
			break;
		}
	}

	public static void log(int level, String message) {
		log(level, message, "");
	}

	// #end region

	// #region exceptions
	public static void log(Exception e) {
		String msg = e.getMessage();
		String stack = getExceptionStack(e);
		log(ERROR,msg,"("+e.getClass().getCanonicalName() + ") "  +stack);
	}

	// #end regions

	// #region analytics logs
	public static void logStat(Date start, Date end, String source) throws BTException {
		// Duration in milliseconds from Date.getTime, logged at STAT level.
		long duration = end.getTime() - start.getTime();
		log(STAT, "Execution duration : " + duration + " ms (" + source + ")");
	}

	// #end regions

	// #region utilities

	public static String getExceptionStack(Exception e) {
		StringBuilder stackStr = new StringBuilder();
		// recup stack trace
		Throwable cur = e;
		int i = 1;
		// Walks the cause chain, numbering each throwable from 1. Frames are printed only for the
		// first throwable and the root cause: for A caused by B caused by C, A and C get frames
		// and B gets only its header line.
		while (cur != null) {
			// exception message
			stackStr.append("-> Cause " + i + " : " + "(" + cur.getClass().getCanonicalName() + ") " + cur.getMessage() + "\n");
			// get stack trace
			if (i == 1 || cur.getCause() == null) {
				StackTraceElement[] stack = cur.getStackTrace();
				for (int j = 0; j < stack.length; j++) {
					stackStr.append(stack[j].toString() + "\n");
				}
			}
			cur = cur.getCause();
			i++;
		}
		//return stack trace
		return stackStr.toString();
	}

	// #end regions
}
