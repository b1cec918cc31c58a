/*
 * Stand-in for the billing server, which is not ours: a plain HTTP server on 127.0.0.1
 * that checks each call's verify or sign code against the game's app secret and answers
 * with a small XML document. It keeps no orders: every bill stays unpaid (state 0).
 */
package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class BillingServer {
	
	private final Map<String, String> secrets;
	
	private final AtomicLong lastBillNo = new AtomicLong(100000);
	
	private final HttpServer server;
	
	/* secrets: each game's gameName to its appSecret */
	public BillingServer(Map<String, String> secrets) throws IOException {
		this.secrets = secrets;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}
	
	public void start() {
		server.start();
	}
	
	public void stop() {
		server.stop(0);
	}
	
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
	
	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String secret = secrets.get(p.get("gameName"));
		String billNo = p.get("billno");
		String answer = null;
		if (secret == null) {
			// an unknown game is refused
		} else if (p.containsKey("auth")) {
			if (md5(p.get("auth") + p.get("time") + secret).equals(p.get("verify"))) {
				Map<String, String> order = form(new String(Base64.getDecoder().decode(p.get("auth")), StandardCharsets.UTF_8));
				billNo = String.valueOf(lastBillNo.incrementAndGet());
				answer = "<game_order_id>" + order.get("game_order_id") + "</game_order_id><amount>"
						+ order.get("amount") + "</amount>";
			}
		} else if (p.containsKey("sign")) {
			if (md5(billNo + p.get("platform") + p.get("time") + p.get("tradeType") + secret).equals(p.get("sign"))) {
				answer = "";
			}
		} else if (md5(billNo + p.get("time") + secret).equals(p.get("verify"))) {
			answer = "";
		}
		
		byte[] body = (answer == null ? "<error>forbidden</error>"
				: "<bill><billno>" + billNo + "</billno>" + answer + "<state>0</state></bill>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 403 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
	
	private static Map<String, String> form(String text) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}
	
	private static String md5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
