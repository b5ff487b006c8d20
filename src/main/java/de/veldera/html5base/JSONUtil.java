package de.veldera.html5base;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed reads from a JSON object. The forms without a default need the key and throw, naming it,
 * when it is missing; the forms with a default give the default for a missing key.
 */
public class JSONUtil {
	public static String getString(JSONObject object, String key) {
		return required(object, key).isString().stringValue();
	}

	public static String getString(JSONObject object, String key, String defaultValue) {
		return object.containsKey(key) ? getString(object, key) : defaultValue;
	}

	public static double getDouble(JSONObject object, String key) {
		return required(object, key).isNumber().doubleValue();
	}

	public static double getDouble(JSONObject object, String key, double defaultValue) {
		return object.containsKey(key) ? getDouble(object, key) : defaultValue;
	}

	public static List<JSONValue> getArrayElements(JSONObject object, String key) {
		JSONArray array = required(object, key).isArray();
		List<JSONValue> result = new ArrayList<JSONValue>();
		for (int i = 0; i < array.size(); ++i) {
			result.add(array.get(i));
		}
		return result;
	}

	private static JSONValue required(JSONObject object, String key) {
		if (!object.containsKey(key)) {
			throw new IllegalArgumentException("Missing JSON key: " + key);
		}
		return object.get(key);
	}
}
