/*
 * Static wrapper around one shared Gson instance for turning objects, maps and lists into JSON and
 * parsing JSON strings, trees and arrays back into objects. The parsing methods that take a String
 * or JsonObject log any exception and return null instead of throwing. The list-from-string form
 * parses to a JsonArray and converts each element separately.
 */
package com.raldavel.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GsonHelper {
	public final static String GSON_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Built once for all calls: null fields are written as JSON null, and dates use the format
	 * above both ways.
	 */
	private static Gson gson = new GsonBuilder().serializeNulls().setDateFormat(GSON_DATE_FORMAT).create();
	
	public static <T> String toJson(T obj) {
		return gson.toJson(obj);
	}
	
	public static String toJson(Map<String, ?> map) {
		return gson.toJson(map);
	}
	
	public static <T> String toJson(List<T> t) {
		return gson.toJson(t);
	}
	
	/**
	 * Any parse or mapping error is logged and null is returned, so a null result can mean bad
	 * input as well as a JSON null.
	 */
	public static <T> T fromJson(String jsonString, Class<T> classOfT) {
		T t = null;
		try {
			t = gson.fromJson(jsonString, classOfT);
		} catch (Exception e) {
			Logger.error(e);
		}
		return t;
	}
	
	public static <T> T fromJson(String jsonString, Type type) {
		T t = null;
		try {
			t = gson.fromJson(jsonString, type);
		} catch (Exception e) {
			Logger.error(e);
		}
		return t;
	}
	
	/**
	 * Has no try block, so a bad element throws to the caller; the String overload below calls it
	 * inside its own try and returns null on such a failure.
	 */
	public static <T> List<T> fromJsonToList(JsonArray jsonArray, Class<T> classOfT) {
		List<T> list = new ArrayList<T>();
		int size = jsonArray.size();
		for (int i = 0; i < size; i++) {
			list.add(gson.fromJson(jsonArray.get(i), classOfT));
		}
		return list;
	}
	
	public static <T> T fromJson(JsonObject jsonObject, Class<T> classOfT) {
		T t = null;
		try {
			t = gson.fromJson(jsonObject, classOfT);
		} catch (Exception e) {
			Logger.error(e);
		}
		return t;
	}
	
	/**
	 * The type must describe the full list, such as one built with a TypeToken, because Gson needs
	 * the element type here.
	 */
	public static <T> List<T> fromJsonToList(String jsonString, Type type) {
		List<T> list = null;
		try {
			list = gson.fromJson(jsonString, type);
		} catch (Exception e) {
			Logger.error(e);
		}
		return list;
	}
	
	public static <T> List<T> fromJsonToList(String jsonString, Class<T> classOfT) {
		List<T> list = null;
		try {
			JsonParser parser = new JsonParser();
			// The parsed root must be an array; otherwise getAsJsonArray throws, and the catch
			// below turns that into a null result.
			JsonArray jsonArray = parser.parse(jsonString).getAsJsonArray(); 
			list = fromJsonToList(jsonArray, classOfT);
		} catch (Exception e) {
			Logger.error(e);
		}
		return list;
	}
}
