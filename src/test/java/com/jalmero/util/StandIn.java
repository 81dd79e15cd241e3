package com.jalmero.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in server stubs/EchoServer.java as a child process for one test class, with the
 * java of this JVM: started before the class's tests and ended after them.
 */
public class StandIn extends ExternalResource {

	private Process process;

	/** The running stand-in's base URL, e.g. http://127.0.0.1:8080 */
	String url;

	@Override
	protected void before() throws IOException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/EchoServer.java", "0")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		url = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")).readLine();
		if (url == null) {
			throw new IOException("stubs/EchoServer.java printed no URL");
		}
	}

	@Override
	protected void after() {
		process.destroy();
	}

	/** The keys and values given in turn, as a map in that order. */
	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
