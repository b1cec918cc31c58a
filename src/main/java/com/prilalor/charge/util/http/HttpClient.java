/*
 * Sends one HttpRequest to the billing server as a UTF-8 form POST and wraps the status and
 * decoded body in an HttpResponse. The server's base address comes from a system property that is
 * read on every call, so it must be set before execute runs. The request's path is resolved
 * against that address.
 */
package com.prilalor.charge.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {
	
	/* system property holding the billing server's address, e.g. http://127.0.0.1:8080 */
	public static final String SERVER = "charge.server";
	
	/* posts the request's params as a UTF-8 form to its url, taken relative to the billing server */
	public static HttpResponse execute(HttpRequest req) throws IOException {
		StringBuffer form = new StringBuffer();
		for (Map.Entry<String, String> param : req.getParams().entrySet()) {
			// An & goes before every pair but the first; the map's iteration order sets the field
			// order.
			if (form.length() > 0) {
				form.append("&");
			}
			/* null goes as "null", as the check codes concatenate it */
			form.append(URLEncoder.encode(param.getKey(), "UTF-8") + "="
					+ URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		
		URL url = new URL(new URL(System.getProperty(SERVER)), req.getUrl());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			
			int code = conn.getResponseCode();
			// Status 400 and above is read from the error stream, which can be null when there is
			// no body; the body then stays empty.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			return new HttpResponse(code, body.toString("UTF-8"));
		} finally {
			// Runs even when writing or reading throws, so the connection is released on every
			// path.
			conn.disconnect();
		}
	}
}
