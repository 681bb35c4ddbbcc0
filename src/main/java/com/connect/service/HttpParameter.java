/*
 * Insertion-ordered parameter map, so HttpRequest encodes parameters in the order they were set.
 */
package com.connect.service;

import java.util.LinkedHashMap;

public class HttpParameter extends LinkedHashMap<String, String> {

	public void setParam(String name, String value) {
		put(name, value);
	}
}
