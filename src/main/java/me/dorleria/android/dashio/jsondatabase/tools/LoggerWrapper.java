/*
 * Loggers are only built through the two factories. A sub-logger's tag is the parent tag, " - "
 * and the sub name, so tag "db" with sub name "open" becomes "db - open". Each method forwards
 * straight to Log at debug, error or info level.
 */
package me.dorleria.android.dashio.jsondatabase.tools;

import android.util.Log;

/**
 * Simple logger wrapper around android.util.Log with a fixed tag.
 */
public class LoggerWrapper {

	private String tag = "";

	private LoggerWrapper(String _tag) {

		this.tag = _tag;
	}

	public static LoggerWrapper CreateLogger(String _tag) {
		return new LoggerWrapper(_tag);
	}

	public static LoggerWrapper CreateSubLogger(LoggerWrapper logger, String subLoggerName) {
		return new LoggerWrapper(logger.tag + " - "+subLoggerName);
	}

	public void debug(String _message, Throwable _tr) {
		Log.d(this.tag, _message, _tr);
	}

	public void debug(String _message) {
		Log.d(this.tag, _message);
	}

	/**
	 * Each message is followed by a newline, so {"a","b"} logs "a\nb\n". A null throwable selects
	 * the Log overload that takes none.
	 */
	public void debug(String[] _messages, Throwable _tr) {

		StringBuilder b = new StringBuilder();
		for(String _message : _messages) {
			b.append(_message);
			b.append("\n");
		}

		if(_tr == null) {
			Log.d(this.tag, b.toString());
		} else {
			Log.d(this.tag, b.toString(), _tr);
		}
	}

	public void debug(String[] _messages) {
		debug(_messages, null);
	}

	public void error(String _message, Throwable _tr) {
		Log.e(this.tag, _message, _tr);
	}

	public void error(String _message) {
		Log.e(this.tag, _message);
	}

	public void info(String _message) {
		Log.i(this.tag, _message);
	}
}
