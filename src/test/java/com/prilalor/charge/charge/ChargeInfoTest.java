/*
 * Checks ChargeInfo's Intent round trip and its text dump by setting each listed String field
 * through reflection. fill puts prefix plus the field's name into each field, so every value is
 * distinct and traces back to its field. The round-trip test writes the Intent, then blanks the
 * same instance, so read must refill it from the Intent alone.
 */
package com.prilalor.charge.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChargeInfoTest {
	
	/* the String fields that write puts and dump lists; each tag is its field's name in any case */
	private static final String[] FIELDS = { "gameId", "channel", "sunChannel", "appSecret", "uid",
			"username", "orderId", "amount", "productId", "productDesc", "productName", "roleId",
			"roleName", "serverId", "serverName" };
	
	private static void fill(ChargeInfo info, String prefix) throws Exception {
		for (String field : FIELDS) {
			// getField only finds public fields; a null prefix clears them all.
			ChargeInfo.class.getField(field).set(info, prefix == null ? null : prefix + field);
		}
	}
	
	@Test
	public void writeThenReadCarriesEveryField() throws Exception {
		ChargeInfo info = ChargeInfo.getInstance();
		fill(info, "v-");
		info.chargeList = new ArrayList<Integer>(Arrays.asList(6, 30));
		Intent intent = ChargeInfo.write(info);
		fill(info, null);
		info.chargeList = null;
		
		// read must hand back the very instance getInstance gave, not a new one.
		assertSame(info, ChargeInfo.read(intent));
		for (String field : FIELDS) {
			assertEquals(field, "v-" + field, ChargeInfo.class.getField(field).get(info));
		}
		assertEquals(Arrays.asList(6, 30), info.chargeList);
	}
	
	@Test
	public void dumpListsEachFieldWithItsValue() throws Exception {
		ChargeInfo info = ChargeInfo.getInstance();
		fill(info, "v-");
		String dump = info.dump().toLowerCase();
		for (String field : FIELDS) {
			assertTrue(field, dump.contains(field.toLowerCase() + ":v-" + field.toLowerCase() + "\n"));
		}
		// An equal count means the dump has no lines beyond the listed fields.
		assertEquals(FIELDS.length, dump.split("\n").length);
	}
}
