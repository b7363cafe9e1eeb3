package com.syrazo.router.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/** The stored accounts (pref app_user) as the account screens read them. */
public class JsonHelperTest {

	@Test
	public void accountListAndObject() {
		String json = "[{\"name\":\"li\",\"use\":\"1\"},{\"name\":\"wang\",\"use\":0}]";
		LinkedList<LinkedHashMap<String, String>> list = JsonHelper.getSetList(json);
		assertEquals(list, JsonHelper.getArrayList(json));
		assertEquals(2, list.size());
		assertEquals("1", list.get(0).get("use"));
		assertEquals("0", list.get(1).get("use"));
		assertEquals("li", JsonHelper.getObjMap("{\"Account\":\"li\"}").get("Account"));
	}
}
