/*
 * Holds a request's path and a mutable map of form fields that HttpClient posts.
 */
package com.prilalor.charge.util.http;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
	
	private String url;
	
	private Map<String, String> params = new HashMap<String, String>();
	
	public HttpRequest(String url) {
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * Returns the live map, so callers add fields by putting into it.
	 */
	public Map<String, String> getParams() {
		return params;
	}
	
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
