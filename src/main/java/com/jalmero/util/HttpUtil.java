/*
 * Sends HTTP GET and POST requests with commons-httpclient and returns the response body either as
 * a string or, through getObjectFromJson and JsonUtil.jsonToBean, as an instance of the given
 * class. Parameters reach the URL in one of three ways: a map appended as key=value pairs, varargs
 * substituted in order into {...} placeholders, or NameValuePair arrays handed to HttpClient. Even
 * the POST variants put parameters in the URL rather than in a request body. Each call builds its
 * own HttpClient and method, executes it, reads the body, and releases the connection in finally.
 * Every request method reports failure by logging and returning null, whether the cause is a
 * rejected status, an exception or a JSON conversion error.
 */
package com.jalmero.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class HttpUtil {

	private static Logger logger = Logger.getLogger(HttpUtil.class);

	/**
	 * 初始化httpclient
	 * 
	 * @param userAgent
	 */
	private static HttpClient getHttpClient(String userAgent) {
		// Used only by executeHttpByGet and executeHttpByPost; the other request methods build a
		// bare HttpClient with a fixed "PC" user agent and set their socket timeout on the method
		// instead.
		HttpClient httpClient = new HttpClient();
		// A null or blank userAgent leaves HttpClient's default agent in place.
		if (StringUtils.isNotBlank(userAgent)) {
			httpClient.getParams().setParameter("http.useragent", userAgent);
		}
		httpClient.getParams().setCookiePolicy("compatibility");
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		// Connect timeout and socket read timeout are both 15000 ms, so a server that stops
		// answering ends the call after about 15 s.
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(15000);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(15000);
		// UTF-8 becomes the default content charset for methods run by this client.
		httpClient.getParams().setContentCharset("UTF-8");

		return httpClient;
	}
	
	/**
	 * 通过http请求服务器方法（post,返回json字符串，再转换成相应bean对象）
	 * @param clazz
	 * @param url 请求地址 例如:http://xxx 等
	 * @param keyValueMap 请求参数,name=value 形式,参数值自动进行url编码
	 * @return
	 */
	public static Object executeHttpRequestByPost(Class clazz, String url,
			Map<String, Object> keyValueMap) {
		HttpClient client = new HttpClient();
		client.getParams().setParameter("http.useragent", "PC"); //$NON-NLS$
		StringBuffer sb = new StringBuffer(url);
		PostMethod postMethod = null;
		try {

			// A null or empty map leaves the URL unchanged; otherwise '?' is appended and each
			// entry becomes key=value&. Keys are used as given and only values are encoded.
			if (keyValueMap != null) {
				Iterator<Map.Entry<String, Object>> it = keyValueMap.entrySet()
						.iterator();
				if (keyValueMap.size() > 0) {
					sb.append("?");
					while (it.hasNext()) {
						Map.Entry<String, Object> entry = it.next();
						// URLEncoder does form encoding, in which a space becomes '+'; the replace
						// turns that into %20 for use in a URL query. A literal '+' has already
						// become %2B and is left alone, so "a b+c" ends up as "a%20b%2Bc".
						String value = URLEncoder.encode(String.valueOf(entry
								.getValue()), "utf-8");//$NON-NLS$
						value = value.replaceAll("\\+", "%20");//$NON-NLS$//$NON-NLS$
						sb.append(entry.getKey() + "=" + value + "&");
					}
					// Drops the '&' left by the last entry, e.g. url?a=1&b=2& becomes url?a=1&b=2.
					sb.deleteCharAt(sb.length() - 1);
				}
			}

			// The parameters travel in the URL query; no request body is set on this POST.
			postMethod = new PostMethod(sb.toString());
			logger.debug("query uri ===============" + postMethod.getURI());
			postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler());
			postMethod.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");//$NON-NLS$
			// Socket timeout of 200000 ms is set on the method because this client is not built by
			// getHttpClient.
			postMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
					200000);
			int statusCode = client.executeMethod(postMethod);
			if (statusCode != HttpStatus.SC_CREATED) {
				String responseBody = postMethod.getResponseBodyAsString();
				logger.debug("request '" + url
						+ "' failed,the status is not " + HttpStatus.SC_OK
						+ ",status:" + statusCode + ",responseBody="
						+ responseBody);
				return null;
			}
			String responseBody = postMethod.getResponseBodyAsString();
			logger.debug("query result ===============" + responseBody);
			// A body that JsonUtil cannot convert also yields null, the same result as a failed
			// request.
			return getObjectFromJson(responseBody, clazz);
		} catch (Exception e) {
			logger.error("http exception", e);
			return null;
		} finally {
			if (postMethod != null)
				postMethod.releaseConnection();
		}
	}

	/**
	 * 通过http请求服务器方法（get,返回json字符串，再转换成相应bean对象）
	 * @param clazz
	 * @param url 请求地址 例如:http://xxx 等
	 * @param keyValueMap get请求参数,name=value 形式,参数值自动进行url编码
	 * @return
	 */
	public static Object executeHttpRequestByGet(Class clazz, String url,
			Map<String, Object> keyValueMap) {
		HttpClient client = new HttpClient();
		client.getParams().setParameter("http.useragent", "PC"); //$NON-NLS$
		StringBuffer sb = new StringBuffer(url);

		GetMethod getMethod = null;
		try {

			// Same query building as the POST variant: each value is URL-encoded with %20 for
			// spaces, and each key is appended unencoded.
			if (keyValueMap != null) {
				Iterator<Map.Entry<String, Object>> it = keyValueMap.entrySet()
						.iterator();
				if (keyValueMap.size() > 0) {
					sb.append("?");
					while (it.hasNext()) {
						Map.Entry<String, Object> entry = it.next();
						String value = URLEncoder.encode(String.valueOf(entry
								.getValue()), "utf-8");//$NON-NLS$
						value = value.replaceAll("\\+", "%20");//$NON-NLS$//$NON-NLS$
						sb.append(entry.getKey() + "=" + value + "&");
					}
					sb.deleteCharAt(sb.length() - 1);
				}
			}

			getMethod = new GetMethod(sb.toString());
			logger.debug("query uri ===============" + getMethod.getURI());
			getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler());
			getMethod.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");//$NON-NLS$
			getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
					200000);
			int statusCode = client.executeMethod(getMethod);
			// Only 200 counts as success; any other status, including other 2xx codes, returns
			// null without reading the body.
			if (statusCode != HttpStatus.SC_OK) {
				logger.debug("request '" + url
						+ "' failed,the status is not " + HttpStatus.SC_OK
						+ ",status:" + statusCode);
				return null;
			}
			String responseBody = getMethod.getResponseBodyAsString();
			logger.debug("query result ===============" + responseBody);
			return getObjectFromJson(responseBody, clazz);
		} catch (Exception e) {
			logger.error("http exception", e);
			return null;
		} finally {
			if (getMethod != null)
				getMethod.releaseConnection();
		}
	}
	
	/**
	 * 通过http请求服务器方法（post,返回json字符串，再转换成相应bean对象）
	 * @param clazz
	 * @param url 请求地址 例如:http://xxx 等，其中占位符格式为{...}，按出现顺序依次替换，例如：query/{0}/page/{1}
	 * @param params 依次替换url中的占位符，参数值自动进行url编码
	 * @return
	 */
	public static Object executeHttpRequestByPostParams(Class clazz, String url,
			Object... params) {
		// The URL is rebuilt into sb by matching each {...} placeholder in turn; the names inside
		// the braces are ignored and only their order matters.
		StringBuffer sb = new StringBuffer();
		if (params != null) {
			// The lazy .+? stops at the first closing brace, so each placeholder matches on its
			// own; empty braces {} are not matched.
			String regex = "\\{(.+?)\\}";//$NON-NLS$;
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(url);
			// Example: "query/{0}/page/{1}" with params ("a b", 2) gives "query/a%20b/page/2".
			// Params beyond the last placeholder find no match and are dropped, and placeholders
			// without a param stay in the text through appendTail.
			for (int i = 0; i < params.length; i++) {
				String value = "";//$NON-NLS$
					try {
						// If encoding fails the value stays empty and the placeholder is replaced
						// by nothing. Encoded output holds no '$' or '\', which appendReplacement
						// would otherwise read as a group reference or an escape.
						value = URLEncoder.encode(String.valueOf(params[i]),
								"utf-8").replaceAll("\\+", "%20"); //$NON-NLS$//$NON-NLS$//$NON-NLS$
					} catch (UnsupportedEncodingException e) {
					}
				if (matcher.find()) {

					matcher.appendReplacement(sb, value);
				}
			}
			// appendTail copies the text after the last replaced placeholder, so it must run after
			// the loop.
			matcher.appendTail(sb);
		}
		HttpClient client = new HttpClient();
		client.getParams().setParameter("http.useragent", "PC"); //$NON-NLS$
		PostMethod postMethod = null;

		try {
			postMethod = new PostMethod(sb.toString());
			logger.debug("query uri ===============" + postMethod.getURI());
			postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler());
			postMethod.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");//$NON-NLS$
			postMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
					200000);
			int statusCode = client.executeMethod(postMethod);
			if (statusCode != HttpStatus.SC_CREATED) {
				logger.debug("request '" + url
						+ "' failed,the status is not " + HttpStatus.SC_OK
						+ ",status:" + statusCode);
				return null;
			}
			String responseBody = postMethod.getResponseBodyAsString();
			logger.debug("query result ===============" + responseBody);
			return getObjectFromJson(responseBody, clazz);
		} catch (Exception e) {
			logger.error("http exception", e);
			return null;
		} finally {
			if (postMethod != null)
				postMethod.releaseConnection();
		}
	}
	
	/**
	 * 通过http请求服务器方法（get,返回json字符串，再转换成相应bean对象）
	 * @param clazz
	 * @param url 请求地址 例如:http://xxx 等，其中占位符格式为{...}，按出现顺序依次替换，例如：query/{0}/page/{1}
	 * @param params 依次替换url中的占位符，参数值自动进行url编码
	 * @return
	 */
	public static Object executeHttpRequestByGetParams(Class clazz, String url,
			Object... params) {
		// Placeholder substitution is the same as in executeHttpRequestByPostParams; the request
		// then goes out as GET and only status 200 is accepted.
		StringBuffer sb = new StringBuffer();
		if (params != null) {
			String regex = "\\{(.+?)\\}";//$NON-NLS$;
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(url);
			for (int i = 0; i < params.length; i++) {
				String value = "";//$NON-NLS$
					try {
						value = URLEncoder.encode(String.valueOf(params[i]),
								"utf-8").replaceAll("\\+", "%20"); //$NON-NLS$//$NON-NLS$//$NON-NLS$
					} catch (UnsupportedEncodingException e) {
					}
				if (matcher.find()) {

					matcher.appendReplacement(sb, value);
				}
			}
			matcher.appendTail(sb);
		}
		HttpClient client = new HttpClient();
		client.getParams().setParameter("http.useragent", "PC"); //$NON-NLS$
		GetMethod getMethod = null;

		try {
			getMethod = new GetMethod(sb.toString());
			logger.debug("query uri ===============" + getMethod.getURI());
			getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler());
			getMethod.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");//$NON-NLS$
			getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
					200000);
			int statusCode = client.executeMethod(getMethod);
			if (statusCode != HttpStatus.SC_OK) {
				logger.debug("request '" + url
						+ "' failed,the status is not " + HttpStatus.SC_OK
						+ ",status:" + statusCode);
				return null;
			}
			String responseBody = getMethod.getResponseBodyAsString();
			logger.debug("query result ===============" + responseBody);
			return getObjectFromJson(responseBody, clazz);
		} catch (Exception e) {
			logger.error("http exception", e);
			return null;
		} finally {
			if (getMethod != null)
				getMethod.releaseConnection();
		}
	}

	/**
	 * 通过http请求服务器方法（get,返回json字符串）
	 * @param url 请求地址 例如:http://xxx 等，其中占位符格式为{...}，按出现顺序依次替换，例如：query/{0}/page/{1}
	 * @param params 依次替换url中的占位符，参数值自动进行url编码
	 * @return
	 */
	public static String executeHttpRequestByGetParams(String url,
			Object... params) {
		// Returns the raw response body instead of a converted bean.
		StringBuffer sb = new StringBuffer();
		GetMethod getMethod = null;
		if (params != null) {
			String regex = "\\{(.+?)\\}";//$NON-NLS$;
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(url);
			for (int i = 0; i < params.length; i++) {
				String value = "";//$NON-NLS$
					try {
						value = URLEncoder.encode(String.valueOf(params[i]),
								"utf-8").replaceAll("\\+", "%20");//$NON-NLS$//$NON-NLS$//$NON-NLS$
					} catch (UnsupportedEncodingException e) {
					}
				if (matcher.find()) {

					matcher.appendReplacement(sb, value);
				}
			}
			matcher.appendTail(sb);
			// The method is built before the try block, so an exception from the GetMethod
			// constructor reaches the caller instead of being logged and turned into null.
			getMethod = new GetMethod(sb.toString());
		} else {
			// With a null params array the URL is used unchanged.
			getMethod = new GetMethod(url);
		}
		HttpClient client = new HttpClient();
		client.getParams().setParameter("http.useragent", "PC");//$NON-NLS$

		try {
			

			logger.debug("query uri ===============" + getMethod.getURI());
			getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler());
			getMethod.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");//$NON-NLS$
			getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
					200000);
			int statusCode = client.executeMethod(getMethod);
			if (statusCode != HttpStatus.SC_OK) {
				logger.debug("request '" + url
						+ "' failed,the status is not " + HttpStatus.SC_OK
						+ ",status:" + statusCode);
				return null;
			}
			String responseBody = getMethod.getResponseBodyAsString();
			logger.debug("query result ===============" + responseBody);
			return responseBody;
		} catch (Exception e) {
			logger.error("http exception", e);
			return null;
		} finally {
			if (getMethod != null)
				getMethod.releaseConnection();
		}
	}

	/**
	 * 通过http请求服务器方法（post,返回json字符串）
	 * @param url 请求地址 例如:http://xxx 等
	 * @param keyValueMap 请求参数,name=value 形式,参数值不进行url编码
	 * @return
	 */
	public static String executeHttpRequestByPost(String url,
			Map<String, Object> keyValueMap) {
		HttpClient client = new HttpClient();
		client.getParams().setParameter("http.useragent", "PC"); //$NON-NLS$
		StringBuffer sb = new StringBuffer(url);
		PostMethod postMethod = null;
		try {

			// Unlike the other map-based methods, values are appended through String.valueOf
			// without URL encoding, so they must already be valid in a URL query; a null value
			// becomes the text "null".
			if (keyValueMap != null) {
				Iterator<Map.Entry<String, Object>> it = keyValueMap.entrySet()
						.iterator();
				if (keyValueMap.size() > 0) {
					sb.append("?");
					while (it.hasNext()) {
						Map.Entry<String, Object> entry = it.next();
						String value = String.valueOf(entry.getValue());
						sb.append(entry.getKey() + "=" + value + "&");
					}
					sb.deleteCharAt(sb.length() - 1);
				}
			}
			System.out.print(sb.toString() + "sb.toString  ==============");
			postMethod = new PostMethod(sb.toString());
			// Declares form-encoded UTF-8 content even though the parameters are carried in the
			// URL.
			postMethod.addRequestHeader("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			System.out.print(postMethod.getURI() + "postMethod.getURI() ==============");
			System.out.print(url + "URL ==============" + (keyValueMap == null ? null : keyValueMap.get("method")));
			logger.debug("query uri ===============" + postMethod.getURI());
			postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler());
			postMethod.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");//$NON-NLS$
			postMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
					200000);
			int statusCode = client.executeMethod(postMethod);
			// Only 200 is accepted here; on any other status the body is read solely for the debug
			// log.
			if (statusCode != HttpStatus.SC_OK) {
				String responseBody = postMethod.getResponseBodyAsString();
				logger.debug("request '" + url
						+ "' failed,the status is not " + HttpStatus.SC_OK
						+ ",status:" + statusCode + ",responseBody="
						+ responseBody);
				return null;
			}
			String responseBody = postMethod.getResponseBodyAsString();
			logger.debug("query result ===============" + responseBody);
			return responseBody;
		} catch (Exception e) {
			logger.error("http exception", e);
			return null;
		} finally {
			if (postMethod != null)
				postMethod.releaseConnection();
		}
	}

	/**
	 * 通过http请求服务器方法（get,返回json字符串）
	 * @param url 请求地址 例如:http://xxx 等
	 * @param keyValueMap get请求参数,name=value 形式,参数值自动进行url编码
	 * @return
	 */
	public static String executeHttpRequestByGet(String url,
			Map<String, Object> keyValueMap) {
		HttpClient client = new HttpClient();
		client.getParams().setParameter("http.useragent", "PC"); //$NON-NLS$
		StringBuffer sb = new StringBuffer(url);
		GetMethod getMethod = null;
		try {

			// Values are encoded as in executeHttpRequestByGet(Class, ...), with %20 for spaces,
			// but the raw body is returned instead of a bean.
			if (keyValueMap != null) {
				Iterator<Map.Entry<String, Object>> it = keyValueMap.entrySet()
						.iterator();
				if (keyValueMap.size() > 0) {
					sb.append("?");
					while (it.hasNext()) {
						Map.Entry<String, Object> entry = it.next();
						String value = URLEncoder.encode(String.valueOf(entry
								.getValue()), "utf-8");
						value = value.replaceAll("\\+", "%20");
						sb.append(entry.getKey() + "=" + value + "&");
					}
					sb.deleteCharAt(sb.length() - 1);
				}
			}
			System.out.print(sb.toString()+"sb.toString=======================");

			getMethod = new GetMethod(sb.toString());
			logger.debug("query uri ===============" + getMethod.getURI());
			getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler());
			getMethod.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");//$NON-NLS$
			getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
					200000);
			int statusCode = client.executeMethod(getMethod);
			if (statusCode != HttpStatus.SC_OK) {
				// The body of a rejected response is read only to put it in the debug log.
				String responseBody = getMethod.getResponseBodyAsString();
				logger.debug("request '" + url
						+ "' failed,the status is not " + HttpStatus.SC_OK
						+ ",status:" + statusCode + ",responseBody="
						+ responseBody);
				return null;
			}
			String responseBody = getMethod.getResponseBodyAsString();
			logger.debug("query result ===============" + responseBody);
			return responseBody;
		} catch (Exception e) {
			logger.error("http exception", e);
			return null;
		} finally {
			if (getMethod != null)
				getMethod.releaseConnection();
		}
	}

	/**
	 * 执行HttpGet请求
	 * 
	 * @param url
	 *            请求地址
	 * @param pairs
	 *            请求参数
	 * @param userAgent
	 */
	public static String executeHttpByGet(String url, NameValuePair[] pairs,
			String userAgent) {
		// Uses the client from getHttpClient, so the caller's user agent and the 15 s timeouts
		// apply instead of the "PC" agent and the 200 s socket timeout.
		HttpClient httpClient = getHttpClient(userAgent);
		GetMethod httpGet = null;
		try {
			httpGet = new GetMethod(url);
			if (pairs != null) {
				// HttpClient encodes the name-value pairs into the query string itself; with null
				// pairs the URL is requested as given.
				httpGet.setQueryString(pairs);
			}

			int statusCode = httpClient.executeMethod(httpGet);
			// Only 200 is accepted; any other status returns null.
			if (statusCode != HttpStatus.SC_OK) {
				logger.debug("request '" + url
						+ "' failed,the status is not " + HttpStatus.SC_OK
						+ ",status:" + statusCode);
				return null;
			}
			String responseBody = httpGet.getResponseBodyAsString();
			logger.debug("query result ===============" + responseBody);
			return responseBody;
		} catch (Exception e) {
			logger.error("http exception", e);
			return null;
		} finally {
			if (httpGet != null)
				httpGet.releaseConnection();
		}
	}

	/**
	 * 执行HttpPost请求
	 * 
	 * @param url
	 *            请求地址
	 * @param pairs
	 *            请求参数，放在查询串中
	 * @param userAgent
	 */
	public static String executeHttpByPost(String url, NameValuePair[] pairs,
			String userAgent) {
		HttpClient httpClient = getHttpClient(userAgent);
		PostMethod postMethod = null;

		try {
			postMethod = new PostMethod(url);
			
			if(pairs != null){
				// The pairs go into the URL query, not into a form body.
				postMethod.setQueryString(pairs);
			}

			int statusCode = httpClient.executeMethod(postMethod);
			// Only 200 is accepted; the body of any other response is read for the debug log and
			// null is returned.
			if (statusCode != HttpStatus.SC_OK) {
				String responseBody = postMethod.getResponseBodyAsString();
				logger.debug("request '" + url
						+ "' failed,the status is not " + HttpStatus.SC_OK
						+ ",status:" + statusCode+",responseBody="+responseBody);
				return null;
			}
			String responseBody = postMethod.getResponseBodyAsString();
			logger.debug("query result ===============" + responseBody);
			return responseBody;
		} catch (Exception e) {
			logger.error("http exception", e);
			return null;
		} finally {
			if (postMethod != null)
				postMethod.releaseConnection();
		}
	}
	
	/**
	 * json字符串转成java对象
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static Object getObjectFromJson(String json, Class clazz) {
		// Any exception from JsonUtil.jsonToBean is logged and turned into null, so callers see a
		// bad body the same way as a failed request; the caller must cast the result to clazz.
		try {
			return JsonUtil.jsonToBean(json, clazz);
		} catch (Exception e) {
			logger.error("error in HttpUtil.getObjectFromJson" + e);
			return null;
		}
	}
}
