/*
 * Fetches URLs by GET or POST with commons-httpclient and returns the full response body as bytes
 * or as a UTF-8 string. The String methods delegate to the byte methods. Those create a fresh
 * HttpClient, set timeouts through initHttpClient, execute the request, and read the body in
 * processResponse before finally releases the connection. POST sends the map as a form body, while
 * GET puts it in the query string; both convert the map with toPairs. Null comes back only when an
 * IOException occurs, charset errors included; a response with a status other than 200 still
 * returns its body.
 */
package com.jalmero.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.log4j.Logger;

public class MobileUtil {
	private static Logger logger = Logger.getLogger(HttpUtil.class);

	/**
	 * Socket read timeout in milliseconds, used by every overload that takes no timeout argument.
	 */
	private static final int DEFAULT_TIMEOUT = 10000;

	public static String post(String url, Map<String, Object> params) {
		return post(url, params, DEFAULT_TIMEOUT);
	}

	public static String post(String url, Map<String, Object> params,
			int timeout) {
		try {
			byte[] bytes = postReturnBytes(url, params, timeout);
			// a failed request yields no bytes
			if (bytes == null) {
				return null;
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return new String(bytes, "utf-8");//$NON-NLS$
		} catch (UnsupportedEncodingException e) {
			logger.error("不支持的字符集!" + e);
			return null;
		}
	}

	public static byte[] postReturnBytes(String url, Map<String, Object> params) {
		return postReturnBytes(url, params, DEFAULT_TIMEOUT);
	}

	public static byte[] postReturnBytes(String url,
			Map<String, Object> params, int timeout) {
		HttpClient httpClient = null;
		PostMethod post = null;
		try {
			httpClient = new HttpClient();
			initHttpClient(httpClient, timeout);
			post = new PostMethod(url);

			// Declares the request body as UTF-8 form data.
			post.addRequestHeader("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			
			// A null or empty map sends the POST with no body.
			if (params != null && !params.isEmpty()) {
				post.setRequestBody(toPairs(params));
			}
			logger.debug(post.getParameters());
			// The status code returned here is ignored; processResponse reads it from the method
			// instead.
			httpClient.executeMethod(post);
			return processResponse(post);
		} catch (IOException e) {
			logger.error("网络出错，可能的原因是：您的网络不通!\n或者服务器停掉了!" + e);
			return null;
		} finally {
			if(post != null){
				post.releaseConnection();
			}
		}

	}

	/**
	 * Each entry is converted with toString, so a null value throws NullPointerException; that is
	 * not an IOException, so it passes through the catch blocks to the caller of post or get.
	 */
	private static NameValuePair[] toPairs(Map<String, Object> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			pairs.add(new NameValuePair(entry.getKey(), entry.getValue()
					.toString()));
		}
		return pairs.toArray(new NameValuePair[pairs.size()]);
	}

	private static byte[] processResponse(HttpMethod method)
			throws IOException, UnsupportedEncodingException {
		int status = method.getStatusLine().getStatusCode();
		// The whole body is read into memory in 8 KB chunks. This must finish before the caller's
		// finally releases the connection. A response with no body (e.g. 204) gives no bytes.
		InputStream in = method.getResponseBodyAsStream();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] bs = new byte[8192];
		int len;
		while (in != null && (len = in.read(bs)) != -1) {
			bout.write(bs, 0, len);
		}
		// Any status other than 200 or 206 is only logged, with the body as text; the bytes are
		// returned either way, so callers cannot tell an error body from a normal one.
		if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
			String content = new String(bout.toByteArray(), "utf-8");//$NON-NLS$
			logger.error(content);
		}

		return bout.toByteArray();
	}

	private static void initHttpClient(HttpClient httpClient, int timeout) {
		HttpClientParams httparams = httpClient.getParams();
		// Waits at most 2000 ms for a connection from the connection manager; timeout is the
		// socket read timeout, e.g. 10000 ms through the default overloads.
		httparams.setConnectionManagerTimeout(2000);
		httparams.setSoTimeout(timeout);
	}

	public static String get(String url, Map<String, Object> params) {
		return get(url, params, DEFAULT_TIMEOUT);
	}

	public static String get(String url, Map<String, Object> params, int timeout) {
		try {
			byte[] bytes = getBytes(url, params, timeout);
			if (bytes == null) {
				return null;
			}
			return new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			logger.error("不支持的字符集!" + e);
			return null;
		}
	}

	public static byte[] getBytes(String url, Map<String, Object> params) {
		return getBytes(url, params, DEFAULT_TIMEOUT);
	}

	public static byte[] getBytes(String url, Map<String, Object> params,
			int timeout) {
		HttpClient httpClient = null;
		GetMethod get = null;
		try {
			httpClient = new HttpClient();
			initHttpClient(httpClient, timeout);
			get = new GetMethod(url);
			// Here the map becomes the query string instead of a request body.
			if (params != null && !params.isEmpty()) {
				get.setQueryString(toPairs(params));
			}
			logger.debug(get.getQueryString());
			httpClient.executeMethod(get);
			return processResponse(get);
		} catch (IOException e) {
			logger.error("网络出错，可能的原因是：您的网络不通!\n或者服务器停掉了!" + e);
			return null;
		} finally {
			if(get != null){
				get.releaseConnection();
			}
		}

	}

	public static String get(String url) {
		return get(url, DEFAULT_TIMEOUT);
	}

	public static String get(String url, int timeout) {
		try {
			byte[] bytes = getBytes(url, timeout);
			if (bytes == null) {
				return null;
			}
			return new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			logger.error("不支持的字符集!" + e);
			return null;
		}
	}

	public static byte[] getBytes(String url) {
		return getBytes(url, DEFAULT_TIMEOUT);
	}

	/**
	 * Requests the URL exactly as given, with no parameter map.
	 */
	public static byte[] getBytes(String url, int timeout) {
		HttpClient httpClient = null;
		GetMethod get = null;
		try {
			httpClient = new HttpClient();
			initHttpClient(httpClient, timeout);
			get = new GetMethod(url);
			httpClient.executeMethod(get);
			return processResponse(get);
		} catch (UnsupportedEncodingException e) {
			logger.error("不支持的字符集!", e);
			return null;
		} catch (IOException e) {
			logger.error("网络出错，可能的原因是：您的网络不通!\n或者服务器停掉了!", e);
			return null;
		}finally{
			if(get != null)
				get.releaseConnection();
		}

	}

}
