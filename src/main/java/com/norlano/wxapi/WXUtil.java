/*
 * Sends one text/xml POST over HttpURLConnection and hands back the whole reply as bytes, folding
 * every failure into null.
 */
package com.norlano.wxapi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WXUtil {

	/**
	 * POSTs the UTF-8 body (the unified-order XML) and returns the response body, or null when
	 * the request fails or the status is not 200.
	 */
	public static byte[] httpPost(String url, String entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(entity.getBytes("UTF-8"));
			// The body has to be written and closed before getResponseCode, which sends the
			// request and waits for the reply.
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Reads 4 KB at a time until end of stream, so the whole reply is held in memory.
			while ((count = in.read(buffer)) != -1) {
				result.write(buffer, 0, count);
			}
			in.close();
			return result.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, the early null return included, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
