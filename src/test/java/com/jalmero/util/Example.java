package com.jalmero.util;

import java.util.HashMap;
import java.util.Map;

/**
 * One short use of the library against the stand-in server stubs/EchoServer.java, whose base URL is
 * the first argument.
 */
public class Example {

	public static void main(String[] args) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", "a b");
		Echo fetched = (Echo) HttpUtil.executeHttpRequestByGet(Echo.class, args[0] + "/beans", params);
		Echo copy = new Echo();
		BeanUtil.copyProperties(copy, fetched);
		System.out.println("fetched and copied: " + copy.getMethod() + " " + copy.getPath() + "?" + copy.getQuery());
		System.out.println("posted form, answer: " + MobileUtil.post(args[0] + "/forms", params));
	}
}
