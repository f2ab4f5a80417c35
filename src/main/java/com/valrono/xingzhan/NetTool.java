/*
 * Fetches a URL by GET and decodes the whole body with the given charset name. Any status other
 * than 200 throws, and the connection is disconnected either way.
 */
package com.valrono.xingzhan;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetTool {

	/**
	 * GET请求，以指定编码返回内容；失败时抛出异常
	 */
	public static String getTextContent(String url, String encoding) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// Bytes are gathered first and decoded once, so a multi-byte character split between
			// reads stays whole.
			return out.toString(encoding);
		} finally {
			conn.disconnect();
		}
	}
}
