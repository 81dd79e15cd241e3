package com.jalmero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BeanUtilTest {

	public static class Line {
		private String method;
		private String path;

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}

	public static class Broken {
		public String getMethod() {
			throw new IllegalStateException("broken");
		}
	}

	@Test
	public void copiesBetweenBeanClasses() {
		Echo echo = new Echo();
		echo.setMethod("GET");
		echo.setPath("/x");
		echo.setQuery("q=1");
		Line line = new Line();
		assertNull(BeanUtil.copyProperties(line, echo));
		assertEquals("GET", line.getMethod());
		assertEquals("/x", line.getPath());
	}

	@Test
	public void throwingGetterGivesMessage() {
		assertEquals("调用目标错误", BeanUtil.copyProperties(new Line(), new Broken()));
	}
}
