/*
 * Checked exception for failures while setting up the database. It can keep an underlying cause
 * for the stack trace.
 */
package me.dorleria.android.dashio.jsondatabase;

public class InitJSONDatabaseException extends Exception {
	public InitJSONDatabaseException(String string) {
		super(string);
	}

	public InitJSONDatabaseException(String string, Throwable e) {
		super(string, e);
	}
}
