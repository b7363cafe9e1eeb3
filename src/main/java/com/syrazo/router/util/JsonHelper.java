/*
 * Parses JSON text with fastjson and copies each object's top-level entries into insertion-ordered
 * maps whose values are strings. An array becomes a list of such maps, one per element. Any
 * non-null value, including a nested object or array, becomes its String.valueOf text.
 */
package com.syrazo.router.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * JSON text to plain maps of strings, keys in their order.
 */
public class JsonHelper {

	/** A JSON array of objects, one map each. */
	public static LinkedList<LinkedHashMap<String, String>> getArrayList(String json) {
		LinkedList<LinkedHashMap<String, String>> list = new LinkedList<LinkedHashMap<String, String>>();
		JSONArray array = JSON.parseArray(json);
		// When parsing yields null, the array null check stops the loop before its first pass, so
		// an empty list is returned instead of an exception.
		for (int i = 0; array != null && i < array.size(); i++) {
			list.add(toMap(array.getJSONObject(i)));
		}
		return list;
	}

	/** The same as getArrayList. */
	public static LinkedList<LinkedHashMap<String, String>> getSetList(String json) {
		return getArrayList(json);
	}

	/** One JSON object. */
	public static LinkedHashMap<String, String> getObjMap(String json) {
		return toMap(JSON.parseObject(json));
	}

	private static LinkedHashMap<String, String> toMap(JSONObject object) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// A null object gives an empty map, so getObjMap never returns null for a null parse.
		if (object != null) {
			for (Map.Entry<String, Object> entry : object.entrySet()) {
				// A JSON null stays a null map value, while a number or boolean becomes its text;
				// for example 5 becomes "5" and true becomes "true".
				map.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
			}
		}
		return map;
	}
}
