package me.dorleria.android.dashio.jsondatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * JSON document store on the JsonData table of DatabaseHelper. Dates are stored as milliseconds.
 * Every list comes back as an ArrayList in uid order.
 */
public class JSONDatabase {

	private static final String LOG_TAG = "hanx: " + JSONDatabase.class.getSimpleName();

	public static final String DATABASE_NAME = "jsondatabase.db";
	public static final int DATABASE_VERSION = 1;

	private static final String SELECT_ROWS = "SELECT json_uid, type, data, updateDate FROM " + DatabaseHelper.TABLE_JSON_DATA;

	private static JSONDatabase sInstance;

	private final DatabaseHelper helper;

	/**
	 * Opens the database on the first call, later calls get the same instance.
	 */
	public static JSONDatabase getDatabase(Context context) throws InitJSONDatabaseException {
		if (sInstance == null) {
			try {
				DatabaseHelper helper = DatabaseHelper.getInstance(context, DATABASE_NAME, DATABASE_VERSION);
				helper.getWritableDatabase();
				sInstance = new JSONDatabase(helper);
			} catch (SQLException e) {
				throw new InitJSONDatabaseException("Could not open " + DATABASE_NAME, e);
			}
		}
		return sInstance;
	}

	private JSONDatabase(DatabaseHelper helper) {
		this.helper = helper;
	}

	private SQLiteDatabase getDb() {
		return helper.getWritableDatabase();
	}

	/**
	 * Inserts the entity as a new row and returns its uid.
	 */
	public int store(JSONEntity entity, Date updateDate) {
		ContentValues values = new ContentValues();
		values.put("createDate", new Date().getTime());
		values.put("updateDate", updateDate.getTime());
		values.put("type", entity.getType());
		values.put("data", entity.getData().toString());
		return (int) getDb().insert(DatabaseHelper.TABLE_JSON_DATA, null, values);
	}

	/**
	 * Rewrites the row with the entity's uid and returns that uid.
	 */
	public int update(JSONEntity entity, Date updateDate) {
		ContentValues values = new ContentValues();
		values.put("updateDate", updateDate.getTime());
		values.put("type", entity.getType());
		values.put("data", entity.getData().toString());
		getDb().update(DatabaseHelper.TABLE_JSON_DATA, values, "json_uid = ?", new String[]{String.valueOf(entity.getUid())});
		return entity.getUid();
	}

	public void delete(JSONEntity entity) {
		getDb().delete(DatabaseHelper.TABLE_JSON_DATA, "json_uid = ?", new String[]{String.valueOf(entity.getUid())});
	}

	/**
	 * Returns null when no row has this uid.
	 */
	public JSONEntity fetchById(int uid) {
		ArrayList<JSONEntity> entities = query(SELECT_ROWS + " WHERE json_uid = ?", new String[]{String.valueOf(uid)}, null);
		return entities.isEmpty() ? null : entities.get(0);
	}

	public Collection<JSONEntity> fetchByType(String type) {
		return query(SELECT_ROWS + " WHERE type = ? ORDER BY json_uid", new String[]{type}, null);
	}

	public Collection<JSONEntity> fetchByFields(SearchFields fields) {
		return query(SELECT_ROWS + " ORDER BY json_uid", new String[]{}, fields);
	}

	/**
	 * Empties the data, tag and relation tables. MetaInformations keeps the creation time.
	 */
	public void clearAllTables() {
		SQLiteDatabase db = getDb();
		db.delete(DatabaseHelper.TABLE_JSON_DATA, null, null);
		db.delete(DatabaseHelper.TABLE_TAG, null, null);
		db.delete(DatabaseHelper.TABLE_REL_TAG_JSON_DATA, null, null);
		db.delete(DatabaseHelper.TABLE_REL_JSON_DATA_JSON_DATA, null, null);
	}

	/**
	 * With fields, only rows whose data matches are kept.
	 */
	private ArrayList<JSONEntity> query(String sql, String[] args, SearchFields fields) {
		ArrayList<JSONEntity> entities = new ArrayList<JSONEntity>();
		Cursor c = getDb().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				JSONObject data;
				try {
					data = new JSONObject(c.getString(2));
				} catch (JSONException e) {
					throw new IllegalStateException("Row " + c.getInt(0) + " holds no JSON object", e);
				}
				if (fields == null || fields.matches(data)) {
					entities.add(new JSONEntity(c.getInt(0), c.getString(1), data, new Date(c.getLong(3))));
				}
			}
		} finally {
			c.close();
		}
		return entities;
	}
}
