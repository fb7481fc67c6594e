/*
 * Static helpers for org.json data: converting between JSON arrays and Java arrays or lists,
 * filling objects with key-value pairs, and extracting a JSON object from raw command output. The
 * checked JSONException is rethrown as IOException, or as IllegalArgumentException in the varargs
 * put, so callers handle one kind of failure.
 */
package com.belraria.automation.test;

import com.belraria.automation.utils.Pair;
import com.belraria.automation.utils.StringUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract with a private constructor, so it can't be instantiated or subclassed from outside.
 */
public abstract class JSONUtility {
	public static final String RETURN_VALUE = "returnValue";
	
	private JSONUtility()
	{
	}
	
	public static boolean getReturnValue(JSONObject json)
			throws JSONException {
		return json.getBoolean(RETURN_VALUE);
	}

	public static String[] toStringArray(JSONArray array)
			throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i=0; i<array.length(); i++) {
			list.add(array.getString(i));
		}
		return StringUtility.toArray(list);
	}

	public static JSONArray toJSONArray(String[] list)
			throws JSONException {
		JSONArray array = new JSONArray();
		for (String elm: list) {
			array.put(elm);
		}
		return array;
	}

	@SuppressWarnings("serial")
    public static class ValuePair extends Pair<String, Object> {
		public ValuePair(String key, Object value) {
			super(key, value);
		}
	}
	
	public static JSONObject put(JSONObject json, ValuePair... list)
	{
		// A null target gets a new object, so put(null, pairs) builds one from scratch. Pairs are
		// applied in order, and a repeated key keeps the last value.
		if (json == null) {
			json = new JSONObject();
		}
		for (Pair<String, Object> pair: list) {
			try {
				json.put(pair.getKey(), pair.getValue());
			} catch (JSONException e) {
				// Rethrown unchecked. org.json raises JSONException here for a null key or a
				// non-finite number.
				throw new IllegalArgumentException(e);
			}
		}
		return json;
	}
	
	public static JSONObject put(JSONObject json, String key, String value) throws IOException
	{
		try {
			// org.json's put returns the same object, so these overloads can be chained.
			return json.put(key, value);
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}	
	}

	public static JSONObject put(JSONObject json, String key, double value) throws IOException
	{
		try {
			return json.put(key, value);
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}

	public static JSONObject put(JSONObject json, String key, int value) throws IOException
	{
		try {
			return json.put(key, value);
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}

	public static JSONObject put(JSONObject json, String key, Object value) throws IOException
	{
		try {
			return json.put(key, value);
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}
	
	public static JSONObject getJSONObject(String result) throws IOException
	{
		// Any text before the first brace is skipped: "result: {"a":1}" parses as {"a":1}. Text
		// with no brace is reported whole in the IOException.
		int idx = result.indexOf('{');
		if (idx<0) {
			throw new IOException("Luna-send returns: "+result);
		}
		try {
			return new JSONObject(result.substring(idx));
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}
	
	public static List<JSONObject> getJSONObjects(String result, String key) throws IOException
	{
		try {
			JSONArray array = getJSONObject(result).getJSONArray(key);
			return getJSONObjects(array);
		} catch (JSONException e) {
			// A missing key or a non-array value is reported as the key being absent. A parse
			// failure keeps getJSONObject's own message.
			throw new IOException("Can't find "+key+" in JSON");
		}
	}

	public static List<JSONObject> getJSONObjects(JSONArray array) throws IOException
	{
		int len = array.length();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i=0; i<len; i++) {
			try {
				list.add(array.getJSONObject(i));
			} catch (JSONException e) {
				throw new IOException(e.toString());	
			}
		}
		return list;
	}

	public static List<String> getIds(String result) throws IOException
	{
		// Reads the "list" array and collects each element's "id". One element without an id fails
		// the whole call.
		List<JSONObject> objects = getJSONObjects(result, "list");
		return getIds(objects);
	}
	
	public static List<String> getIds(List<JSONObject> objects) throws IOException
	{
		List<String> list = new ArrayList<String>();
		for (JSONObject object: objects) {
			try {
				list.add(object.getString("id"));
			} catch (JSONException e) {
				throw new IOException("Can't find id in JSON");
			}
		}
		return list;
	}
	
	public static JSONObject createJSONObject(String key, String value) throws IOException
	{
		JSONObject param = new JSONObject();
		try {
			param.put(key, value);
			return param;
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
		
	}

}
