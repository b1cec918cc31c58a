/*
 * Runs the whole client flow against a local BillingServer. It fills the ChargeInfo singleton and
 * passes it through an Intent, then submits and queries an order, printing each raw answer and its
 * parseOrder result. The server address must be set before any OrderService call, and the server
 * is stopped in finally even if a call throws.
 */
package com.prilalor.charge.example;

import android.content.Context;
import android.content.Intent;

import billing.BillingServer;

import com.prilalor.charge.charge.ChargeInfo;
import com.prilalor.charge.order.OrderService;
import com.prilalor.charge.util.http.HttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* The game app's part: run with mvn -B -q test -Dtest=ChargeExample */
@RunWith(RobolectricTestRunner.class)
public class ChargeExample {
	
	@Test
	public void run() throws Exception {
		BillingServer server = new BillingServer(Collections.singletonMap("demo-game", "demo-secret"));
		server.start();
		// HttpClient reads this property on each execute, so it must name the running server and
		// its bound port.
		System.setProperty(HttpClient.SERVER, server.address());
		try {
			Context context = RuntimeEnvironment.getApplication();
			ChargeInfo info = ChargeInfo.getInstance();
			info.gameId = "demo-game";
			info.appSecret = "demo-secret";
			info.channel = "official";
			info.sunChannel = "web";
			info.uid = "10001";
			info.username = "player1";
			info.chargeList = new ArrayList<Integer>(Arrays.asList(6, 30, 68));
			info.orderId = "game-order-1";
			info.amount = "6";
			info.productId = "gems100";
			info.productName = "100 gems";
			info.productDesc = "a pouch of gems";
			info.roleId = "r1";
			info.roleName = "Hero";
			info.serverId = "s1";
			info.serverName = "Server One";
			info.tradeType = "alipay";
			
			Intent intent = ChargeInfo.write(info);
			// Reassigns from read so every later call works on what came through the Intent.
			info = ChargeInfo.read(intent);
			System.out.println(info.dump());
			System.out.println("network available: " + OrderService.isNetworkAvailable(context));
			
			OrderService service = OrderService.getInstance(context);
			print("submitOrder", service, service.submitOrder(info));
			// The three queries need info.order with a bill number; a fixed one is set here
			// instead of the number submitOrder returned.
			info.order = new ChargeInfo.Order();
			info.order.billNo = "game-bill-7";
			print("queryOrder", service, service.queryOrder(info));
			print("checkOrder", service, service.checkOrder(info));
			print("queryBill", service, service.queryBill(info));
		} finally {
			server.stop();
		}
	}
	
	private static void print(String call, OrderService service, String answer) {
		ChargeInfo.Order order = service.parseOrder(answer);
		System.out.println(call + ": " + answer);
		// parseOrder can give null, for example for a null answer, so the null case is printed
		// rather than dereferenced.
		System.out.println("  parseOrder: " + (order == null ? "null" : "billno " + order.billNo + ", state " + order.state));
	}
}
