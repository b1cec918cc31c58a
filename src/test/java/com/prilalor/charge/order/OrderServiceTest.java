/*
 * Tests OrderService against a fresh BillingServer per test that knows one game, g1, and its
 * secret. setUp fills the ChargeInfo instance with the fields every call uses and points
 * HttpClient at the server; tearDown stops it. Each test then reads single tags out of the XML
 * answer, and checks that a wrong appSecret makes the call return null.
 */
package com.prilalor.charge.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import billing.BillingServer;

import com.prilalor.charge.charge.ChargeInfo;
import com.prilalor.charge.util.http.HttpClient;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderServiceTest {
	
	private BillingServer server;
	
	private ChargeInfo info;
	
	private OrderService service;
	
	@Before
	public void setUp() throws Exception {
		server = new BillingServer(Collections.singletonMap("g1", "s3cret"));
		server.start();
		System.setProperty(HttpClient.SERVER, server.address());
		info = ChargeInfo.getInstance();
		info.gameId = "g1";
		info.appSecret = "s3cret";
		info.channel = "ch";
		info.sunChannel = "sub";
		info.uid = "u1";
		info.username = "player";
		info.productName = "100 gems";
		info.amount = "6";
		info.serverId = "s1";
		info.roleId = "r1";
		info.orderId = "go-42";
		info.tradeType = "alipay";
		service = OrderService.getInstance(RuntimeEnvironment.getApplication());
	}
	
	@After
	public void tearDown() {
		server.stop();
	}
	
	private static String tag(String xml, String name) {
		// Returns the text of the first name element that holds no child tags, or null when none
		// matches.
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
	
	@Test
	public void isNetworkAvailableFollowsTheActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(OrderService.isNetworkAvailable(context));
		// Clearing the shadowed active network makes the check report false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(OrderService.isNetworkAvailable(context));
	}
	
	@Test
	public void submitOrderGetsNewBillOnlyWithTheGamesSecret() {
		String first = service.submitOrder(info);
		String second = service.submitOrder(info);
		assertEquals("go-42", tag(first, "game_order_id"));
		assertEquals("6", tag(first, "amount"));
		assertEquals("0", tag(first, "state"));
		// Two submissions of the same game order must still get different bill numbers.
		assertFalse(tag(first, "billno").equals(tag(second, "billno")));
		
		info.appSecret = "wrong";
		// With a mismatched secret the server refuses, and submitOrder must return null rather
		// than the error body.
		assertNull(service.submitOrder(info));
	}
	
	@Test
	public void queriesAnswerForTheOrdersBill() {
		info.order = new ChargeInfo.Order();
		info.order.billNo = "B-7";
		// All three queries must echo the bill number set on info.order, with state 0.
		for (String answer : new String[] { service.queryOrder(info), service.checkOrder(info), service.queryBill(info) }) {
			assertEquals("B-7", tag(answer, "billno"));
			assertEquals("0", tag(answer, "state"));
		}
		
		info.appSecret = "wrong";
		assertNull(service.queryOrder(info));
		assertNull(service.queryBill(info));
	}
	
	@Test
	public void parseOrderOfBlankResponseIsNull() {
		assertNull(service.parseOrder(null));
		// Whitespace-only input must count as blank, the same as null.
		assertNull(service.parseOrder("  "));
	}
}
