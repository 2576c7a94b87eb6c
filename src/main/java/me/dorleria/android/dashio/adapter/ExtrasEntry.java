/*
 * Holds an integer type code for an extras item; the constants name statistics and export.
 */
package me.dorleria.android.dashio.adapter;

public class ExtrasEntry {

	public static final int EXTRAS_TYPE_STATISTICS = 0;
	public static final int EXTRAS_TYPE_EXPORT = 1;

	private int type;

	public ExtrasEntry(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
