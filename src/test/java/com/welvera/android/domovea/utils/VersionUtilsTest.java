/*
 * Checks that VersionUtils.compare compares numeric parts one by one and treats 1.2 and 1.2.0 as
 * equal.
 */
package com.welvera.android.domovea.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionUtilsTest {

	@Test
	public void partsAreComparedOneByOne() {
		assertTrue(VersionUtils.compare("1.10", "2.0") < 0);
		assertTrue(VersionUtils.compare("1.10", "1.9") > 0);
		assertEquals(0, VersionUtils.compare("1.2", "1.2.0"));
	}
}
