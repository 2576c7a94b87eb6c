/*
 * Hook that applies schema migration steps from one database version number to another.
 */
package me.dorleria.android.dashio.jsondatabase;

import android.database.sqlite.SQLiteDatabase;

public interface IUpgrade {

	public void doUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion);
}
