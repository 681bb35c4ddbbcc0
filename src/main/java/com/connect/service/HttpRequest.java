/*
 * Sends form parameters to a URL and returns the response body as text, or null on any failure.
 * Each name and value is URL-encoded as UTF-8, and the pairs are joined with ampersands and
 * written as the request body.
 */
package com.connect.service;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class HttpRequest {
	public static final String POST = "POST";

	public static String Request(String url, HttpParameter parms, String method) {
		try {
			String body = "";
			for (String name : parms.keySet()) {
				// For a="x y" and b="1" the body becomes "a=x+y&b=1". A null value makes encode
				// throw, so the method returns null.
				body += (body.isEmpty() ? "" : "&") + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(parms.get(name), "UTF-8");
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes("UTF-8"));
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream.
			Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return in.hasNext() ? in.next() : "";
		} catch (Exception e) {
			// Connection errors and HTTP error statuses, which make getInputStream throw, end
			// here. An empty body gives "" instead.
			return null;
		}
	}
}
