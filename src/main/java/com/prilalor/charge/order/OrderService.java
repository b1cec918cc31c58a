/*
 * Sends charge order requests over HTTP and reads the server's XML reply into a ChargeInfo.Order.
 * Each request method takes a filled ChargeInfo, stamps it with the current time, and signs it
 * with Digest over a string that ends in appSecret. It returns the response body only for status
 * 200 and null otherwise, and a thrown exception is printed and also gives null. parseOrder turns
 * a returned body into an Order. queryOrder, checkOrder and queryBill read info.order.billNo, so
 * info.order must be set first, or the resulting exception is caught and they return null.
 */
package com.prilalor.charge.order;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import com.prilalor.charge.charge.ChargeInfo;
import com.prilalor.charge.util.Digest;
import com.prilalor.charge.util.StringUtil;
import com.prilalor.charge.util.http.HttpClient;
import com.prilalor.charge.util.http.HttpRequest;
import com.prilalor.charge.util.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class OrderService {
	
	/**
	 * The Context passed on the first getInstance call is kept for the life of the process, and
	 * contexts passed on later calls are ignored.
	 */
	private static OrderService instance = null;
	
	private Context context;
	
	private OrderService(Context context) {
		this.context = context;
	}
	
	public static OrderService getInstance(Context context) {
		if (instance == null) {
			instance = new OrderService(context);
		}
		return instance;
	}
	
	/**
	 * True only when the system reports an active network that is connected or connecting; a null
	 * active network counts as none.
	 */
	public static boolean isNetworkAvailable(Context context) {
		/* 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理） */
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Joins the order fields into a query-style string, encodes it with StringUtil.encode as auth,
	 * and digests auth plus time plus appSecret as verify, so verify covers exactly the auth and
	 * time values that are sent.
	 */
	public String submitOrder(ChargeInfo info) {
		try {
			HttpRequest req = new HttpRequest("");
			String format = "";
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date now = new Date(System.currentTimeMillis());
			// nowStr is computed once and used for both the time parameter and the signed string,
			// so the two always match.
			String nowStr = sdf.format(now);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gameName", info.gameId);
			params.put("time", nowStr);
			params.put("", "1");
			
			StringBuffer vbuff = new StringBuffer();
			vbuff.append("userid=" + info.uid);
			vbuff.append("&");
			vbuff.append("userName=" + info.username);
			vbuff.append("&");
			// Only productName is URL-encoded; the other values are inserted into the string as
			// given.
			vbuff.append("productName="
						 + URLEncoder.encode(info.productName));
			vbuff.append("&");
			vbuff.append("amount=" + info.amount);
			vbuff.append("&");
			vbuff.append("serverID=" + info.serverId);
			vbuff.append("&");
			vbuff.append("roleID=" + info.roleId);
			vbuff.append("&");
			vbuff.append("game_order_id=" + info.orderId);

			String p_encrypt = StringUtil.encode(vbuff.toString()
					.getBytes());//加密的字符串
			String verifyStr = p_encrypt + nowStr + info.appSecret;//校验verify的字符串
			// getBytes uses the platform default charset, so non-ASCII text in the signed string
			// is hashed according to that charset.
			String verify = Digest.digest(verifyStr.getBytes());//加密后的校验码
			
			params.put("verify", verify);
			params.put("auth", p_encrypt);
			// Joins channel and sunChannel with an underscore, so a and b give a_b.
			params.put("platform", info.channel + "_" + info.sunChannel);
			req.setParams(params);
			HttpResponse resp = HttpClient.execute(req);
			// A null response or any status other than 200 falls through to return null.
			if(resp != null && resp.getStatusCode() == 200) {
				return resp.getBody();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Signs billNo, platform, time, tradeType and appSecret concatenated in that order with no
	 * separators. For example, billNo 1001, platform a_b, time T, tradeType 2 and secret s give
	 * 1001a_bT2s before hashing. A null info.order throws inside the try, and the method returns
	 * null.
	 */
	public String queryOrder(ChargeInfo info) {
		try {
			HttpRequest req = new HttpRequest("");
			String format = "";
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date now = new Date(System.currentTimeMillis());
			String nowStr = sdf.format(now);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gameName", info.gameId);
			params.put("tradeType", info.tradeType);
			params.put("billno", info.order.billNo);
			params.put("", "1");
			String pt = info.channel + "_" + info.sunChannel;
			params.put("platform", pt);
			params.put("time", nowStr);

			String signall = info.order.billNo + pt 
				             +  nowStr + info.tradeType + info.appSecret;
			String sign = Digest.digest(signall.getBytes());//加密后的校验码
			
			params.put("sign", sign);
			req.setParams(params);
			HttpResponse resp = HttpClient.execute(req);
			if(resp != null && resp.getStatusCode() == 200) {
				return resp.getBody();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Builds the same parameters and sign as queryOrder, so a change to either signing rule must
	 * be made in both methods.
	 */
	public String checkOrder(ChargeInfo info) {
		try {
			HttpRequest req = new HttpRequest("");
			String format = "";
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date now = new Date(System.currentTimeMillis());
			String nowStr = sdf.format(now);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gameName", info.gameId);
			params.put("tradeType", info.tradeType);
			params.put("billno", info.order.billNo);
			params.put("", "1");
			String pt = info.channel + "_" + info.sunChannel;
			params.put("platform", pt);
			params.put("time", nowStr);

			String signall = info.order.billNo + pt 
				             +  nowStr + info.tradeType + info.appSecret;
			String sign = Digest.digest(signall.getBytes());//加密后的校验码
			
			params.put("sign", sign);
			req.setParams(params);
			HttpResponse resp = HttpClient.execute(req);
			if(resp != null && resp.getStatusCode() == 200) {
				return resp.getBody();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public String queryBill(ChargeInfo info) {
		try {
			HttpRequest req = new HttpRequest("");
			String format = "";
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date now = new Date(System.currentTimeMillis());
			String nowStr = sdf.format(now);
			Map<String, String> params = new HashMap<String, String>();
			params.put("billno", info.order.billNo);
			params.put("platform", info.channel + "_" + info.sunChannel);
			params.put("gameName", info.gameId);
			params.put("time", nowStr);
			params.put("", "1");
			// Unlike the sign in queryOrder, this verify covers only billNo, time and appSecret,
			// without platform or tradeType.
			String veri = info.order.billNo + nowStr + info.appSecret;
			String verify = Digest.digest(veri.getBytes());
			params.put("verify", verify);
			req.setParams(params);
			HttpResponse resp = HttpClient.execute(req);
			if(resp != null && resp.getStatusCode() == 200) {
				return resp.getBody();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns null for a null or blank response, or when no start tag creates an Order. state and
	 * billno elements are read only after an Order has been created.
	 */
	public ChargeInfo.Order parseOrder(String response) {
		ChargeInfo.Order order = null;
		ByteArrayInputStream is = null;
		try {
			if (response != null && !response.trim().equals("")) {
				is = new ByteArrayInputStream(response.getBytes()); 
			}
			
			if (is != null) {
				XmlPullParser parser = Xml.newPullParser();
				// 为Pull解析器设置要解析的XML数据
				parser.setInput(is, "utf-8");
				int event = parser.getEventType();
				// Walks every parser event up to END_DOCUMENT and acts only on start tags;
				// nextText consumes the element's text up to its end tag.
				while (event != XmlPullParser.END_DOCUMENT) {
					String tagName = parser.getName();
					switch (event) {
					case XmlPullParser.START_TAG:
						if (tagName != null && "".trim().equals(tagName)) {
							order = new ChargeInfo.Order();
						} else if (tagName != null && "state".equals(tagName) && order != null) {
							// A non-numeric state throws NumberFormatException, which is caught.
							// The method then returns the Order as far as it was filled, possibly
							// without billNo.
							order.state = Integer.valueOf(parser.nextText());
						} else if (tagName != null && "billno".equals(tagName) && order != null) {
							order.billNo = parser.nextText();
						}
						break;
					}
					event = parser.next();
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream whether or not parsing failed; an error from close is only
			// printed.
			try {
				if (is != null) {
					is.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return order;
	}
}
