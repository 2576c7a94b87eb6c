/*
 * Callback for changes to tags and entities. changeCode carries one of the three CHANGETYPE
 * constants: insert, update or delete.
 */
package me.dorleria.android.dashio.jsondatabase;

public interface IDatabaseChangeListener {
	final int CHANGETYPE_INSERT = 0;
	final int CHANGETYPE_UPDATE = 1;
	final int CHANGETYPE_DELETE = 2;

	public void onTagChange(String tag, int changeCode);
	public void onEntityChange(int UID, int changeCode);
}
