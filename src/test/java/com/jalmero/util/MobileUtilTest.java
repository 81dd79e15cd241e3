package com.jalmero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

public class MobileUtilTest {

	@ClassRule
	public static StandIn server = new StandIn();

	@Test
	public void postSendsFormAndKeepsBodyOnError() {
		String text = MobileUtil.post(server.url + "/f?status=500", StandIn.map("a", "x y", "b", 1));
		assertTrue(text, text.startsWith("{\"method\":\"POST\",\"path\":\"/f\",\"query\":\"status=500\",\"body\":\"a=x+y&b=1\""));
	}

	@Test
	public void getGivesTextAndBytes() throws Exception {
		String text = MobileUtil.get(server.url + "/g?x=1");
		assertTrue(text, text.startsWith("{\"method\":\"GET\",\"path\":\"/g\",\"query\":\"x=1\""));
		assertEquals(text, new String(MobileUtil.getBytes(server.url + "/g?x=1", 1000), "UTF-8"));
		assertEquals("", MobileUtil.get(server.url + "/g?status=204"));
	}

	@Test
	public void getSendsParamsInQuery() {
		String text = MobileUtil.get(server.url + "/g", StandIn.map("q", "v w"));
		assertTrue(text, text.startsWith("{\"method\":\"GET\",\"path\":\"/g\",\"query\":\"q=v+w\""));
	}
}
