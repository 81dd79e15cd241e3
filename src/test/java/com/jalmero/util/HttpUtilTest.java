package com.jalmero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.commons.httpclient.NameValuePair;
import org.junit.ClassRule;
import org.junit.Test;

public class HttpUtilTest {

	@ClassRule
	public static StandIn server = new StandIn();

	@Test
	public void postGivesBeanOnCreatedOnly() {
		Echo echo = (Echo) HttpUtil.executeHttpRequestByPost(Echo.class, server.url + "/p",
				StandIn.map("status", 201, "q", "a b"));
		assertEquals("POST", echo.getMethod());
		assertEquals("status=201&q=a%20b", echo.getQuery());
		assertNull(HttpUtil.executeHttpRequestByPost(Echo.class, server.url + "/p", StandIn.map("q", "a")));
	}

	@Test
	public void getGivesBeanOnOkOnly() {
		Echo echo = (Echo) HttpUtil.executeHttpRequestByGet(Echo.class, server.url + "/g", StandIn.map("q", "a b"));
		assertEquals("GET", echo.getMethod());
		assertEquals("q=a%20b", echo.getQuery());
		assertNull(HttpUtil.executeHttpRequestByGet(Echo.class, server.url + "/g", StandIn.map("status", 404)));
	}

	@Test
	public void placeholdersFilledInOrderForBeans() {
		Echo posted = (Echo) HttpUtil.executeHttpRequestByPostParams(Echo.class,
				server.url + "/q/{0}/page/{1}?status={2}", "a b", 7, 201, "dropped");
		assertEquals("POST", posted.getMethod());
		assertEquals("/q/a%20b/page/7", posted.getPath());
		assertEquals("status=201", posted.getQuery());
		Echo got = (Echo) HttpUtil.executeHttpRequestByGetParams(Echo.class, server.url + "/q/{id}", "x/y", "dropped");
		assertEquals("GET", got.getMethod());
		assertEquals("/q/x%2Fy", got.getPath());
	}

	@Test
	public void getParamsGivesText() {
		assertEquals("{\"method\":\"GET\",\"path\":\"/t/a%20b\",\"query\":null,\"body\":\"\",\"userAgent\":\"PC\"}",
				HttpUtil.executeHttpRequestByGetParams(server.url + "/t/{0}", "a b"));
		assertEquals("{\"method\":\"GET\",\"path\":\"/t\",\"query\":\"x=1\",\"body\":\"\",\"userAgent\":\"PC\"}",
				HttpUtil.executeHttpRequestByGetParams(server.url + "/t?x=1", (Object[]) null));
	}

	@Test
	public void mapsGiveTextEncodedOnlyForGet() {
		assertEquals("{\"method\":\"POST\",\"path\":\"/p\",\"query\":\"v=x/y\",\"body\":\"\",\"userAgent\":\"PC\"}",
				HttpUtil.executeHttpRequestByPost(server.url + "/p", StandIn.map("v", "x/y")));
		assertEquals("{\"method\":\"GET\",\"path\":\"/g\",\"query\":\"v=x%2Fy\",\"body\":\"\",\"userAgent\":\"PC\"}",
				HttpUtil.executeHttpRequestByGet(server.url + "/g", StandIn.map("v", "x/y")));
	}

	@Test
	public void pairsGoInQueryWithUserAgent() {
		NameValuePair[] pairs = { new NameValuePair("q", "a b") };
		assertEquals("{\"method\":\"GET\",\"path\":\"/g\",\"query\":\"q=a+b\",\"body\":\"\",\"userAgent\":\"tester\"}",
				HttpUtil.executeHttpByGet(server.url + "/g", pairs, "tester"));
		assertEquals("{\"method\":\"POST\",\"path\":\"/p\",\"query\":\"q=a+b\",\"body\":\"\",\"userAgent\":\"tester\"}",
				HttpUtil.executeHttpByPost(server.url + "/p", pairs, "tester"));
	}

	@Test
	public void jsonGivesBeanOrNull() {
		Echo echo = (Echo) HttpUtil.getObjectFromJson("{\"method\":\"PUT\",\"path\":\"/x\"}", Echo.class);
		assertEquals("PUT", echo.getMethod());
		assertEquals("/x", echo.getPath());
		assertNull(HttpUtil.getObjectFromJson("not json", Echo.class));
	}

	@Test
	public void nothingListeningGivesNull() throws IOException {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		assertNull(HttpUtil.executeHttpRequestByGet("http://127.0.0.1:" + port + "/g", null));
		assertNull(MobileUtil.get("http://127.0.0.1:" + port + "/g"));
	}
}
