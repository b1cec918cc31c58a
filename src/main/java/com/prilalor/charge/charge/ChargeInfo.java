/*
 * Holds one charge request's game, user, product, role and server fields in a single process-wide
 * instance, and moves them across Android Intents. read copies Intent extras into the shared
 * instance, and write builds a fresh Intent from any instance. Both use the TAG_ constants as
 * keys, so a field added to one must be added to the other under the same key. tradeType and order
 * travel through neither; dump renders the string fields as text.
 */
package com.prilalor.charge.charge;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;

public class ChargeInfo implements Serializable {
	
	/**
	 * Version tag for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 5L;
	
	public static final String TAG_CODE = "code";
	
	public static final String TAG_MSG = "msg";
	
	public static final String TAG_BILL_NO = "billno";
	
	public static final String TAG_GAME_ID = "gameId";
	
	public static final String TAG_CHANNEL = "channel";
	
	public static final String TAG_SUN_CHANNEL = "sunchannel";
	
	public static final String TAG_APP_SECRET = "appSecret";
	
	public static final String TAG_UID = "uid";
	
	public static final String TAG_USERNAME = "username";
	
	public static final String TAG_CHARGE_LIST = "chargeList";
	
	public static final String TAG_ORDER_ID = "orderId";
	
	public static final String TAG_AMOUNT = "amount";
	
	public static final String TAG_PRODUCT_ID = "productId";
	
	public static final String TAG_PRODUCT_DESC = "productDesc";
	
	public static final String TAG_PRODUCT_NAME = "productName";
	
	public static final String TAG_ROLE_ID = "roleId";
	
	public static final String TAG_ROLE_NAME = "roleName";
	
	public static final String TAG_SERVER_ID = "serverId";
	
	public static final String TAG_SERVER_NAME = "serverName";
	
	public static final String TAG_CUSTOM_MONEY = "customMoney";
	
	public static final String INVALID_BILL_NO = "-1";
	
	public String gameId;
	
	public String channel;
	
	public String sunChannel;
	
	public String appSecret;
	
	public String uid;
	
	public String username;
	
	/**
	 * Sent by OrderService.queryOrder and checkOrder but not carried by read or write, so it keeps
	 * whatever value it already holds on the shared instance.
	 */
	public String tradeType;
	
	/**
	 * Integer list carried under TAG_CHARGE_LIST; unlike the other carried fields it is left out
	 * of dump.
	 */
	public ArrayList<Integer> chargeList;
	
	public String orderId;
	
	public String amount;
	
	public String productId;
	
	public String productName;
	
	public String productDesc;
	
	public String roleId;
	
	public String roleName;
	
	public String serverId;
	
	public String serverName;
	
	/**
	 * OrderService reads billNo from this when querying, so it must be set before queryOrder,
	 * checkOrder or queryBill are called.
	 */
	public Order order;
	
	/**
	 * Created lazily by getInstance; read writes into this same object.
	 */
	private static ChargeInfo instance = null;
	
	private ChargeInfo() {
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * holder sees each later change to it.
	 */
	public static ChargeInfo getInstance() {
		if (instance == null) {
			instance = new ChargeInfo();
		}
		return instance;
	}
	
	/**
	 * Overwrites the shared instance's fields instead of making a new object, so any earlier
	 * reference sees the new values. An extra missing from the Intent sets its field to null,
	 * while tradeType and order keep what they held before.
	 */
	public static ChargeInfo read(Intent intent) {
		ChargeInfo chargeInfo = ChargeInfo.getInstance();
		chargeInfo.gameId = intent.getStringExtra(TAG_GAME_ID);
		chargeInfo.channel = intent.getStringExtra(TAG_CHANNEL);
		chargeInfo.sunChannel = intent.getStringExtra(TAG_SUN_CHANNEL);
		chargeInfo.appSecret = intent.getStringExtra(TAG_APP_SECRET);
		chargeInfo.uid = intent.getStringExtra(TAG_UID);
		chargeInfo.username = intent.getStringExtra(TAG_USERNAME);
		chargeInfo.chargeList = intent.getIntegerArrayListExtra(TAG_CHARGE_LIST);
		chargeInfo.orderId = intent.getStringExtra(TAG_ORDER_ID);
		chargeInfo.amount = intent.getStringExtra(TAG_AMOUNT);
		chargeInfo.productId = intent.getStringExtra(TAG_PRODUCT_ID);
		chargeInfo.productDesc = intent.getStringExtra(TAG_PRODUCT_DESC);
		chargeInfo.productName = intent.getStringExtra(TAG_PRODUCT_NAME);
		chargeInfo.roleId = intent.getStringExtra(TAG_ROLE_ID);
		chargeInfo.roleName = intent.getStringExtra(TAG_ROLE_NAME);
		chargeInfo.serverId = intent.getStringExtra(TAG_SERVER_ID);
		chargeInfo.serverName = intent.getStringExtra(TAG_SERVER_NAME);
		return chargeInfo;
	}
	
	/**
	 * Returns a new Intent with only extras set and no target or action, so the caller must add
	 * those before using it; null fields are stored as null extras.
	 */
	public static Intent write(ChargeInfo chargeInfo) {
		Intent intent = new Intent();
		intent.putExtra(TAG_GAME_ID, chargeInfo.gameId);
		intent.putExtra(TAG_CHANNEL, chargeInfo.channel);
		intent.putExtra(TAG_SUN_CHANNEL, chargeInfo.sunChannel);
		intent.putExtra(TAG_APP_SECRET, chargeInfo.appSecret);
		intent.putExtra(TAG_UID, chargeInfo.uid);
		intent.putExtra(TAG_USERNAME, chargeInfo.username);
		intent.putExtra(TAG_ORDER_ID, chargeInfo.orderId);
		intent.putExtra(TAG_AMOUNT, chargeInfo.amount);
		intent.putExtra(TAG_PRODUCT_ID, chargeInfo.productId);
		intent.putExtra(TAG_PRODUCT_DESC, chargeInfo.productDesc);
		intent.putExtra(TAG_PRODUCT_NAME, chargeInfo.productName);
		intent.putExtra(TAG_ROLE_ID, chargeInfo.roleId);
		intent.putExtra(TAG_ROLE_NAME, chargeInfo.roleName);
		intent.putExtra(TAG_SERVER_ID, chargeInfo.serverId);
		intent.putExtra(TAG_SERVER_NAME, chargeInfo.serverName);
		intent.putIntegerArrayListExtra(TAG_CHARGE_LIST, chargeInfo.chargeList);
		return intent;
	}
	
	/**
	 * Builds one key:value line per string field, in the same order as write. An unset gameId
	 * gives the line gameId:null, since null concatenates as the text null. chargeList, tradeType
	 * and order are not included.
	 */
	public String dump() {
		StringBuffer sb = new StringBuffer();
		sb.append(TAG_GAME_ID + ":" + gameId + "\n");
		sb.append(TAG_CHANNEL + ":" + channel + "\n");
		sb.append(TAG_SUN_CHANNEL + ":" + sunChannel + "\n");
		sb.append(TAG_APP_SECRET + ":" + appSecret + "\n");
		sb.append(TAG_UID + ":" + uid + "\n");
		sb.append(TAG_USERNAME + ":" + username + "\n");
		sb.append(TAG_ORDER_ID + ":" + orderId + "\n");
		sb.append(TAG_AMOUNT + ":" + amount + "\n");
		sb.append(TAG_PRODUCT_ID + ":" + productId + "\n");
		sb.append(TAG_PRODUCT_DESC + ":" + productDesc + "\n");
		sb.append(TAG_PRODUCT_NAME + ":" + productName + "\n");
		sb.append(TAG_ROLE_ID + ":" + roleId + "\n");
		sb.append(TAG_ROLE_NAME + ":" + roleName + "\n");
		sb.append(TAG_SERVER_ID + ":" + serverId + "\n");
		sb.append(TAG_SERVER_NAME + ":" + serverName + "\n");
		return sb.toString();
	}
	
	/**
	 * Filled from a server reply by OrderService.parseOrder; state stays 0 when the reply has no
	 * state element.
	 */
	public static class Order {
		
		public String billNo;
		
		public int state;
	}
}
