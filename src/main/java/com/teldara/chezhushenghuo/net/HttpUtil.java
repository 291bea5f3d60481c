/*
 * Sends blocking GET, form POST and multipart POST requests and returns the response body as UTF-8
 * text. Each call goes through open, which may replace the fixed origin and sets the timeouts.
 * post adds the method, the output flag and the content type, and read drains the reply and
 * disconnects.
 */
package com.teldara.chezhushenghuo.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

/** Blocking HTTP calls for NetUtil; the origin can be redirected with -Dchezhu.api.origin. */
public class HttpUtil {
	/**
	 * Prefix that open replaces when the origin property is set; only urls starting with it are
	 * rewritten.
	 */
	private static final String ORIGIN = "https://api.service.example";

	public static String doGet(String url, Map<String, String> params) throws Exception {
		String query = encode(params);
		// Null or empty params give an empty query, and the url is then used without a trailing
		// '?'.
		HttpURLConnection conn = open(query.length() == 0 ? url : url + "?" + query);
		return read(conn);
	}

	public static String doPost(String url, Map<String, String> params) throws Exception {
		HttpURLConnection conn = post(url, "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// The body uses the same encoding as a GET query; e.g. {"a":"x y"} is sent as a=x+y.
		out.write(encode(params).getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	public static String doPostWithFiles(String url, MultipartEntity multi) throws Exception {
		// The content type comes from the entity, so its multipart boundary matches the body that
		// writeTo produces.
		HttpURLConnection conn = post(url, multi.getContentType().getValue());
		OutputStream out = conn.getOutputStream();
		multi.writeTo(out);
		out.close();
		return read(conn);
	}

	private static HttpURLConnection post(String url, String contentType) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		// setDoOutput must precede getOutputStream, which otherwise refuses to open a request
		// body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static HttpURLConnection open(String url) throws Exception {
		String origin = System.getProperty("chezhu.api.origin");
		// Only the prefix is swapped, so path and query survive. Without the property, urls are
		// used unchanged.
		if (origin != null && url.startsWith(ORIGIN)) {
			url = origin + url.substring(ORIGIN.length());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting waits up to 15 s and each read up to 30 s before a SocketTimeoutException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as key= with nothing after it. Pairs follow the map's
				// iteration order.
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// For an error status such as 404, getInputStream throws, so the caller gets an exception
		// instead of the error body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		in.close();
		conn.disconnect();
		// Decoding once at the end keeps a multi-byte character intact when it is split across two
		// 4096-byte reads.
		return buf.toString("UTF-8");
	}
}
