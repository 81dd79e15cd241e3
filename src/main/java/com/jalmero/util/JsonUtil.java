package com.jalmero.util;

import com.google.gson.Gson;

public class JsonUtil {

	/**
	 * json字符串转成clazz的新实例，字段取json对象中同名的成员；不是这样的json时抛出异常
	 */
	public static Object jsonToBean(String json, Class clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
