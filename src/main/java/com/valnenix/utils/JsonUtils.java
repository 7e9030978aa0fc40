/*
 * Turns server JSON into plain maps and lists: parseJson and parseJsonArray call each other
 * through value for every nested member.
 */
package com.valnenix.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** JSON to HashMap/ArrayList: nested arrays become lists of maps, objects maps, other values their text. */
public class JsonUtils {
	public static Map<String, Object> parseJson(JSONObject o) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			m.put(k, value(o.opt(k)));
		}
		return m;
	}

	public static List<Map<String, Object>> parseJsonArray(JSONArray a) {
		ArrayList<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < a.length(); i++) {
			// Elements that are not objects, such as numbers or strings, are skipped, so ["a",
			// {"k":1}] gives a list with one map.
			JSONObject o = a.optJSONObject(i);
			if (o != null)
				l.add(parseJson(o));
		}
		return l;
	}

	private static Object value(Object v) {
		if (v instanceof JSONArray)
			return parseJsonArray((JSONArray) v);
		if (v instanceof JSONObject)
			return parseJson((JSONObject) v);
		// Numbers, booleans and JSON null all become text: 5 becomes "5" and null becomes "null",
		// so callers compare strings.
		return String.valueOf(v);
	}
}
