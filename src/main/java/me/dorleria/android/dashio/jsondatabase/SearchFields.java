package me.dorleria.android.dashio.jsondatabase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions on top-level keys of an entity's data, evaluated left to right: Where(a).And(b).Or(c)
 * means (a AND b) OR c. A condition holds when the key is present and its value, as text, equals
 * the given value.
 */
public class SearchFields {

	private final List<String> fields = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();
	private final List<Boolean> ors = new ArrayList<Boolean>();

	private SearchFields(String field, String value) {
		add(field, value, false);
	}

	public static SearchFields Where(String field, String value) {
		return new SearchFields(field, value);
	}

	public SearchFields And(String field, String value) {
		return add(field, value, false);
	}

	public SearchFields And(String field, int value) {
		return add(field, String.valueOf(value), false);
	}

	public SearchFields Or(String field, String value) {
		return add(field, value, true);
	}

	private SearchFields add(String field, String value, boolean or) {
		fields.add(field);
		values.add(value);
		ors.add(or);
		return this;
	}

	boolean matches(JSONObject data) {
		boolean result = false;
		for (int i = 0; i < fields.size(); i++) {
			String field = fields.get(i);
			boolean match = data.has(field) && String.valueOf(data.opt(field)).equals(values.get(i));
			if (i == 0) {
				result = match;
			} else if (ors.get(i)) {
				result = result || match;
			} else {
				result = result && match;
			}
		}
		return result;
	}
}
