package me.dorleria.android.dashio.jsondatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One row of the JsonData table: its uid, type, JSON data and update date. A new entity has no
 * uid yet (-1), empty data and "now" as update date, later than any new entity's before it: the
 * store keeps an edit only if it is stamped later than the stored copy, so an entry created and
 * edited within one millisecond must not share the stamp.
 */
public class JSONEntity {

	private static long latestUpdateTime;

	private int uid;
	private String type;
	private JSONObject data;
	private Date updateDate;

	public JSONEntity(String type) {
		this(-1, type, new JSONObject(), nextUpdateDate());
	}

	private static synchronized Date nextUpdateDate() {
		latestUpdateTime = Math.max(System.currentTimeMillis(), latestUpdateTime + 1);
		return new Date(latestUpdateTime);
	}

	JSONEntity(int uid, String type, JSONObject data, Date updateDate) {
		this.uid = uid;
		this.type = type;
		this.data = data;
		this.updateDate = updateDate;
	}

	public int getUid() {
		return uid;
	}

	public String getType() {
		return type;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	/**
	 * Throws JSONException when the data has no such key.
	 */
	public String getString(String key) throws JSONException {
		return data.getString(key);
	}

	/**
	 * Throws JSONException when the data has no such key or the value is not a number.
	 */
	public long getLong(String key) throws JSONException {
		return data.getLong(key);
	}
}
