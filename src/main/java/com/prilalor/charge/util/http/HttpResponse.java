/*
 * Holds the status code and decoded body that HttpClient.execute returns; nothing can change them
 * after construction.
 */
package com.prilalor.charge.util.http;

public class HttpResponse {
	
	private int statusCode;
	
	private String body;
	
	public HttpResponse(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public String getBody() {
		return body;
	}
}
