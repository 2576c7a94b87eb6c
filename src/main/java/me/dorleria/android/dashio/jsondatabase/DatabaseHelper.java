/*
 * Creates and opens the SQLite store behind the JSON database through one shared helper. The
 * schema has a key/value metadata table, a JSON data table, a tag table, a table linking tags to
 * data rows and a table linking data rows to each other under a relation name. Callers get the
 * helper through getInstance. The first call's database name and version are the ones used, and
 * later arguments are ignored. Creation also stamps a CreationTime row. onUpgrade does nothing, so
 * raising the version leaves the schema as it is.
 */
package me.dorleria.android.dashio.jsondatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = "hanx: "+DatabaseHelper.class.getSimpleName();

	private static DatabaseHelper sInstance;

	private static SQLiteDatabase sqLiteDatabase;

	public static DatabaseHelper getInstance(Context context, String database, int version) {
		if (sInstance == null) {
			// Holding the application context keeps this process-wide singleton from retaining an
			// activity.
			sInstance = new DatabaseHelper(context.getApplicationContext(), database, version);
		}
		return sInstance;
	}

	public static final String TABLE_Meta              = "MetaInformations";
	private static final String TABLE_Meta_CreateSkript = "CREATE TABLE IF NOT EXISTS MetaInformations (key varchar(100), value varchar(255));";
	public static final String TABLE_JSON_DATA           = "JsonData";
	private static final String JSONDATA_DB_CREATE_SCRIPTE = "CREATE TABLE IF NOT EXISTS JsonData (json_uid integer primary key autoincrement, createDate date, updateDate date, type varchar(100) DEFAULT jsonEntity, data text);";
	public static final String TABLE_TAG                 = "Tag";
	private static final String TAG_DB_CREATE_SCRIPTE = "CREATE TABLE IF NOT EXISTS Tag (tag_uid integer primary key autoincrement, name varchar(100));";

	public static final String TABLE_REL_TAG_JSON_DATA = "Rel_Tag_JsonData";
	/**
	 * The link tables hold bare row ids with no keys or constraints, so nothing stops duplicate or
	 * dangling links.
	 */
	private static final String Rel_TAG_JSONDATA_DB_CREATE_SCRIPTE = "CREATE TABLE IF NOT EXISTS Rel_Tag_JsonData (from_id integer, to_id integer);";

	public static final String TABLE_REL_JSON_DATA_JSON_DATA = "Rel_JsonData_JsonData";
	private static final String REL_JSON_DATA_JSON_DATA_DB_CREATE_SCRIPTE = "CREATE TABLE IF NOT EXISTS Rel_JsonData_JsonData (from_id integer, to_id integer, rel_name varchar(100));";


	private DatabaseHelper(Context context, String database, int version) {
		super(context, database, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_Meta_CreateSkript);
		db.execSQL(TAG_DB_CREATE_SCRIPTE);
		db.execSQL(JSONDATA_DB_CREATE_SCRIPTE);

		db.execSQL(Rel_TAG_JSONDATA_DB_CREATE_SCRIPTE);
		db.execSQL(REL_JSON_DATA_JSON_DATA_DB_CREATE_SCRIPTE);

		// Record the creation time only once
		Cursor c = db.rawQuery("SELECT key FROM MetaInformations", new String[]{});
		// Every create statement uses IF NOT EXISTS, so this can run against tables that already
		// exist. Any row in MetaInformations, not only a CreationTime row, counts as already
		// stamped.
		boolean exist = false;
		if (c.getCount() > 0)
		{
			exist = true;
		}
		c.close();

		if (!exist)
		{
			// The timestamp is stored as local-time text with a 24-hour clock, so values sort in
			// time order as plain strings.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();

			ContentValues values = new ContentValues();
			values.put("key", "CreationTime");
			values.put("value", dateFormat.format(date));

			db.insert(TABLE_Meta, null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}


}
