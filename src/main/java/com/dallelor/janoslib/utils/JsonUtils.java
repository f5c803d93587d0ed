package com.dallelor.janoslib.utils;

import java.util.Json;

public class JsonUtils
{
	/** The object held under the key, or null when there is none */
	public static Json getJson(Json json, String key)
	{
		Object value = json.get(key);
		return (value instanceof Json) ? (Json) value : null;
	}
}
