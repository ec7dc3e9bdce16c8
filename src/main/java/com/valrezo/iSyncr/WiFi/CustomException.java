/*
 * An exception carrying a message, a numeric location code and a class code, optionally wrapping a
 * cause, with static helpers that turn a stack trace into text.
 */
package com.valrezo.iSyncr.WiFi;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CustomException extends Exception {
	static final String NEW_LINE = System.getProperty("line.separator");
	private static final long serialVersionUID = 6947418807687539713L;
	public String mMessage = null;
	public int mLocation = 0;
	public int mClass = -1;
	public Exception mE = null;

	/**
	 * e must be non-null, since its toString() becomes the message.
	 */
	public CustomException(int location, int cls, Exception e) {
		mMessage = e.toString();
		mLocation = location;
		mClass = cls;
		mE = e;
	}

	public CustomException(String message, int location, int cls) {
		mMessage = message;
		mLocation = location;
		mClass = cls;
	}

	public CustomException(String message, int location, int cls,
			Exception e) {
		mMessage = message;
		mLocation = location;
		mClass = cls;
		mE = e;
	}

	/**
	 * Example: message "Timed out" at location 12 gives "Timed out -- Error Code: 12"; only when
	 * logging is on and a cause is wrapped does the cause's full stack trace come back instead.
	 */
	public String getUserVisibleExplanation() {
		if (com.valrezo.tools.Logger.isLoggingEnabled()) {
			if (mE != null)
				return Stack2String(mE);
			else
				return mMessage + " -- Error Code: " + mLocation;
		} else {
			return mMessage + " -- Error Code: " + mLocation;
		}
	}

	public static String Stack2String(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			sw.flush();
			return sw.toString();
		} catch (Exception e2) {
			return "bad stack2String";
		}
	}

	/**
	 * Returns the whole trace when it has at most limit lines, otherwise only its first limit
	 * lines.
	 */
	public static String GetTopNLinesOfStack(int limit, Exception e) {
		try {
			String ret = new String();
			String estring = Stack2String(e);
			String[] e2string = estring.split(NEW_LINE);
			if (e2string.length > limit) {
				for (int i = 0; i < limit; i++) {
					ret = ret + e2string[i];
				}
				return ret;
			} else {
				return estring;
			}
		} catch (Exception e2) {
			return "bad get top N lines";
		}
	}
}
